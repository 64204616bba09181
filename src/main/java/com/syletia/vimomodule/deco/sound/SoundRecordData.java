package com.syletia.vimomodule.deco.sound;

import com.dd.plist.NSDictionary;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimoutil.time.CMTime;

import java.io.File;

/**
 * A voice recording. The recorder attaches the file, which lives in the project folder and is
 * saved relative to it, and its length.
 */
public class SoundRecordData extends SoundData {

    public SoundRecordData() {
        super();
    }

    public SoundRecordData(NSDictionary representation) {
        super(representation);
    }

    public void setOrgDuration(CMTime orgDuration) {
        mOrgDuration = orgDuration.copy();
    }

    /**
     * A path inside the project folder is kept relative to it, so a copied project refers to its
     * own copy of the file.
     */
    public void setSoundPath(String path) {
        String folder = getProjectFolderPath();
        if (path != null && folder != null && path.startsWith(folder + File.separator)) {
            path = path.substring(folder.length() + 1);
        }
        mSoundPath = path;
        if (mSoundID == null && path != null) {
            mSoundID = new File(path).getName();
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public DecoData copy() {
        SoundRecordData copy = new SoundRecordData(representation());
        copy.setProjectFolderPath(getProjectFolderPath());
        return copy;
    }

    @Override
    public String type() {
        return "sound_record";
    }
}
