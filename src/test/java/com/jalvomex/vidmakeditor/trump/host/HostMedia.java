package com.jalvomex.vidmakeditor.trump.host;

import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/**
 * The host's part of the device's media framework. Robolectric's MediaExtractor, MediaMetadataRetriever
 * and MediaPlayer answer only for the data sources described to them; these shadows, given to a test
 * with {@code @Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Player.class})},
 * describe a file when the app first sets it as a data source by its path: the MP4 or WAV is read by
 * {@link MediaFile}, and the three shadows learn its tracks (formats and samples), its metadata and
 * its length. Files the host cannot read stay unknown, as before. Video frames are not decoded.
 */
public final class HostMedia {
    private HostMedia() {
    }

    /** Describes the file at path to the three shadows; false when the host cannot read it. */
    public static synchronized boolean describe(String path) {
        MediaFile m = null;
        try {
            if (new File(path).isFile()) m = MediaFile.read(new File(path));
        } catch (IOException | RuntimeException e) {
            System.out.println(">>> host media: cannot read " + path + ": " + e);
        }
        if (m == null) return false;
        DataSource source = DataSource.toDataSource(path);
        for (int i = 0; i < m.formats.size(); i++) ShadowMediaExtractor.addTrack(source, m.formats.get(i), m.samples.get(i));
        String ms = String.valueOf(m.durationUs / 1000);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, m.mime);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, ms);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS, String.valueOf(m.formats.size()));
        if (m.hasAudio) ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        if (m.hasVideo) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(m.width));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(m.height));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(m.rotation));
        }
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) (m.durationUs / 1000), 0));
        System.out.println(">>> host media " + path + ": " + m);
        return true;
    }

    @Implements(MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            super.setDataSource(path);
            if (getTrackCount() == 0 && describe(path)) super.setDataSource(path);
        }
    }

    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            super.setDataSource(path);
            if (extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE) == null) describe(path);
        }
    }

    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void setDataSource(String path) throws IOException {
            if (getMediaInfo(DataSource.toDataSource(path)) == null) describe(path);
            super.setDataSource(path);
        }
    }
}
