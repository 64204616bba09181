package com.syletia.vimomodule.resourceManager;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.syletia.vimoutil.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sound library (background music and effect packs, copied out of the assets so that players
 * and extractors get real files) and the user's own music from the device's media store.
 */
public class DecoSoundManager2 {

    static final String SOUND_LIST_PATH = "sound/sound_list.plist";
    static final String DOWNLOAD_DIR = "sound_download";

    private static DecoSoundManager2 gInstance = null;

    private String mFilesDir = "";
    private List<NSDictionary> mPacks = new ArrayList<>();
    private Map<String, NSDictionary> mSoundsByName = new HashMap<>();
    private List<NSDictionary> mUserSounds = new ArrayList<>();

    public static synchronized DecoSoundManager2 shared() {
        if (gInstance == null)
            gInstance = new DecoSoundManager2();
        return gInstance;
    }

    /** Loads the catalogue and copies each bundled sound to the files dir, once. */
    public synchronized void setup(Context context) {
        mFilesDir = context.getFilesDir().getAbsolutePath();
        NSObject list = AssetCommonAccess.loadAssetPlist(context, SOUND_LIST_PATH);
        if (!(list instanceof NSArray))
            return;

        List<NSDictionary> packs = new ArrayList<>();
        Map<String, NSDictionary> byName = new HashMap<>();
        for (NSObject p : ((NSArray) list).getArray()) {
            NSDictionary pack = (NSDictionary) p;
            packs.add(pack);
            for (NSObject s : AssetPackAccess.getAssetList(pack).getArray()) {
                NSDictionary sound = (NSDictionary) s;
                byName.put(DecoManagerFacade.getAssetName(sound), sound);
                String assetPath = AssetCommonAccess.getFilePath(sound);
                if (!AssetCommonAccess.getBool(sound, "NeedDownload") && !new File(getSoundPath(sound)).exists())
                    FileUtil.copyAssetToLocal(context, assetPath, getSoundPath(sound));
            }
        }
        mPacks = packs;
        mSoundsByName = byName;
    }

    /** The packs of "sound_bgm" or "sound_fx" that are shown: not hidden and not empty. */
    public synchronized List<NSDictionary> getAvailablePackInfoListForCategory(String category) {
        List<NSDictionary> list = new ArrayList<>();
        for (NSDictionary pack : mPacks) {
            if (category.equals(AssetCommonAccess.getString(pack, "Category", ""))
                    && !AssetCommonAccess.getBool(pack, "Hidden")
                    && AssetPackAccess.getAssetList(pack).count() > 0)
                list.add(pack);
        }
        return list;
    }

    /** Reads the device's music into sound entries with the catalogue's keys. */
    public void loadExternalSoundInfo(Context context) {
        List<NSDictionary> list = new ArrayList<>();
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                NSDictionary sound = new NSDictionary();
                sound.put(AssetCommonAccess.KEY_ASSET_NAME, "user_" + cursor.getLong(0));
                sound.put(AssetCommonAccess.KEY_TYPE, "sound_bgm");
                sound.put(AssetCommonAccess.KEY_DISPLAY_NAME, cursor.getString(1));
                sound.put(AssetCommonAccess.KEY_FILE_PATH, cursor.getString(2));
                sound.put("Duration", cursor.getLong(3) / 1000.0);
                sound.put(AssetCommonAccess.KEY_SUPPORT_TYPE, "Free");
                sound.put(AssetCommonAccess.KEY_LICENSE_TYPE, "");
                list.add(sound);
            }
        } catch (RuntimeException e) {
            // no readable media store: no user music
            e.printStackTrace();
        }
        synchronized (this) {
            mUserSounds = list;
        }
    }

    public synchronized List<NSDictionary> getUserSoundInfoList() {
        return mUserSounds;
    }

    /**
     * The sound's file: the user's own file, the downloaded file, or the library file copied into
     * the files dir.
     */
    public synchronized String getSoundPath(NSDictionary soundInfo) {
        String path = AssetCommonAccess.getFilePath(soundInfo);
        if (path.startsWith(File.separator))
            return path;
        if (AssetCommonAccess.getBool(soundInfo, "NeedDownload"))
            return mFilesDir + File.separator + DOWNLOAD_DIR + File.separator + new File(path).getName();
        return mFilesDir + File.separator + path;
    }

    public long getSoundDurationMillis(NSDictionary soundInfo) {
        return Math.round(AssetCommonAccess.getNumber(soundInfo, "Duration", 0) * 1000);
    }

    /** The sound is served by download and its file is not here yet. */
    public boolean needDownload(NSDictionary soundInfo) {
        return AssetCommonAccess.getBool(soundInfo, "NeedDownload") && !new File(getSoundPath(soundInfo)).exists();
    }

    public boolean needPurchase(NSDictionary soundInfo) {
        return AssetCommonAccess.getSupportType(soundInfo).equals("Paid");
    }

    /** A library sound, else a user sound, of that name; null if none. */
    public synchronized NSDictionary getSoundInfoFromName(String assetName) {
        NSDictionary info = mSoundsByName.get(assetName);
        if (info != null)
            return info;
        for (NSDictionary sound : mUserSounds) {
            if (DecoManagerFacade.getAssetName(sound).equals(assetName))
                return sound;
        }
        return null;
    }
}
