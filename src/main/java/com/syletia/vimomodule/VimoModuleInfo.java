package com.syletia.vimomodule;

import android.content.Context;

/**
 * The module's static application context. VimoApplication.onCreate sets it before anything else
 * runs.
 */
public class VimoModuleInfo {
    public static Context context;
}
