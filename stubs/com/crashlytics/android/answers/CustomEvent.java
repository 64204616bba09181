package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/** STAND-IN (see Answers): a named event with string attributes, kept only for the log line. */
public class CustomEvent {
    private final String mName;
    private final Map<String, String> mAttributes = new LinkedHashMap<>();

    public CustomEvent(String name) {
        mName = name;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        mAttributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return mName + " " + mAttributes;
    }
}
