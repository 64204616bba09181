/*
 * Builds editing projects from album media items. Each item becomes a VisualClip whose kind is
 * chosen from its media type. Usable clips are added to a new project and sized against its aspect
 * ratio, and a default structure is composed at the end. checkItems runs the same clip check
 * without building a project. setMotionPhotoDuration retimes a motion-photo project's first clip
 * and its overlay decorations.
 */
package com.jalvomex.vidmakeditor.trump.controllers.utils;

import com.jalvomex.vidmakeditor.trump.album.AlbumMediaItem;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.project.ProjectProperty;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.util.CGRect;
import com.syletia.vimoutil.util.RectUtil;

import java.util.List;

public class ProjectHelper {

    public static Project createProject(List<AlbumMediaItem> items, String projectType, ProjectProperty properties) {

        // Create new project
        Project project = Project.createNewWithType(projectType);
        // A missing property set is replaced by a default ProjectProperty, so the project always
        // gets one.
        if (properties == null) {
            properties = new ProjectProperty();
        }
        project.setProperties(properties);

        // Visual Clip
        for (AlbumMediaItem item : items) {
            VisualClip clip = createVisualClip(item);
            // Items that cannot be mapped or are unavailable are skipped, so the project may hold
            // fewer clips than items, or none at all.
            if (clip == null || !clip.available()) {
                continue;
            }
            clip.mProjectPath = project.projectFolderPath();
            project.addClipNoUpdate(clip);

            // The target rect is aspect-ratio wide and 1 tall; for example, an aspect ratio of 1.5
            // gives (0, 0, 1.5, 1). The clip's rect is then computed from it and the clip's
            // original size by rectAspectFill.
            CGRect targetRect = CGRect.New(0, 0, project.getAspectRatio(), 1);
            clip.setRect(RectUtil.rectAspectFill(targetRect, clip.getOrgSize()));
        }

        // Default Structure
        project.composeDefaultStructure();

        return project;
    }

    /**
     * Returns false at the first item that cannot become an available clip, and an empty list
     * returns true.
     */
    public static boolean checkItems(List<AlbumMediaItem> items) {
        for (AlbumMediaItem item : items) {
            VisualClip clip = createVisualClip(item);
            if (clip == null || !clip.available()) {
                return false;
            }
        }
        return true;
    }

    public static VisualClip createVisualClip(AlbumMediaItem albumMediaItem) {
        String kind = "";
        // 0: image, 1: video, 2: blank
        switch(albumMediaItem.mediaType) {
            case 0:
                kind = (albumMediaItem.isGIF()) ? "gif" : "photo";
                break;

            case 1:
                kind = "video";
                break;

            case 2:
                kind = "blank";
                break;

            default:
                // Any other media type yields null, which both callers treat as unusable.
                return null;
        }

        return new VisualClip(albumMediaItem.id, albumMediaItem.path, kind);
    }

    public static void setMotionPhotoDuration(Project project, CMTime duration) {
        // A null project, or a project of any type other than "motion_photo", is left unchanged.
        if (project == null || !project.getType().equals("motion_photo")) {
            return;
        }

        project.beginUpdate();
        CMTimeRange timeRange = CMTimeRange.Make(CMTime.kCMTimeZero(), duration);

        // Set Image Clip
        List<VisualClip> clipList = project.getVisualClipList();
        // Only the first visual clip is retimed, so the project must hold at least one clip.
        VisualClip clip = clipList.get(0);
        clip.setSourceTimeRange(timeRange);

        // Update DecoClip Time Range
        List<DecoData> decoDataList = project.getOverlayDecoDataList();
        for (DecoData decoData : decoDataList) {
            if (!(decoData instanceof OverlayDecoData)) {
                continue;
            }

            // Overlay decorations run from zero for twice the given duration while the clip gets
            // the duration itself; for example, 3 s gives the clip 0 to 3 s and the overlays 0 to
            // 6 s.
            decoData.setTimeRange(CMTimeRange.Make(CMTime.kCMTimeZero(), CMTime.Add(duration, duration)));
        }

        project.commitUpdate();
    }
}
