/*
 * Holds the project's string constants: the default display name and copy suffix, file names under
 * the project root directory, keys for the project information dictionary, and the platform and
 * project type values stored under those keys.
 */
package com.syletia.vimomodule.project

object ProjectKey {

    // --- project

    var PROJECT_DEFAULT_DISPLAY_NAME = "Untitled"
    /**
     * PROJECT_COPY_SUFFIX and the default name above are mutable vars, not const, so other code
     * can reassign them at run time.
     */
    var PROJECT_COPY_SUFFIX = "copy"

    const val PROJECT_ROOT_DIR = "project"
    const val PROJECT_INFORMATION_FILE = "project.plist"
    const val PROJECT_INFORMATION_BACKUP_FILE = "project_backup.plist"

    const val PROJECT_THUMBNAIL_FILE = "thumbnail.jpg"

    //project main attr
    const val kPROJECT_DEFAULT_PROPERTY = "Property"
    const val kPROJECT_DURATION = "Duration"
    const val kPROJECT_ASPECT_RATIO = "AspectRatio"
    const val kPROJECT_DISPLAY_NAME = "display_name"
    const val kPROJECT_TYPE = "type"
    const val kPROJECT_VERSION = "version"
    const val kPROJECT_PLATFORM = "platform"

    const val PROJECT_PLATFORM_ANDROID = "android"
    const val PROJECT_TYPE_MOTION_PHOTO = "motion_photo"
    const val PROJECT_TYPE_GREAT_VIDEO = "great_video"

    const val kPROJECT_VISUAL_CLIP_LIST = "visual_clip_data_list"
    const val kPROJECT_SOUND_DECO_LIST = "sound_deco_data_list"
    const val kPROJECT_OVERLAY_DECO_LIST = "overlay_deco_data_list"
    const val kPROJECT_FILTER_DECO_LIST = "filter_deco_data_list"
}
