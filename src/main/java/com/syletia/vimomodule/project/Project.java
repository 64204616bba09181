/*
 * Holds one editing project: an ordered list of visual clips plus three decoration lists (overlay,
 * sound, filter), and keeps their timing consistent while clips are added, removed, moved or
 * retimed. Clip edits go through beginUpdate, which records for each decoration the clip under its
 * start and the matching source-media time, then a raw change, then commitUpdate, which clamps
 * transitions, recomputes every clip's time ranges and the project duration, and moves each
 * recorded decoration back onto the same source moment or deletes it. Two UUID maps mirror the
 * clip list and the decoration lists for lookup. Saving writes a plist into a per-project folder
 * under the app's files directory by way of a backup file, and loading falls back to that backup.
 * Snapshot and backup methods capture clip, transition and decoration state for later restore.
 */
package com.syletia.vimomodule.project;

import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.jalvomex.vidmakeditor.trump.editor.EditorNotiHelper;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.clip.transition.VisualClipTransition;
import com.syletia.vimomodule.conveter.TimePixelConverter;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.DecoHelper;
import com.syletia.vimomodule.deco.Overlay.mosaic.FxMosaicData;
import com.syletia.vimomodule.deco.Overlay.template.TemplateActorData;
import com.syletia.vimomodule.deco.sound.SoundData;
import com.syletia.vimomodule.resourceManager.DecoTransitionManager;
import com.syletia.vimomodule.resourceManager.ImageAssetManager;
import com.syletia.vimoutil.FileUtil;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.time.CMTimeUtil;
import com.syletia.vimoutil.util.CGRect;
import com.syletia.vimoutil.util.CGSize;
import com.syletia.vimoutil.util.PlistUtil;
import com.syletia.vimoutil.util.RectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Project {

    /**
     * Root of all project folders: a "project" directory inside the app's internal files
     * directory. VimoModuleInfo.context must be set before any path method here runs.
     */
    public static String projectRootPath() {
        return VimoModuleInfo.context.getFilesDir().getPath() + File.separator + "project";
    }

    public static String projectFullPath(String name) {
        return projectRootPath() + File.separator + name;
    }

    /**
     * Builds a fresh project in memory with defaults and a name not yet used on disk; nothing is
     * written until save() is called.
     */
    public static Project createNewWithType(String type) {
        Project project = new Project();
        project.initWithType(type);
        return project;
    }

    /**
     * Reads an existing project folder by name; throws when neither project.plist nor its backup
     * yields a dictionary.
     */
    public static Project loadByName(String name) throws Exception {
        Project project = new Project();
        project.load(name);
        return project;
    }

    /**
     * Draws random UUIDs until one has no directory of that name under the project root; a plain
     * file with that name does not block it. Only the name is returned, and save() creates the
     * folder later.
     */
    public static String generateNewProjectName() {
        while (true) {
            String uuid = UUID.randomUUID().toString();
            File f = new File(projectFullPath(uuid));
            if (!f.exists() || !f.isDirectory()) {
                return uuid;
            }
        }
    }

    public int getVersion() { return mVersion; }

    public String getName() { return mName; }
    
    public void setName(String name) {
        mName = name;
    }

    public String getType() { return mType; }
    
    public void setType(String type) {
        mType = type;
    }

    public CMTime getDuration() { return mDuration; }
    
    public void setDuration(CMTime duration) {
        mDuration = duration;
    }

    public String getDisplayName() { return mDisplayName; }
    
    public void setDisplayName(String displayName) {
        // A null name falls back to the shared default, so representation() always has a display
        // name to write.
        mDisplayName = displayName != null ? displayName : ProjectKey.INSTANCE.getPROJECT_DEFAULT_DISPLAY_NAME();
    }

    /**
     * Lazily derived: a new project starts at -1, so the first call computes the ratio, while a
     * loaded project returns its stored value unchanged.
     */
    public float getAspectRatio() {
        if (mAspectRatio <= 0.f) {
            updateAspectRatio();
        }
        return mAspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    /**
     * For type 3 the clip list must not be empty, or get(0) throws; a first clip of 1920x1080
     * gives 1920/1080, about 1.78.
     */
    public void updateAspectRatio() {
        // Type 3 takes the aspect ratio from the first clip's original size.
        if (mProperties.mAspectRatioType == 3) {
            mAspectRatio = mVisualClipList.get(0).getOrgSize().width / mVisualClipList.get(0).getOrgSize().height;
        } else {
            mAspectRatio = ProjectProperty.aspectRatioValueForType(mProperties.mAspectRatioType);
        }
    }

    public ProjectProperty getProperties() { return mProperties; }
    
    public void setProperties(ProjectProperty properties) {
        mProperties = properties;
    }

    public String projectFolderPath() {
        return Project.projectFullPath(mName);
    }

    public String projectCompPath(String compName) {
        return Project.projectFullPath(mName) + File.separator + compName;
    }

    /**
     * Stops at the first clip whose media is unavailable or the first sound or overlay decoration
     * whose isValid is false; filter decorations are not checked. recoverMissingResources is the
     * matching repair step.
     */
    public boolean isValid() {
        for (VisualClip clip : mVisualClipList) {
            if (!clip.available()) {
                Log.d("tracer", "영상 파일을 찾을 수 없습니다..");
                return  false;
            }
        }

        for (DecoData deco : mSoundDataList) {
            if (!deco.isValid())
                return false;
        }

        for (DecoData deco : mOverlayDecoDataList) {
            if (!deco.isValid())
                return false;
        }

        return true;
    }

    /**
     * The whole plist goes to project_backup.plist first and is only then copied over
     * project.plist, so a write that fails partway leaves the previous project.plist in place.
     * Errors are printed and swallowed, so callers get no failure signal.
     */
    public void save() {
        makeProjectFolder();

        NSDictionary plist = representation();

        try {
            String backupPlistPath = projectCompPath("project_backup.plist");
            String plistPath = projectCompPath("project.plist");
            FileUtil.writeNSObjectToFile(plist, backupPlistPath);
            if (FileUtil.checkFileExists(backupPlistPath))
                FileUtil.copyFile(backupPlistPath, plistPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An unavailable clip that still has a source file reference becomes a photo clip showing the
     * bundled no-media image, refitted to the project frame. After that, each sound and overlay
     * decoration whose isValid is false is dropped.
     */
    public void recoverMissingResources() {
        for (VisualClip clip : mVisualClipList) {
            if (clip.available()) continue;
            if (!clip.hasSourceFile()) continue;

            Log.d("tracer", "원본 미디어 파일이 없습니다.");

            clip.mType = "photo";
            clip.mSourcePath = ImageAssetManager.shared().getNoMediaImagePath();
            clip.mOrgSize = ImageAssetManager.ASSET_NO_MEDIA_IMAGE_SIZE.copy();

            // Passes the current range back through the setter so that any work setSourceTimeRange
            // does runs again for the new photo type.
            clip.setSourceTimeRange(clip.getSourceTimeRange());
            // The frame is getAspectRatio() wide and 1 high; rectAspectFill sizes the placeholder
            // so that it covers that frame.
            CGRect rect = RectUtil.rectAspectFill(CGRect.New(0, 0, getAspectRatio(), 1.f), clip.mOrgSize);
            clip.setRect(rect);
        }

        // Invalid items are collected first and removed afterwards, because removing from a
        // LinkedList inside its own for-each loop throws ConcurrentModificationException.
        List<DecoData> pending_deleted_deco_list = new LinkedList<>();

        for (DecoData deco : mSoundDataList) {
            if (!deco.isValid()) {
                pending_deleted_deco_list.add(deco);
            }
        }

        mSoundDataList.removeAll(pending_deleted_deco_list);
        pending_deleted_deco_list.clear();

        for (DecoData deco : mOverlayDecoDataList) {
            if (!deco.isValid()) {
                pending_deleted_deco_list.add(deco);
            }
        }

        mOverlayDecoDataList.removeAll(pending_deleted_deco_list);
        pending_deleted_deco_list.clear();
    }

    /**
     * Deletes the project's folder on disk only; this object and its lists keep their contents.
     */
    public void deleteAll() {
        FileUtil.removeFilePath(projectFullPath(mName));
    }

    /**
     * Gives photo and blank clips a source range from zero for the configured photo duration and
     * resets transitions to none. All start transitions share one instance while each end
     * transition is a new object; arrangeVisualClipTransition later relinks each start to the
     * previous clip's end.
     */
    public void composeDefaultStructure() {
        VisualClipTransition defaultTransition = VisualClipTransition.createTransitionNone();
        for (int i = 0, size = mVisualClipList.size(); i < size; i++) {
            VisualClip clip = mVisualClipList.get(i);
            if (clip.isPhoto() || clip.isBlank()) {
                clip.setSourceTimeRange(CMTimeRange.Make(CMTime.kCMTimeZero(), mProperties.mPhotoDuration));
            }
            clip.setStartTransition(defaultTransition);
            clip.setEndTransition(VisualClipTransition.createTransitionNone());
        }
    }

    /**
     * Replaces each clip's transform with a new default whose rect aspect-fills a frame
     * aspectRatio wide and 1 high, so earlier transform values are discarded.
     */
    public void resetToDefaultRects() {
        float projectAspectRatio = getAspectRatio();
        for (VisualClip clip : mVisualClipList) {
            VisualClip.Transform transform = new VisualClip.Transform();
            transform.mRect = RectUtil.rectAspectFill(CGRect.New(0, 0, projectAspectRatio, 1.f), clip.getOrgSize());
            clip.setTransform(transform);
        }
    }

    /**
     * Call before any raw clip edit: it records where each decoration sits relative to the clips
     * so commitUpdate can reapply that position afterwards.
     */
    public void beginUpdate() {
        relation_mark();
    }

    /**
     * Empties the recorded relations, so the next commitUpdate recomputes timing but leaves every
     * decoration where it is.
     */
    public void beginUpdateWithoutRelationBackup() {
        mDecoClipRelationList.clear();
    }

    /**
     * Order matters: transitions are clamped first because the time-range pass reads their
     * durations, and relations are reapplied last because they need the new clip ranges and
     * mDuration.
     */
    public void commitUpdate() {
        arrangeVisualClipTransition();
        computeVisualClipTimeRange();

        relation_rearrange();
    }

    /**
     * A clip counts when it reports paid items; a decoration counts when its isAvailable() returns
     * false.
     */
    public boolean containsPaidItems() {
        for (VisualClip clip : mVisualClipList) {
            if (clip.containsPaidItems())
                return true;
        }

        if (checkContainsPaidItem(mSoundDataList)) return true;
        if (checkContainsPaidItem(mOverlayDecoDataList)) return true;
        if (checkContainsPaidItem(mFilterDataList)) return true;

        return false;
    }

    private boolean checkContainsPaidItem(List<DecoData> decoDataList) {
        for (DecoData deco : decoDataList) {
            if (!deco.isAvailable())
                return true;
        }
        return false;
    }

    /**
     * Clip content is stripped inside a begin/commit pair so decorations follow the retimed clips.
     * Unavailable decorations are then removed from all three lists and appended to dst so the
     * caller learns what was taken out; removeDeco gets false, so EditorNotiHelper is not
     * notified.
     */
    public void removePaidItems(List<DecoData> dst) {
        beginUpdate();
        {
            for (VisualClip clip : mVisualClipList)
                clip.removePaidItems();
        }
        commitUpdate();

        removePaidItemsIn(mSoundDataList, dst);
        removePaidItemsIn(mOverlayDecoDataList, dst);
        removePaidItemsIn(mFilterDataList, dst);
    }

    /**
     * Collects first and removes afterwards, so the source list is never changed during its own
     * iteration; removeDeco also drops each item from the ID map.
     */
    private void removePaidItemsIn(List<DecoData> src, List<DecoData> dst) {
        List<DecoData> pendingDeleteList = new LinkedList<>();
        for (DecoData deco : src) {
            if (!deco.isAvailable())
                pendingDeleteList.add(deco);
        }

        for (DecoData pending : pendingDeleteList) {
            dst.add(pending);
            removeDeco(pending, false);
        }
    }

    public List<VisualClip> getVisualClipList() {
        return mVisualClipList;
    }

    public int visualClipListCount() {
        return mVisualClipList.size();
    }

    public int numOfVideoClips() {
        int num = 0;
        for (VisualClip clip : mVisualClipList) {
            if (clip.isVideo()) {
                num++;
            }
        }
        return num;
    }

    /**
     * Returns null only for an index at or beyond the list size.
     */
    public VisualClip getVisualClipAtIndex(int index) {
        if (mVisualClipList.size() <= index) return null;
        return mVisualClipList.get(index);
    }

    /**
     * Picks the video clip with the largest original pixel area; with equal areas the earlier clip
     * wins because the comparison is strict, and the result is null when no video clip has a
     * positive area.
     */
    public VisualClip getMaxSizeVideoClip() {
        float maxArea = 0.f;
        VisualClip resultClip = null;

        for (VisualClip clip : mVisualClipList) {
            if (!clip.isVideo())
                continue;
            CGSize orgSize = clip.getOrgSize();
            float area = orgSize.width * orgSize.height;
            if (maxArea < area) {
                resultClip = clip;
                maxArea = area;
            }
        }

        return resultClip;
    }

    /**
     * The key view of the ID map, so it follows later adds and removes.
     */
    public Set<UUID> clipIDSet() {
        return mMapIDtoClip.keySet();
    }

    public VisualClip findVisualClipById(UUID identifier) {
        return mMapIDtoClip.get(identifier);
    }

    /**
     * Display ranges overlap across transitions, so one time can match more than one clip; the
     * list keeps list order.
     */
    public List<VisualClip> findClipAtDisplayTime(final CMTime time) {
        List<VisualClip> list = new ArrayList<>(2);

        for (VisualClip clip : mVisualClipList) {
            if (clip.mDisplayTimeRange.containsTime(time)) {
                list.add(clip);
            }
        }

        return list;
    }

    /**
     * Returns the first clip in list order whose clip range contains the time, or null when none
     * does.
     */
    public VisualClip findClipAtClipTime(final CMTime time) {
        for (VisualClip clip : mVisualClipList) {
            if (clip.mClipTimeRange.containsTime(time)) {
                return clip;
            }
        }
        return null;
    }

    /**
     * Appends with no path stamping, relation work or timing pass; the loader uses it and sets
     * mProjectPath and transition links itself.
     */
    public void addClipNoUpdate(VisualClip clip) {
        mVisualClipList.add(clip);
        mMapIDtoClip.put(clip.mIdentifier, clip);
    }

    public void addClip(VisualClip clip) {
        addClip(clip, mVisualClipList.size());
    }

    /**
     * A single clip is wrapped in a list so it takes the same begin/commit path as a bulk insert.
     */
    public void addClip(VisualClip clip, int index) {
        List<VisualClip> newClipList = new CopyOnWriteArrayList<>();
        newClipList.add(clip);
        addClipList(newClipList, index);
    }

    public void addClipRaw(VisualClip clip, int index) {
        List<VisualClip> newClipList = new CopyOnWriteArrayList<>();
        newClipList.add(clip);
        addClipListRaw(newClipList, index);
    }

    public void addClipList(List<VisualClip> newClipList, int index) {
        if (newClipList == null) return;

        beginUpdate();
        addClipListRaw(newClipList, index);
        commitUpdate();
    }

    /**
     * Clamps the index into 0..size, so 9 on a three-clip list becomes 3 (append) and -2 becomes
     * 0. No timing is recomputed, so callers wrap this in beginUpdate/commitUpdate.
     */
    public void addClipListRaw(List<VisualClip> newClipList, int index) {
        index = Math.max(0, Math.min(visualClipListCount(), index));

        for (int i = 0 ; i < newClipList.size() ; i++) {
            VisualClip clip = newClipList.get(i);
            clip.mProjectPath = projectFolderPath();

            // Offsetting by i keeps each new clip right after the one inserted before it,
            // preserving the given order.
            mVisualClipList.add(index + i, clip);
            mMapIDtoClip.put(clip.mIdentifier, clip);
        }
    }

    public void removeClip(VisualClip clip) {
        if (clip == null) return;

        beginUpdate();
        removeClipRaw(clip);
        commitUpdate();
    }

    /**
     * List.remove matches by equals, and the ID map entry goes with it; timing is untouched, so
     * callers wrap this in beginUpdate/commitUpdate.
     */
    public void removeClipRaw(VisualClip clip) {
        if (clip == null) return;

        mVisualClipList.remove(clip);
        mMapIDtoClip.remove(clip.mIdentifier);
    }

    public void removeClipList(List<VisualClip> clipList) {
        if (clipList == null || clipList.size() == 0) return;

        beginUpdate();
        removeClipListRaw(clipList);
        commitUpdate();
    }

    public void removeClipListRaw(List<VisualClip> clipList) {
        if (clipList == null || clipList.size() == 0) return;

        for (VisualClip clip : clipList) {
            removeClipRaw(clip);
        }
    }

    /**
     * Null is ignored before beginUpdate, so no relations are recorded for a no-op move.
     */
    public void moveClip(VisualClip clip, int dstIndex) {
        if (clip == null) return;

        beginUpdate();
        moveClipRaw(clip, dstIndex);
        commitUpdate();
    }

    /**
     * Removes and then reinserts, so dstIndex counts positions in the shortened list: moving the
     * first of four clips to index 3 puts it last. List.add throws for an index outside 0..size
     * after removal.
     */
    public void moveClipRaw(VisualClip clip, int dstIndex) {
        if (clip == null) return;

        mVisualClipList.remove(clip);
        mVisualClipList.add(dstIndex, clip);
    }

    public void setTransition(VisualClip leftClip, String transitionType, CMTime duration) {
        if (leftClip == null || duration == null) return;

        beginUpdate();
        setTransitionRaw(leftClip, transitionType, duration);
        commitUpdate();
    }

    /**
     * Only the left clip's end transition changes; the right clip picks up the same object as its
     * start transition when commitUpdate runs arrangeVisualClipTransition.
     */
    public void setTransitionRaw(VisualClip leftClip, String transitionType, CMTime duration) {
        if (leftClip == null || duration == null) return;

        leftClip.getEndTransition().setType(transitionType);
        leftClip.getEndTransition().setDuration(duration);
    }

    /**
     * Type and duration are written into each clip's own end transition object, so clips do not
     * share the passed instance; commitUpdate then resets the last clip's end type to none.
     */
    public void changeTransitionAll(VisualClipTransition transition) {
        beginUpdate();
        {
            for (VisualClip clip : mVisualClipList) {
                clip.getEndTransition().setType(transition.getType());
                clip.getEndTransition().setDuration(transition.getDuration());
            }
        }
        commitUpdate();
    }

    /**
     * Sets each clip's start transition to the previous clip's end transition (a none transition
     * for the first) and shortens any transition whose part inside a clip is longer than that
     * clip. Example: for a 1 s clip whose incoming transition puts 1.5 s inside it, that
     * transition's duration is set to 1 s.
     */
    public void arrangeVisualClipTransition() {
        if (mVisualClipList.size() == 0) return;

        VisualClipTransition lastTransition = VisualClipTransition.createTransitionNone();
        // Used only for clamping here; computeVisualClipTimeRange calls getSpeedScaledDuration
        // without this argument.
        float MIN_CLIP_DURATION = 0.4f;

        for (VisualClip clip : mVisualClipList) {
            CMTime clipDuration = clip.getSpeedScaledDuration(MIN_CLIP_DURATION);
            clip.setStartTransition(lastTransition);

            if (CMTime.Compare(clipDuration, lastTransition.durationInAfterClip()) < 0) {
                lastTransition.setDuration(clipDuration);
            }

            lastTransition = clip.getEndTransition();

            if (CMTime.Compare(clipDuration, lastTransition.durationInBeforeClip()) < 0) {
                lastTransition.setDuration(clipDuration);
            }
        }

        // The last clip has no following clip, so its end transition type is forced to none while
        // its duration is kept.
        mVisualClipList.get(mVisualClipList.size()-1).getEndTransition().setType("transition_none");
    }

    /**
     * Lays clips on the timeline, each one starting at the previous display end minus its start
     * transition's overlap. The display range covers the whole speed-scaled clip, the clip range
     * trims half of each overlap, and the no-transition range trims each transition's part inside
     * the clip. Example: clip A of 3 s and clip B of 2 s with a 1 s overlap give A 0–3 s, B 2–4 s
     * and mDuration 4 s.
     */
    public void computeVisualClipTimeRange() {
        CMTime lastClipStartTime = CMTime.kCMTimeZero();

        if (mVisualClipList.size() > 0) {
            // The first clip has no predecessor, so its start transition begins at zero.
            mVisualClipList.get(0).getStartTransition().mStartTime = CMTime.kCMTimeZero();
        }

        int index = 0;
        for (VisualClip clip : mVisualClipList) {
            VisualClipTransition startTransition = clip.getStartTransition();
            VisualClipTransition endTransition = clip.getEndTransition();

            CMTime displayRangeStart = CMTime.Sub(lastClipStartTime, startTransition.overlapDuration());
            clip.mDisplayTimeRange = CMTimeRange.Make(displayRangeStart, clip.getSpeedScaledDuration());

            CMTime clipRangeStart = CMTime.Add(displayRangeStart, startTransition.overlapHalfDuration());
            CMTime clipRangeEnd = CMTime.Sub(clip.mDisplayTimeRange.getEnd(), endTransition.overlapHalfDuration());
            clip.mClipTimeRange = CMTimeRange.MakeFromTo(clipRangeStart, clipRangeEnd);

            CMTime noTransitionRangeStart = CMTime.Add(clip.mDisplayTimeRange.start, startTransition.durationInAfterClip());
            CMTime noTransitionRangeEnd = CMTime.Sub(clip.mDisplayTimeRange.getEnd(), endTransition.durationInBeforeClip());
            clip.mNoTransitionTimeRange = CMTimeRange.MakeFromTo(noTransitionRangeStart, noTransitionRangeEnd);

            // The outgoing transition begins where this clip's transition-free part ends.
            endTransition.mStartTime = noTransitionRangeEnd.copy();

            // The next clip is placed from this display end before its own overlap is subtracted.
            lastClipStartTime = clip.mDisplayTimeRange.getEnd();
            // mClipIndex follows list order and is rewritten on every pass.
            clip.mClipIndex = index;
            index++;
        }

        // mDuration is the last clip's display end, or zero for an empty project.
        if (mVisualClipList.size() == 0) {
            mDuration = CMTime.kCMTimeZero();
        } else {
            mDuration = mVisualClipList.get(visualClipListCount() - 1).mDisplayTimeRange.getEnd();
        }
    }

    public List<DecoData> getSoundDecoDataList() {
        return mSoundDataList;
    }
    
    public List<DecoData> getOverlayDecoDataList() {
        return mOverlayDecoDataList;
    }

    public List<DecoData> getFilterDecoDataList() {
        return mFilterDataList;
    }

    /**
     * Collects mosaic effects active at the given time, in overlay list order; other overlay types
     * are skipped.
     */
    public List<FxMosaicData> getMosaicDataList(CMTime time) {
        List<FxMosaicData> list = new LinkedList<>();
        for (DecoData deco : mOverlayDecoDataList) {
            if (deco.containsTime(time) && deco instanceof FxMosaicData) {
                list.add((FxMosaicData)deco);
            }
        }
        return list;
    }

    /**
     * Maps a decoration type string to the list that stores it; unknown types give null, so
     * callers that use the result directly, such as addDeco and removeDeco, need a known type.
     */
    public List<DecoData> decoDataListByType(String type) {
        switch (type) {
            case "sticker":
            case "label":
            case "template":
            case "text":
            case "caption":
            case "pip_image":
            case "pip_gif":
            case "pip_video":
            case "fx_mosaic":
                return mOverlayDecoDataList;

            case "sound_bgm":
            case "sound_record":
            case "sound_fx":
                return mSoundDataList;

            case "filter_fx":
            case "filter_adjust":
                return mFilterDataList;
            default:
                return null;
        }
    }

    /**
     * Refuses a start within 0.1 s of the project end, or an unknown type. Among same-layer
     * decorations, the first that allows overlap accepts at once; otherwise a start inside any
     * existing range widened 0.1 s at its front is refused. Example: an item at 2–5 s becomes
     * 1.9–5 s, so 1.95 s is refused and 6 s is accepted.
     */
    public boolean canAddDeco(final String type, final String layerID, final CMTime start_time) {
        // 0.1 s expressed with a nanosecond timescale.
        final CMTime deltaTime = CMTime.NewWithSeconds(0.1f, 1000000000L);

        if (CMTime.Compare(start_time, CMTime.Sub(mDuration, deltaTime)) >= 0)
            return false;

        List<DecoData> decoDataList = decoDataListByType(type);
        if (decoDataList == null) return false;

        for (DecoData deco : decoDataList) {
            // Decorations without a layer ID never block a placement.
            if (deco.getLayerID() == null) continue;
            if (deco.getLayerID().compareTo(layerID) == 0) {
                if (deco.allowOverlap()) return true;

                CMTimeRange timeRange = deco.getTimeRange();
                timeRange.start = CMTime.Sub(timeRange.start, deltaTime);
                timeRange.duration = CMTime.Add(timeRange.duration, deltaTime);
                if (timeRange.containsTime(start_time)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Appends at the end of the list chosen by the decoration's type.
     */
    public  void addDeco(DecoData deco) {
        if (deco == null) return;
        addDeco(deco, decoDataListByType(deco.type()).size());
    }

    /**
     * Clamps the time range to the project, stamps the project folder path and registers the ID.
     * Unlike clip insertion, there is no begin/commit pass here.
     */
    public void addDeco(DecoData deco, int index) {
        if (deco == null) return;
        adjustDecoTimeRange(deco);
        deco.setProjectFolderPath(Project.projectFullPath(mName));

        decoDataListByType(deco.type()).add(index, deco);
        mMapID2Deco.put(deco.identifier(), deco);
    }

    /**
     * Passing true also tells EditorNotiHelper about the deletion; relation_rearrange passes true,
     * and paid-item removal passes false.
     */
    public void removeDeco(DecoData deco, boolean remove_relation) {
        if (deco == null) return;
        decoDataListByType(deco.type()).remove(deco);
        if (remove_relation) {
            EditorNotiHelper.decoDeleted(deco);
        }
        mMapID2Deco.remove(deco.identifier());
    }

    public DecoData findDecoByID(UUID identifier) {
        return mMapID2Deco.get(identifier);
    }

    /**
     * Reorders within the decoration's own list, with the index counted after removal; the ID map
     * needs no change.
     */
    public void moveDeco(DecoData deco, int index) {
        if (deco == null) return;

        List<DecoData> decoDataList = decoDataListByType(deco.type());

        decoDataList.remove(deco);
        decoDataList.add(index, deco);
    }

    public boolean containsDeco(DecoData deco) {
        if (deco == null) return false;

        List<DecoData> decoDataList = decoDataListByType(deco.type());
        if (decoDataList == null) return false;

        return decoDataList.contains(deco);
    }

    /**
     * Motion-photo projects give every decoration a range from zero to positive infinity.
     * Otherwise the range is clipped to 0..mDuration, so -1–4 s in a 3 s project becomes 0–3 s. A
     * sound is then cut to its original length, so 0–10 s in a 20 s project with 6 s of media
     * becomes 0–6 s.
     */
    public void adjustDecoTimeRange(DecoData deco) {
        if (mType.equals("motion_photo")) {
            deco.setTimeRange(CMTimeRange.Make(CMTime.kCMTimeZero(), CMTime.kPositiveInfinity()));
            return ;
        }

        deco.setTimeRange(CMTimeRange.MakeFromTo(CMTime.Max(deco.getTimeRange().start, CMTime.kCMTimeZero()), CMTime.Min(deco.getTimeRange().getEnd(), mDuration)));
        if (deco instanceof SoundData) {
            SoundData soundDeco = (SoundData)deco;
            soundDeco.setTimeRange(CMTimeRange.Make(soundDeco.getTimeRange().start, CMTime.Min(soundDeco.getTimeRange().duration, soundDeco.getOrgDuration())));
        }
    }

    /**
     * Starts from the free gap on the layer and, for a sound, narrows it to where its media
     * exists. Example: start 10 s, offset 2 s, original length 6 s, project 30 s: the media spans
     * max(0, 8)=8 s to min(30, 10+4)=14 s, so the result lies within 8–14 s.
     */
    public CMTimeRange availableTimeRange(DecoData deco) {
        CMTimeRange result = availableMoveTimeRange(deco);

        if (deco instanceof SoundData) {
            SoundData sound = (SoundData)deco;
            CMTime leftStartTime = CMTime.Max(CMTime.kCMTimeZero(), CMTime.Sub(sound.getTimeRange().start, sound.getSoundStartOffsetTime()));
            CMTime rightEndTime = CMTime.Min(mDuration, CMTime.Add(sound.getTimeRange().start, CMTime.Sub(sound.getOrgDuration(), sound.getSoundStartOffsetTime())));
            result = CMTimeRange.MakeFromTo(CMTime.Max(leftStartTime, result.start), CMTime.Min(rightEndTime, result.getEnd()));
        }

        return result;
    }

    /**
     * Finds the free gap on the decoration's layer: the latest end among same-layer items ending
     * at or before its start, and the earliest start among items beginning at or after its end.
     * Items overlapping it are ignored, and an overlap-allowing decoration gets the full
     * 0..mDuration.
     */
    public CMTimeRange availableMoveTimeRange(DecoData deco) {
        CMTime startPos = CMTime.kCMTimeZero();
        CMTime endPos = mDuration;

        if (deco.allowOverlap() == false) {
            for (DecoData deco_elem : decoDataListByType(deco.type())) {
                if (deco_elem == deco) continue;

                if (deco_elem.getLayerID().compareTo(deco.getLayerID()) == 0) {
                    if (CMTime.Compare(deco_elem.getTimeRange().getEnd(), deco.getTimeRange().start) <= 0) {
                        startPos = CMTime.Max(deco_elem.getTimeRange().getEnd(), startPos);
                    } else if (CMTime.Compare(deco.getTimeRange().getEnd(), deco_elem.getTimeRange().start) <= 0) {
                        endPos = CMTime.Min(endPos, deco_elem.getTimeRange().start);
                    }
                }
            }
        }

        return CMTimeRange.MakeFromTo(startPos, endPos);
    }

    /**
     * Returns the first template actor in overlay order, or null when there is none.
     */
    public TemplateActorData findFirstTemplateActorData() {
        for (DecoData deco : mOverlayDecoDataList) {
            if (deco instanceof TemplateActorData) {
                return (TemplateActorData)deco;
            }
        }
        return null;
    }

    /**
     * Builds temporary decorations, not added to any project list, for each end transition whose
     * resource is SWF. Each is created from the transition's asset info and timed from the end of
     * the clip's transition-free range for the transition's full duration.
     */
    public List<DecoData> getGraphicTransitionDecoList() {
        List<DecoData> decoList = new LinkedList<>();

        for (VisualClip clip : getVisualClipList()) {
            if (!clip.getEndTransition().isResourceSWF()) {
                continue;
            }

            NSDictionary dummyAsset = DecoTransitionManager.shared().assetInfoForName(clip.getEndTransition().mType);
            DecoData deco = DecoHelper.INSTANCE.createDecoDataFromAsset(dummyAsset);

            if (deco != null) {
                deco.setTimeRange(CMTimeRange.Make(clip.mNoTransitionTimeRange.getEnd(), clip.getEndTransition().getDuration()));
                decoList.add(deco);
            }
        }

        return decoList;
    }
    
    /**
     * Snaps a pixel position to a clip boundary: the first clip in list order whose clip-range
     * start or end is within 5 pixels wins, and the start is checked before the end. Example: pos
     * 203 with a clip starting at pixel 200 returns the time at pixel 200; when no boundary is
     * that close, the result is null.
     */
    public CMTime getMagnetTime(int pos) {
        int curPos = -1;
        for (VisualClip clip : mVisualClipList) {
            int clipStartPos = Math.round(TimePixelConverter.shared().timeToPixel(clip.mClipTimeRange.start));
            if (Math.abs(pos - clipStartPos) < 6) {
                curPos = clipStartPos;
                Log.d("tracer", "targetTime = " + curPos);
                break;
            }

            int clipEndPos = Math.round(TimePixelConverter.shared().timeToPixel(clip.mClipTimeRange.getEnd()));
            if (Math.abs(pos - clipEndPos) < 6) {
                curPos = clipEndPos;
                Log.d("tracer", "targetTime = " + curPos);
                break;
            }
        }

        if (curPos < 0) return null;
        return TimePixelConverter.shared().pixelToTime(curPos);
    }

    /**
     * Captures each clip's copy() keyed by identifier for a later clipState_restore.
     */
    public Map<UUID, VisualClip> clipState_snapshot() {
        Map<UUID, VisualClip> map = new HashMap<>();
        for (VisualClip clip : mVisualClipList) {
            map.put(clip.mIdentifier, clip.copy());
        }
        return map;
    }

    /**
     * Restores only clips still found by ID, leaving clips added since the snapshot as they are;
     * the begin/commit pair carries decorations along with the restored timing.
     */
    public void clipState_restore(Map<UUID, VisualClip> map) {
        beginUpdate();
        {
            for (Map.Entry<UUID, VisualClip> entry : map.entrySet()) {
                VisualClip clip = findVisualClipById(entry.getKey());
                if (clip == null) continue;
                clip.restoreFrom(entry.getValue());
            }
        }
        commitUpdate();
    }

    /**
     * Only end transitions are saved, because commitUpdate rebuilds each start transition from the
     * previous clip's end.
     */
    public Map<UUID, VisualClipTransition> transitionState_snapshot() {
        Map<UUID, VisualClipTransition> map = new HashMap<>();
        for (VisualClip clip : mVisualClipList) {
            VisualClipTransition transition = clip.getEndTransition();
            map.put(clip.mIdentifier, transition.copy());
        }
        return map;
    }

    /**
     * Every ID in the map must still belong to a clip here, because the lookup result is used
     * without a null check.
     */
    public void transitionState_restore(Map<UUID, VisualClipTransition> map) {
        beginUpdate();
        {
            for (Map.Entry<UUID, VisualClipTransition> entry : map.entrySet()) {
                VisualClip clip = findVisualClipById(entry.getKey());
                clip.setEndTransition(entry.getValue().copy());
            }
        }
        commitUpdate();
    }

    /**
     * Serializes each decoration list through representation(); decoState_restore applies the
     * dictionaries back by identifier.
     */
    public DecoState decoState_backup() {
        DecoState decoState = new DecoState();
        decoState.mOverlayDecoList = backupDecoList(mOverlayDecoDataList);
        decoState.mSoundDecoList = backupDecoList(mSoundDataList);
        decoState.mFilterDataList = backupDecoList(mFilterDataList);
        return decoState;
    }

    /**
     * Decorations created after the backup are not removed here; only dictionaries whose
     * decoration no longer exists come back to the caller.
     */
    public List<NSDictionary> decoState_restore(DecoState decoState) {
        List<NSDictionary> pending_delete_list = new LinkedList<>();

        restoreDecoList(decoState.mOverlayDecoList, pending_delete_list);
        restoreDecoList(decoState.mSoundDecoList, pending_delete_list);
        restoreDecoList(decoState.mFilterDataList, pending_delete_list);

        return pending_delete_list;
    }

    private List<NSDictionary> backupDecoList(List<DecoData> src) {
        List<NSDictionary> dst = new ArrayList<>(src.size());
        for (DecoData deco : src) {
            dst.add(deco.representation());
        }
        return dst;
    }

    //
    // 복원 대상 DecoData 를 찾지 못한 항목은 pending_delete_deco_list 로 돌려준다.
    //
    private void restoreDecoList(List<NSDictionary> decoList, List<NSDictionary> pending_delete_deco_list) {
        for (NSDictionary dict : decoList) {
            // Each dictionary needs an Identifier entry holding a UUID string; without it this
            // line throws.
            UUID identifier = UUID.fromString(dict.get("Identifier").toString());
            DecoData deco = findDecoByID(identifier);
            if (deco != null) {
                deco.restoreFromBackup(dict);
            } else {
                pending_delete_deco_list.add(dict);
            }
        }
    }

    /**
     * Registers each decoration in the ID map without touching the type lists.
     */
    private void addDecoToLookupTable(List<DecoData> decoList) {
        for (DecoData deco : decoList) {
            mMapID2Deco.put(deco.identifier(), deco);
        }
    }

    /**
     * New-project defaults: version 10, a unique name, the default display name and properties,
     * zero duration, and aspect ratio -1 so getAspectRatio computes it on first use.
     */
    private void initWithType(final String type) {
        initDataStructure();

        mType = type;
        mVersion = 10;
        mName = Project.generateNewProjectName();
        mDisplayName = ProjectKey.INSTANCE.getPROJECT_DEFAULT_DISPLAY_NAME();
        mProperties = new ProjectProperty();
        mAspectRatio = -1f;
        mDuration = CMTime.kCMTimeZero();
    }

    /**
     * mName is set first because loadInformation builds its paths from it. Every read failure is
     * rethrown as one generic exception. Sound decorations are fitted to the stored duration after
     * they are built.
     */
    private void load(String name) throws Exception {
        mName = name;
        initDataStructure();

        NSDictionary plist = null;
        try {
            plist = loadInformation();
            if (plist == null) {
                throw new Exception("Error: project loadInformation() fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Error: project loadInformation() fail");
        }

        // version, type, Duration, AspectRatio, Property and visual_clip_data_list are read
        // without presence checks; the decoration arrays and display_name are optional.
        NSArray durationArray = (NSArray)plist.get("Duration");

        mVersion = ((NSNumber)plist.get("version")).intValue();
        mType = plist.get("type").toString();
        mDuration = CMTimeUtil.arrayToTime(durationArray);
        mAspectRatio = ((NSNumber)plist.get("AspectRatio")).floatValue();
        mProperties = new ProjectProperty((NSDictionary)plist.get("Property"));

        if (plist.containsKey("display_name")) {
            mDisplayName = plist.get("display_name").toString();
        } else {
            mDisplayName = ProjectKey.INSTANCE.getPROJECT_DEFAULT_DISPLAY_NAME();
        }

        // Clips are built before decorations; mDuration is already set above, and addDeco clamps
        // each decoration against it.
        constructVisualClipList((NSArray)plist.get("visual_clip_data_list"));

        if (plist.containsKey("overlay_deco_data_list")) {
            constructDecoDataList((NSArray)plist.get("overlay_deco_data_list"));
        }

        if (plist.containsKey("sound_deco_data_list")) {
            constructDecoDataList((NSArray)plist.get("sound_deco_data_list"));

            // Each entry in the sound list is cast to SoundData, so any other class there would
            // throw ClassCastException.
            for (int i = 0 ; i < mSoundDataList.size() ; i++) {
                SoundData soundData = (SoundData)mSoundDataList.get(i);
                soundData.fitDuration(mDuration);
            }
        }

        if (plist.containsKey("filter_deco_data_list")) {
            constructDecoDataList((NSArray)plist.get("filter_deco_data_list"));
        }
    }

    private void initDataStructure() {
        mVisualClipList = new CopyOnWriteArrayList<>();
        mOverlayDecoDataList = new LinkedList<>();
        mSoundDataList = new LinkedList<>();
        mFilterDataList = new LinkedList<>();
        mDecoClipRelationList = new LinkedList<>();
        mMapIDtoClip = new HashMap<>();
        mMapID2Deco = new HashMap<>();
    }

    /**
     * Prefers project.plist; if it is missing or parses to null, the backup is used and copied
     * over project.plist so the next load finds a main file. Returns null when neither file gives
     * a dictionary.
     */
    private NSDictionary loadInformation() throws Exception {
        String plistPath = projectCompPath("project.plist");
        String backupPlistPath = projectCompPath("project_backup.plist");

        NSDictionary plist;

        if (FileUtil.checkFileExists(plistPath)) {
            plist = (NSDictionary) PlistUtil.loadPlist(plistPath);
            if (plist != null) return plist;
        }

        if (FileUtil.checkFileExists(backupPlistPath)) {
            plist = (NSDictionary) PlistUtil.loadPlist(backupPlistPath);
            if (plist != null) {
                FileUtil.copyFile(backupPlistPath, plistPath);
                return plist;
            }
        }

        return null;
    }

    /**
     * Rebuilds the transition chain while reading, with each start transition being the previous
     * clip's end transition object and a none transition for the first; no time ranges are
     * computed here.
     */
    private void constructVisualClipList(NSArray clipDataList) {
        VisualClipTransition prevTransition = VisualClipTransition.createTransitionNone();

        for (int i = 0 ; i < clipDataList.count() ; i++) {
            NSDictionary clipData = (NSDictionary)clipDataList.objectAtIndex(i);
            VisualClip clip = new VisualClip(clipData);
            clip.mProjectPath = projectFolderPath();

            clip.setStartTransition(prevTransition);
            prevTransition = clip.getEndTransition();
            addClipNoUpdate(clip);
        }
    }

    /**
     * ProjectPath is written into each dictionary before creation. addDeco then routes the result
     * by type, so an entry lands in its type's list whichever array stored it, and a null result
     * is ignored.
     */
    private void constructDecoDataList(NSArray decoDataList) {
        if (decoDataList == null) return;
        for (int i = 0 ; i < decoDataList.count() ; i++) {
            NSDictionary decoData = (NSDictionary) decoDataList.objectAtIndex(i);
            decoData.put("ProjectPath", projectFolderPath());
            addDeco(DecoHelper.INSTANCE.createDecoDataFromAsset(decoData));
        }
    }

    /**
     * mkdir creates only the last level, so the project root must already exist. For an existing
     * folder the modification time is set to now rounded down to whole seconds: 1234567 ms becomes
     * 1234000 ms.
     */
    private void makeProjectFolder() {
        File file = new File(projectFullPath(mName));
        if(!file.exists()) {
            file.mkdir();
        } else {
            file.setLastModified((System.currentTimeMillis())/1000*1000);
        }
    }

    /**
     * Apart from platform, these keys are the ones load() reads back.
     */
    private NSDictionary representation() {
        NSDictionary plist = new NSDictionary();

        plist.put("platform", "android");
        plist.put("version", mVersion);
        plist.put("type", mType);
        plist.put("Duration", CMTimeUtil.timeToArray(mDuration));
        plist.put("Property", mProperties.representation());
        plist.put("AspectRatio", mAspectRatio);
        plist.put("display_name", mDisplayName);

        plist.put("visual_clip_data_list", archiveClipList(mVisualClipList));
        plist.put("overlay_deco_data_list", archiveDecoList(mOverlayDecoDataList));
        plist.put("sound_deco_data_list", archiveDecoList(mSoundDataList));
        plist.put("filter_deco_data_list", archiveDecoList(mFilterDataList));

        return plist;
    }

    /**
     * Filled by index in list order, so clip order on disk matches timeline order and
     * constructVisualClipList can relink transitions by position.
     */
    private NSArray archiveClipList(List<VisualClip> list) {
        NSArray array = new NSArray(list.size());
        for (int i = 0 ; i < list.size() ; i++) {
            VisualClip clip = list.get(i);
            array.setValue(i, clip.representation());
        }
        return array;
    }

    private NSArray archiveDecoList(List<DecoData> list) {
        NSArray array = new NSArray(list.size());
        for (int i = 0 ; i < list.size() ; i++) {
            DecoData deco = list.get(i);
            array.setValue(i, deco.representation());
        }
        return array;
    }

    /**
     * For each overlay, sound and filter decoration, finds the first clip, by display start, whose
     * display range contains the decoration's start with the end excluded, and stores the matching
     * source-media time. Since overlapping clips are sorted earlier-first, a start inside a
     * transition attaches to the outgoing clip. A decoration outside every searched clip gets no
     * relation and so stays put in commitUpdate.
     */
    private void relation_mark() {
        mDecoClipRelationList = new LinkedList<>();

        List<VisualClip> sortedClipList = new ArrayList<>(getVisualClipList());
        Collections.sort(sortedClipList, (o1, o2) -> CMTime.Compare(o1.mDisplayTimeRange.start, o2.mDisplayTimeRange.start));

        List<DecoData> decoDataList = new ArrayList<>(mOverlayDecoDataList.size() + mSoundDataList.size() + mFilterDataList.size());
        decoDataList.addAll(mOverlayDecoDataList);
        decoDataList.addAll(mSoundDataList);
        decoDataList.addAll(mFilterDataList);

        for (DecoData doc : decoDataList) {
            CMTime decoStartTime = doc.getTimeRange().start;
            for (VisualClip clip : sortedClipList) {
                CMTimeRange displayTimeRange = clip.mDisplayTimeRange;
                // An invalid display range ends the search for this decoration, so clips sorted
                // after it are not tried.
                if (!displayTimeRange.isValid()) break;
                if (displayTimeRange.containsTimeOpenEnd(decoStartTime)) {
                    CMTime srcTime = clip.toSrcTime(decoStartTime);
                    DecoClipRelation relation = new DecoClipRelation(doc, clip, srcTime);
                    mDecoClipRelationList.add(relation);
                    break;
                }
            }
        }
    }

    /**
     * Moves each recorded decoration so its start stays on the same source-media moment of its
     * owner clip. A moment trimmed off the front maps to the clip-range start, and one trimmed off
     * the end maps to the clip-range end. A decoration whose clip is gone, or that ends up shorter
     * than DECO_MIN_DURATION_CMTIME, is removed with notification; otherwise action frames shift
     * by the same amount as the start.
     */
    private void relation_rearrange() {
        if (mDecoClipRelationList == null || mDecoClipRelationList.size() == 0) return;

        for (DecoClipRelation relation : mDecoClipRelationList) {
            int clipIndex = mVisualClipList.indexOf(relation.mOwnerClip);
            if (clipIndex >= 0) {
                CMTimeRange srcTimeRange = relation.mOwnerClip.getSourceTimeRange();
                CMTimeRange clipTimeRange = relation.mOwnerClip.mClipTimeRange;

                CMTimeRange prevTimeRange = relation.mDecoData.getTimeRange();
                CMTimeRange newTimeRange = prevTimeRange.copy();

                if (CMTime.Compare(relation.mInClipSrcTimePos, srcTimeRange.start) < 0) {
                    newTimeRange.start = clipTimeRange.start.copy();
                } else if (CMTime.Compare(relation.mInClipSrcTimePos, srcTimeRange.getEnd()) > 0) {
                    newTimeRange.start = clipTimeRange.getEnd().copy();
                } else {
                    CMTime relativeStart = relation.mOwnerClip.toGlobalTime(relation.mInClipSrcTimePos);
                    newTimeRange.start = relativeStart;
                }

                if (CMTime.Compare(newTimeRange.getEnd(), mDuration) > 0) {
                    // Cuts the end back to the project end: with mDuration 10 s, a new start of 8
                    // s and 4 s duration, the duration becomes 2 s.
                    newTimeRange.duration = CMTime.Sub(mDuration, newTimeRange.start);
                }

                if (CMTime.Compare(newTimeRange.duration, VimoModuleConfig.DECO_MIN_DURATION_CMTIME) < 0) {
                    removeDeco(relation.mDecoData, true);
                } else {
                    relation.mDecoData.shiftActionFrame(CMTime.Sub(newTimeRange.start, prevTimeRange.start));
                    relation.mDecoData.setTimeRange(newTimeRange);
                }
            } else {
                removeDeco(relation.mDecoData, true);
            }
        }

        // Relations are used once; clearing them keeps a later commitUpdate without beginUpdate
        // from applying them again.
        mDecoClipRelationList.clear();
    }

    /**
     * Writes one indented line per clip with display start, duration and end in seconds, inside
     * Project tags.
     */
    public void debugString(StringBuilder sb, int indent) {
        for (int j = 0 ; j < indent ; j++)
            sb.append("\t");

        sb.append("<Project>\n");

        for (int i = 0 ; i < mVisualClipList.size() ; i++) {
            VisualClip clip = mVisualClipList.get(i);

            for (int j = 0 ; j < indent + 1 ; j++)
                sb.append("\t");
            sb.append("<Clip ");
            sb.append(i);
            sb.append(", s");
            sb.append(clip.mDisplayTimeRange.start.getSeconds());
            sb.append(", d");
            sb.append(clip.mDisplayTimeRange.duration.getSeconds());
            sb.append(", e");
            sb.append(clip.mDisplayTimeRange.getEnd().getSeconds());
            sb.append(">\n");
        }

        for (int i = 0 ; i < indent ; i++)
            sb.append("\t");
        sb.append("</Project>\n");
    }

    public void debugPrint() {
        StringBuilder sb = new StringBuilder();

        sb.append("----------------Project List------------------\n");
        debugString(sb, 0);
        Log.d("tracer-project", sb.toString());
    }

    /**
     * Decoration state captured by decoState_backup as dictionaries from representation(), one
     * list per decoration kind.
     */
    public static class DecoState {
        // 현재 project 에 대해 Overlay 요소에 대한 상태
        public List<NSDictionary> mOverlayDecoList;

        // 현재 project 에 대해 Sound 요소에 대한 상태
        public List<NSDictionary> mSoundDecoList;

        // 현재 project 에 대해 Filter 요소에 대한 상태
        public List<NSDictionary> mFilterDataList;
    }

    /**
     * One decoration's anchor recorded by relation_mark: the clip its start fell in and the
     * source-media time at that point, used and then cleared by relation_rearrange.
     */
    private static class DecoClipRelation {
        public DecoData mDecoData;
        public VisualClip mOwnerClip;
        public CMTime mInClipSrcTimePos;

        public DecoClipRelation(DecoData decoData, VisualClip clip, CMTime inClipSrcTimePos) {
            mDecoData = decoData;
            mOwnerClip = clip;
            mInClipSrcTimePos = inClipSrcTimePos;
        }
    }

    private int mVersion;
    private String mType;
    private String mName;
    private CMTime mDuration;
    private String mDisplayName;
    /**
     * -1 for a new project until getAspectRatio computes it; a loaded project keeps the stored
     * value.
     */
    private float mAspectRatio;
    private ProjectProperty mProperties;

    /**
     * Timeline order; as a CopyOnWriteArrayList its iterators walk a snapshot, so loops that
     * change the list do not throw.
     */
    private List<VisualClip> mVisualClipList;
    private List<DecoData> mOverlayDecoDataList;
    private List<DecoData> mSoundDataList;
    private List<DecoData> mFilterDataList;

    /**
     * Filled by beginUpdate and consumed by commitUpdate.
     */
    private List<DecoClipRelation> mDecoClipRelationList;

    /**
     * Mirrors mVisualClipList by identifier; the clip add and remove paths update both.
     */
    private Map<UUID, VisualClip> mMapIDtoClip;
    /**
     * Identifier lookup for decorations, filled by addDeco and emptied by removeDeco; findDecoByID
     * and decoState_restore read it.
     */
    private Map<UUID, DecoData> mMapID2Deco;

    private boolean mValid = true;
}
