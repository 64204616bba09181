package com.syletia.vimomodule.deco.sound;

import com.dd.plist.NSDictionary;
import com.syletia.vimomodule.deco.DecoData;

/**
 * Background music from the sound library. A paid track needs the BGM product (DecoData's
 * availability check maps "sound_bgm" to it).
 */
public class SoundBGMData extends SoundData {

    public SoundBGMData() {
        super();
    }

    public SoundBGMData(NSDictionary representation) {
        super(representation);
    }

    @Override
    public DecoData copy() {
        SoundBGMData copy = new SoundBGMData(representation());
        copy.setProjectFolderPath(getProjectFolderPath());
        return copy;
    }

    @Override
    public String type() {
        return "sound_bgm";
    }
}
