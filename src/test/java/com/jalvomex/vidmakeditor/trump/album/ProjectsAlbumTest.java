/*
 * Tests the album picker against a temporary folder of known files. makeMediaFolder writes two
 * PNGs and a GIF, sets their modification times, points FolderMediaProvider at the folder and
 * registers it under the "media" authority for AlbumManager and AlbumController to read. The times
 * fix every list order: gif 3000, b 2000, a 1000, so newest-first lists put the gif at 0, b at 1
 * and a at 2, and the grid positions the tests tap rely on this. The tests cover AlbumManager's
 * bucket, filter and ID queries, multi-select with its empty Done, and bucket switching with
 * single select.
 */
package com.jalvomex.vidmakeditor.trump.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.FolderMediaProvider;
import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectsAlbumTest {
    /**
     * TemporaryFolder is created fresh and deleted for each test, so every test gets its own
     * Camera folder.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File photoA, photoB, gif;

    @Before
    public void setUp() throws Exception {
        File folder = tmp.newFolder("Camera");
        File[] media = makeMediaFolder(folder);
        photoA = media[0];
        photoB = media[1];
        gif = media[2];
    }

    /** Two PNG photos (a older than b) and a newer GIF, listed by the media store stand-in. */
    public static File[] makeMediaFolder(File folder) throws Exception {
        // The two photos have swapped sizes, 40x30 and 30x40, one landscape and one portrait.
        File photoA = png(new File(folder, "a.png"), 40, 30, 1000L);
        File photoB = png(new File(folder, "b.png"), 30, 40, 2000L);
        File gif = new File(folder, "c.gif");
        try (FileOutputStream os = new FileOutputStream(gif)) {
            // a 1x1 GIF89a
            os.write(new byte[]{0x47,0x49,0x46,0x38,0x39,0x61,1,0,1,0,(byte)0x80,0,0,0,0,0,(byte)0xff,(byte)0xff,(byte)0xff,
                    0x21,(byte)0xf9,4,0,0,0,0,0,0x2c,0,0,0,0,1,0,1,0,0,2,2,0x44,1,0,0x3b});
        }
        // The time is set only after the stream is closed, because writing the file would move it
        // again.
        gif.setLastModified(3000L);
        FolderMediaProvider.setFolder(folder);
        Robolectric.setupContentProvider(FolderMediaProvider.class, "media");
        return new File[]{photoA, photoB, gif};
    }

    static File png(File file, int w, int h, long time) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream os = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        file.setLastModified(time);
        return file;
    }

    @Test
    public void managerListsBucketsByFilterAndFindsByID() {
        Context context = RuntimeEnvironment.getApplication();
        AlbumManager manager = AlbumManager.sharedManager();
        // load reads the provider once. The bucket and media queries below work on what it read.
        manager.load(context);

        List<AlbumManager.AlbumBucketInfo> buckets = manager.getBucketList(AlbumManager.FILTER_ALL);
        // Two buckets are expected: index 0 lists all three files, as the next lines check, and
        // index 1 is the Camera folder.
        assertEquals(2, buckets.size());
        assertEquals("Camera", buckets.get(1).mDisplayName);
        List<AlbumMediaItem> all = manager.getMediaList(buckets.get(0), AlbumManager.FILTER_ALL);
        assertEquals(3, all.size());
        assertEquals(gif.getAbsolutePath(), all.get(0).path);   // newest first
        // The photo filter keeps a and b and drops the GIF.
        assertEquals(2, manager.getMediaList(buckets.get(1), AlbumManager.FILTER_PHOTO).size());
        assertEquals(gif.getAbsolutePath(), manager.getFirstMediaItem(buckets.get(1), AlbumManager.FILTER_GIF).path);
        // With no video in the folder, getFirstMediaItem answers null.
        assertNull(manager.getFirstMediaItem(buckets.get(1), AlbumManager.FILTER_VIDEO));

        AlbumMediaItem b = all.get(1);
        // all.get(1) is photo b under newest-first order. Looking its id up again must give the
        // same path, while an unknown id gives null.
        assertEquals(photoB.getAbsolutePath(), AlbumManager.findMediaItemByID(context, b.id).path);
        assertNull(AlbumManager.findMediaItemByID(context, 9999));
    }

    @Test
    public void albumReturnsPickedItemsInOrderAndRefusesEmptyDone() {
        List<AlbumMediaItem> result = new ArrayList<>();
        int[] cancels = {0};
        // With the second argument true the album collects several picks until Done, and the
        // delegate's callbacks are recorded in result and cancels.
        AlbumController album = new AlbumController(AlbumController.MENU_SPEC_ALL, true, false, new AlbumController.Delegate() {
            @Override public void onComplete(AlbumController c, List<AlbumMediaItem> items) { result.addAll(items); }
            @Override public void onCancel(AlbumController c) { cancels[0]++; }
        });
        HostActivity host = HostActivity.start(album);
        RecyclerView grid = album.getView().findViewById(R.id.recycler_media);
        assertEquals(3, grid.getAdapter().getItemCount());

        // Done with nothing picked must not call onComplete.
        album.getView().findViewById(R.id.btn_done).performClick();
        HostActivity.idle();
        assertTrue(result.isEmpty());

        tap(grid, 2);   // photo a (oldest)
        tap(grid, 1);   // photo b
        album.getView().findViewById(R.id.btn_done).performClick();
        HostActivity.idle();
        assertEquals(2, result.size());
        // Results follow tap order, not list order: a was tapped first although it sits below b in
        // the grid.
        assertEquals(photoA.getAbsolutePath(), result.get(0).path);
        assertEquals(photoB.getAbsolutePath(), result.get(1).path);

        // Back goes through the host's router to the album, which is expected to report onCancel
        // exactly once.
        host.onBackPressed();
        assertEquals(1, cancels[0]);
    }

    @Test
    public void photoAlbumSwitchesBucketsAndReportsTheFirstTap() throws Exception {
        // Other is a subfolder of Camera, and d, at 500 ms, is older than every other file.
        File other = tmp.newFolder("Camera", "Other");
        File photoD = png(new File(other, "d.png"), 10, 10, 500L);
        List<AlbumMediaItem> result = new ArrayList<>();
        AlbumController album = new AlbumController(AlbumController.MENU_SPEC_PHOTO, false, false, new AlbumController.Delegate() {
            @Override public void onComplete(AlbumController c, List<AlbumMediaItem> items) { result.addAll(items); }
            @Override public void onCancel(AlbumController c) { }
        });
        HostActivity host = HostActivity.start(album);
        RecyclerView grid = album.getView().findViewById(R.id.recycler_media);
        assertEquals(3, grid.getAdapter().getItemCount());    // photos only, no GIF

        album.getView().findViewById(R.id.container_album_title).performClick();
        HostActivity.idle();
        // Tapping the album title pushes the bucket list, which lands at backstack index 1 above
        // the album.
        AlbumSelectionController list = (AlbumSelectionController) host.router.getBackstack().get(1).controller();
        RecyclerView buckets = list.getView().findViewById(R.id.recycler_album_list);
        assertEquals(3, buckets.getAdapter().getItemCount());
        tap(buckets, 2);    // "Other"
        // Picking a bucket pops the list, and the grid is expected to show only d from Other.
        assertEquals(1, host.router.getBackstackSize());
        assertEquals(1, grid.getAdapter().getItemCount());

        tap(grid, 0);       // single select: the first tap is the answer
        assertEquals(1, result.size());
        assertEquals(photoD.getAbsolutePath(), result.get(0).path);
    }

    /**
     * The row must already be laid out at that position, or findViewHolderForAdapterPosition gives
     * null. idle then runs the work the click posted.
     */
    public static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        HostActivity.idle();
    }
}
