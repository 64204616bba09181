package com.jalvomex.vidmakeditor.trump.Answers;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.syletia.vimomodule.project.Project;

/**
 * The app's analytics calls: which screen is shown, and what was shared where. Events go to
 * Answers, which here is a stand-in that only logs.
 */
public class AnswersHelper {
    public static final String STORE = "Store";
    public static final String CLIP_RESIZE = "ClipResize";
    public static final String CAPTION = "Caption";
    public static final String TEXT_ADD = "TextAdd";
    public static final String SOUND = "Sound";
    public static final String GREAT_VIDEO = "GreatVideo";
    public static final String APP_SETTING = "AppSetting";
    public static final String EXPORT = "Export";
    public static final String SHARE = "Share";
    public static final String PROJECT = "Project";

    public static void currentContentView(String contentName) {
        Answers.getInstance().logCustom(new CustomEvent("content_view").putCustomAttribute("name", contentName));
    }

    /** target: where it went ("Instagram", "CameraRoll", ...); mediaKind: "VIDEO" or "GIF". */
    public static void share(String target, Project project, String mediaKind) {
        Answers.getInstance().logCustom(new CustomEvent("share")
                .putCustomAttribute("target", target)
                .putCustomAttribute("media", mediaKind)
                .putCustomAttribute("project_type", project != null ? project.getType() : "none"));
    }
}
