package com.syletia.vimomodule.deco.sound;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.resourceManager.DecoSoundManager2;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.time.CMTimeUtil;

import java.io.File;

/**
 * A sound placed on the timeline: a file played from an offset for the deco's duration. The
 * keyframe value is the volume; animation bit 1 fades in and out.
 */
public abstract class SoundData extends DecoData {
    public static final String kSOUND_ID = "SoundID";
    public static final String kSOUND_PATH = "SoundPath";
    public static final String kORG_DURATION = "OrgDuration";
    public static final String kSTART_OFFSET = "SoundStartOffset";

    // Set in init(), not by field initialisers, which would run after DecoData's constructor has
    // applied the representation.
    protected String mSoundID;
    protected String mSoundPath;
    protected CMTime mOrgDuration;
    protected CMTime mSoundStartOffsetTime;

    public SoundData() {
        super();
    }

    public SoundData(NSDictionary representation) {
        super(representation);
    }

    @Override
    protected void init() {
        super.init();
        mOrgDuration = CMTime.kCMTimeZero();
        mSoundStartOffsetTime = CMTime.kCMTimeZero();
    }

    /**
     * Takes a DecoSoundManager2 entry: its name, display name, file, length and support type.
     */
    public void loadFromAssetInfo(NSDictionary soundInfo) {
        mSoundID = DecoManagerFacade.getAssetName(soundInfo);
        mAssetName = mSoundID;
        setDisplayName(DecoManagerFacade.getAssetDisplayName(soundInfo));
        setSupportType(DecoManagerFacade.getAssetSupportType(soundInfo));
        mSoundPath = DecoSoundManager2.shared().getSoundPath(soundInfo);
        mOrgDuration = CMTime.NewWithSeconds(DecoSoundManager2.shared().getSoundDurationMillis(soundInfo) / 1000.f, VimoModuleConfig.TIME_SCALE_NANO);
    }

    public String getSoundID() {
        return mSoundID;
    }

    /**
     * A relative path lies in the project folder (recordings).
     */
    public String getSoundPath() {
        if (mSoundPath == null || mSoundPath.startsWith(File.separator) || getProjectFolderPath() == null) return mSoundPath;
        return getProjectFolderPath() + File.separator + mSoundPath;
    }

    public CMTime getOrgDuration() {
        return mOrgDuration;
    }

    public CMTime getSoundStartOffsetTime() {
        return mSoundStartOffsetTime;
    }

    public void setSoundStartOffsetTime(CMTime offset) {
        mSoundStartOffsetTime = offset.copy();
    }

    /**
     * The part of the file that plays.
     */
    public CMTimeRange getSourceTimeRange() {
        return CMTimeRange.Make(mSoundStartOffsetTime.copy(), getTimeRange().duration);
    }

    /**
     * The keyframe volume times the fade in and out, which last 2.5 s or half the deco, whichever
     * is shorter.
     */
    public float getSoundGain(CMTime time) {
        float gain = genActionFrameProper(time).mValue;
        CMTimeRange range = getTimeRange();
        float fade = Math.min(VimoModuleConfig.SOUND_ANI_DURATION_CMTIME.getSeconds(), range.duration.getSeconds() / 2.f);
        if (fade <= 0.f) return gain;

        if (isStartAnimationType(ANIMATION_FADE)) {
            gain *= Math.max(0.f, Math.min(1.f, CMTime.Sub(time, range.start).getSeconds() / fade));
        }
        if (isEndAnimationType(ANIMATION_FADE)) {
            gain *= Math.max(0.f, Math.min(1.f, CMTime.Sub(range.getEnd(), time).getSeconds() / fade));
        }
        return gain;
    }

    /**
     * Ends the deco no later than the project end and the end of the file.
     */
    public void fitDuration(CMTime projectDuration) {
        CMTimeRange range = getTimeRange();
        CMTime end = CMTime.Min(range.getEnd(), projectDuration);
        end = CMTime.Min(end, CMTime.Add(range.start, CMTime.Sub(mOrgDuration, mSoundStartOffsetTime)));
        setTimeRange(CMTimeRange.MakeFromTo(range.start, CMTime.Max(range.start, end)));
    }

    @Override
    public CMTime defaultAnimationDuration() {
        return VimoModuleConfig.SOUND_ANI_DURATION_CMTIME.copy();
    }

    @Override
    public boolean isValid() {
        String path = getSoundPath();
        return path != null && new File(path).exists();
    }

    @Override
    public void applyRepresentation(NSDictionary representation) {
        super.applyRepresentation(representation);
        if (representation == null) return;

        if (representation.containsKey(kSOUND_ID)) mSoundID = representation.get(kSOUND_ID).toString();
        if (representation.containsKey(kSOUND_PATH)) mSoundPath = representation.get(kSOUND_PATH).toString();
        if (representation.containsKey(kORG_DURATION)) mOrgDuration = CMTimeUtil.arrayToTime((NSArray) representation.get(kORG_DURATION));
        if (representation.containsKey(kSTART_OFFSET)) mSoundStartOffsetTime = CMTimeUtil.arrayToTime((NSArray) representation.get(kSTART_OFFSET));
    }

    @Override
    public NSDictionary representation() {
        NSDictionary dict = super.representation();
        if (mSoundID != null) dict.put(kSOUND_ID, mSoundID);
        if (mSoundPath != null) dict.put(kSOUND_PATH, mSoundPath);
        dict.put(kORG_DURATION, CMTimeUtil.timeToArray(mOrgDuration));
        dict.put(kSTART_OFFSET, CMTimeUtil.timeToArray(mSoundStartOffsetTime));
        return dict;
    }
}
