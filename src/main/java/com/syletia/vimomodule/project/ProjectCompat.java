package com.syletia.vimomodule.project;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.syletia.vimoutil.util.PlistUtil;

import java.io.File;

/**
 * Prepares the project root folder and checks saved data against the current format (version 10).
 * This build has no older formats to convert, so the checks only confirm the data can be read.
 */
public class ProjectCompat {
    private static ProjectCompat gInstance;

    public static synchronized ProjectCompat shared() {
        if (gInstance == null) {
            gInstance = new ProjectCompat();
        }
        return gInstance;
    }

    /**
     * Creates the project root folder, in which Project makes one folder per project.
     */
    public void setup(Context context) {
        File root = new File(context.getFilesDir(), ProjectKey.PROJECT_ROOT_DIR);
        if (!root.exists()) root.mkdirs();
    }

    /**
     * The project list is already in the current format (projectListV10.plist); nothing older
     * exists to convert.
     */
    public void checkAndConvertProjectManagerInfo() {
    }

    /**
     * Returns false when neither project.plist nor its backup can be read.
     */
    public boolean checkAndConvertProjectInfo(String projectName) {
        NSDictionary plist = (NSDictionary) PlistUtil.loadPlist(Project.projectFullPath(projectName) + File.separator + ProjectKey.PROJECT_INFORMATION_FILE);
        if (plist == null) {
            plist = (NSDictionary) PlistUtil.loadPlist(Project.projectFullPath(projectName) + File.separator + ProjectKey.PROJECT_INFORMATION_BACKUP_FILE);
        }
        return plist != null;
    }
}
