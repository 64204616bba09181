/*
 * Plays the sound decorations in step with the timeline, keeping one MediaPlayer per sound
 * identifier. preparePlayback builds the player map and start queue for the current time without
 * starting anything; startPlayback sets the playing flag and starts the queue; while playing, each
 * updateToTime rebuilds the queue for the new time and starts it. A sound's player is released
 * once the time reaches its end, queued while the time is inside its range, and preloaded when the
 * sound begins within the next two seconds.
 */
package com.syletia.vimomodule.player.DecoPlayer;

import android.content.Context;
import android.media.MediaPlayer;

import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.sound.SoundData;
import com.syletia.vimomodule.utils.SoundHelper;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SoundPlayer extends DecoPlayer {

    private static final int DEFAULT_MEDIA_PLAYER_COUNT = 4;

    /**
     * Sounds starting less than two seconds after the current time are created and seeked ahead,
     * so they are ready when their range is reached.
     */
    private static final CMTime PRELOAD_LOOKAHEAD_TIME = CMTime.NewWithSeconds(2.0f, 1000000000L);

    private MediaPlayerPool mPlayerPool;
    private boolean mPlaying = false;

    /**
     * Players that are prepared but not yet started; emptied at each rebuild and after each start.
     */
    private List<MediaPlayer> mPlayList;
    /**
     * Live players keyed by the sound's identifier, so each sound has at most one player across
     * updates.
     */
    private Map<UUID, MediaPlayer> mMapMediaPlayer;

    public SoundPlayer(Context context)
    {
        super(context);

        mPlayList = new LinkedList<>();
        mMapMediaPlayer = new HashMap<>();
    }

    @Override
    public void updateToTime(CMTime time)
    {
        super.updateToTime(time);


        if (mPlaying)
        {
            this.updatePlayList();

            this.startPlayList();
        }

    }

    @Override
    public void clear()
    {
        // Players are released before the base class empties the list and nulls the context.
        this.stop();

        super.clear();
    }

    public synchronized void preparePlayback()
    {
        if (mPlaying) return;

        this.updatePlayList();
    }

    public synchronized void startPlayback()
    {
        if (mPlaying) return;

        mPlaying = true;

        this.startPlayList();
    }

    public synchronized void stop()
    {
        mPlaying = false;

        // Releasing rather than stopping means these players cannot be restarted; clearing the map
        // afterwards makes the next rebuild create new ones.
        for (MediaPlayer player : mMapMediaPlayer.values())
        {
            player.release(); // NOTE: release resource, not just stop...
        }

        mPlayList.clear();
        mMapMediaPlayer.clear();
    }

    private void updatePlayList()
    {
        List<DecoData> decoDataList = this.getDecoDataList();
        CMTime currentTime = this.getCurrentTime();
        float currentPositionSec = currentTime.getSeconds();
        CMTime previewEndSCMTime = CMTime.Add(currentTime, PRELOAD_LOOKAHEAD_TIME);

        // prepare playlist of current timestamp.
        mPlayList.clear();
        for (int i=0; i<decoDataList.size(); i++)
        {
            // Every deco in the list is treated as SoundData; any other type throws
            // ClassCastException here.
            SoundData soundData = (SoundData)decoDataList.get(i);
            CMTimeRange soundTimeRange = soundData.getTimeRange();
            UUID identifier = soundData.identifier();

            CMTime deviceStartTime = CMTime.Max(
                    CMTime.Sub(soundTimeRange.start, VimoModuleConfig.MEDIA_PLAY_INTERVAL_CMTIME),
                    CMTime.kCMTimeZero()
            );
            CMTime deviceEndTime = CMTime.Add(soundTimeRange.getEnd(), VimoModuleConfig.MEDIA_PLAY_INTERVAL5_CMTIME);

            // Once the time reaches or passes the end of the range, the player is released and
            // dropped from the map, so seeking back into the range creates a new one.
            if (CMTime.Compare(currentTime, soundTimeRange.getEnd()) >= 0)
            {
                if (mMapMediaPlayer.containsKey(identifier))
                {
                    MediaPlayer mediaPlayer = mMapMediaPlayer.get(identifier);

                    mMapMediaPlayer.remove(identifier);
                    mediaPlayer.release();
                }
            }
            else if (soundTimeRange.containsTime(currentTime))
            {
                MediaPlayer mediaPlayer = null;
                try
                {
                    if (mMapMediaPlayer.containsKey(identifier))
                    {
                        mediaPlayer = mMapMediaPlayer.get(identifier);
                        // An existing player that is not playing, such as one that was preloaded,
                        // is queued to start.
                        if (!mediaPlayer.isPlaying()) mPlayList.add(mediaPlayer);
                    }
                    else
                    {
                        mediaPlayer = this.prepareMediaPlayer(soundData, currentPositionSec);
                        if (mediaPlayer != null)
                        {
                            mMapMediaPlayer.put(identifier, mediaPlayer);
                            mPlayList.add(mediaPlayer);
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Gain is set only on a player that is already playing; one queued on this pass
                // gets its volume on a later update.
                if (mediaPlayer != null && mediaPlayer.isPlaying())
                {
                    float volume = soundData.getSoundGain(currentTime);
                    mediaPlayer.setVolume(volume, volume);
                }
            }
            else if (CMTime.Compare(soundTimeRange.start, previewEndSCMTime) < 0)
            {
                if (!mMapMediaPlayer.containsKey(identifier))
                {// Preload file.
                    MediaPlayer mediaPlayer = this.prepareMediaPlayer(soundData, currentPositionSec);
                    if (mediaPlayer != null)
                    {
                        mMapMediaPlayer.put(identifier, mediaPlayer);
                    }
                }
            }
        }
    }

    private void startPlayList()
    {
        // Nothing starts before startPlayback, so preparePlayback only fills the queue.
        if (!mPlaying) return;

        for (MediaPlayer player : mPlayList)
        {
            player.start();
        }

        mPlayList.clear();
    }

    private MediaPlayer prepareMediaPlayer(SoundData soundData, float currentPositionSec)
    {
        MediaPlayer mediaPlayer = SoundHelper.createMediaPlayerFromFile(soundData.getSoundPath());
        // No player was created, so the caller stores nothing and tries again on a later update.
        if (mediaPlayer == null) return null;

        try {
            float soundStartOffsetTime = soundData.getSoundStartOffsetTime().getSeconds();

            // position in the sound matching the current time, but never before the start offset.
            float startPositionSec = Math.max(
                    soundStartOffsetTime,
                    currentPositionSec - soundData.getTimeRange().start.getSeconds() + soundStartOffsetTime
            );

            // Example: with range start 5 s, offset 1 s and time 7 s, max(1, 7 - 5 + 1) gives 3 s,
            // seeked to 3000 ms; a preload at time 3 s gives max(1, -1) = 1 s.
            mediaPlayer.seekTo((int)(startPositionSec*1000f));
            mediaPlayer.setLooping(false);

            return mediaPlayer;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed setup releases the player, and null tells the caller to skip this sound.
            mediaPlayer.release();
            return null;
        }
    }


    /**
     * Reusable players: request moves one from the pool to the in-use list, recycle resets it and
     * moves it back, and release frees both lists.
     */
    static class MediaPlayerPool {

        ArrayList<MediaPlayer> mPlayerPool;
        ArrayList<MediaPlayer> mPlayerInUse;

        public MediaPlayerPool()
        {
            mPlayerPool = new ArrayList<>();
            mPlayerInUse = new ArrayList<>();

            // predefined media player count = 4
            for (int i=0; i<DEFAULT_MEDIA_PLAYER_COUNT; i++)
            {
                mPlayerPool.add(SoundHelper.createMediaPlayer());
            }
        }

        /**
         * Takes a player, sets the file as its source and prepares it synchronously; any failure
         * is logged and null returned.
         */
        public synchronized MediaPlayer request(String audioFilePath)
        {
            try {
                MediaPlayer player = this.request();
                player.setDataSource(audioFilePath);
                player.prepare();
                return player;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        public synchronized MediaPlayer request()
        {
            MediaPlayer mediaPlayer;

            // When the pool is empty a new player is created, so the pool can grow past its
            // initial size once players are recycled.
            if (mPlayerPool.size() > 0) {
                mediaPlayer = mPlayerPool.remove(0);
                mPlayerInUse.add(mediaPlayer);
            }
            else {
                mediaPlayer = new MediaPlayer();
                mPlayerInUse.add(mediaPlayer);
            }

            return mediaPlayer;
        }

        public synchronized void recycle(MediaPlayer player)
        {
            if (player == null) return;

            try {
                // Reset returns the player to the idle state so it can take a new data source; a
                // failure here is logged and the player is still pooled.
                player.reset();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            mPlayerInUse.remove(player);
            mPlayerPool.add(player);
        }

        public synchronized void release()
        {
            // Both lists are released and then emptied, so the pool holds no players afterwards.
            for (MediaPlayer mediaPlayer : mPlayerPool) {
                mediaPlayer.release();
            }

            for (MediaPlayer mediaPlayer : mPlayerInUse) {
                mediaPlayer.release();
            }

            mPlayerPool.clear();
            mPlayerInUse.clear();
        }

    }
}
