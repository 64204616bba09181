package com.syletia.vimomodule.utils;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

/**
 * Creates media players for sound decos and sound previews.
 */
public class SoundHelper {

    public static MediaPlayer createMediaPlayer() {
        MediaPlayer player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        return player;
    }

    /**
     * Returns a prepared (not started) player, or null when the file cannot be opened.
     */
    public static MediaPlayer createMediaPlayerFromFile(String path) {
        if (path == null) return null;
        MediaPlayer player = createMediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            return player;
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            return null;
        }
    }
}
