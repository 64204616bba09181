package com.jalvomex.vidmakeditor.trump.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.android.providers.media.FolderMediaProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectsAlbumTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File photoA, photoB, gif;

    @Before
    public void setUp() throws Exception {
        File folder = tmp.newFolder("Camera");
        photoA = png(new File(folder, "a.png"), 40, 30, 1000L);
        photoB = png(new File(folder, "b.png"), 30, 40, 2000L);
        gif = new File(folder, "c.gif");
        try (FileOutputStream os = new FileOutputStream(gif)) {
            // a 1x1 GIF89a
            os.write(new byte[]{0x47,0x49,0x46,0x38,0x39,0x61,1,0,1,0,(byte)0x80,0,0,0,0,0,(byte)0xff,(byte)0xff,(byte)0xff,
                    0x21,(byte)0xf9,4,0,0,0,0,0,0x2c,0,0,0,0,1,0,1,0,0,2,2,0x44,1,0,0x3b});
        }
        gif.setLastModified(3000L);
        FolderMediaProvider.setFolder(folder);
        Robolectric.setupContentProvider(FolderMediaProvider.class, "media");
    }

    static File png(File file, int w, int h, long time) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        file.setLastModified(time);
        return file;
    }

    @Test
    public void managerListsBucketsByFilterAndFindsByID() {
        Context context = RuntimeEnvironment.getApplication();
        AlbumManager manager = AlbumManager.sharedManager();
        manager.load(context);

        List<AlbumManager.AlbumBucketInfo> buckets = manager.getBucketList(AlbumManager.FILTER_ALL);
        assertEquals(2, buckets.size());
        assertEquals("Camera", buckets.get(1).mDisplayName);
        List<AlbumMediaItem> all = manager.getMediaList(buckets.get(0), AlbumManager.FILTER_ALL);
        assertEquals(3, all.size());
        assertEquals(gif.getAbsolutePath(), all.get(0).path);   // newest first
        assertEquals(2, manager.getMediaList(buckets.get(1), AlbumManager.FILTER_PHOTO).size());
        assertEquals(gif.getAbsolutePath(), manager.getFirstMediaItem(buckets.get(1), AlbumManager.FILTER_GIF).path);
        assertNull(manager.getFirstMediaItem(buckets.get(1), AlbumManager.FILTER_VIDEO));

        AlbumMediaItem b = all.get(1);
        assertEquals(photoB.getAbsolutePath(), AlbumManager.findMediaItemByID(context, b.id).path);
        assertNull(AlbumManager.findMediaItemByID(context, 9999));
    }
}
