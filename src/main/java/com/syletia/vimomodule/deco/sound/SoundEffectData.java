/*
 * A sound-library effect deco that is always available, has the type "sound_fx", and is copied by
 * rebuilding it from its plist representation.
 */
package com.syletia.vimomodule.deco.sound;

import com.dd.plist.NSDictionary;
import com.syletia.vimomodule.deco.DecoData;

/**
 * A sound effect from the sound library; effects are free.
 */
public class SoundEffectData extends SoundData {

    public SoundEffectData() {
        super();
    }

    public SoundEffectData(NSDictionary representation) {
        super(representation);
    }

    @Override
    public DecoData copy() {
        // The copy is rebuilt from the representation dictionary, and the project folder path is
        // set on it afterwards because the constructor takes only the dictionary.
        SoundEffectData copy = new SoundEffectData(representation());
        copy.setProjectFolderPath(getProjectFolderPath());
        return copy;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String type() {
        return "sound_fx";
    }
}
