/*
 * Loads named SWF assets through DecoManagerFacade and AssetCacheManager into SWFController, steps
 * through frames, draws them into a Robolectric canvas and asserts on the paints and paths that
 * ShadowCanvas recorded. The sticker test covers frame count, size, wrapping under repeat and a
 * colour override. The second test covers per-frame alpha from colour transforms and a layer that
 * adds no drawn colour.
 */
package com.jalvomex.swfinterface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.flagstone.transform.Movie;
import com.flagstone.transform.datatype.Color;
import com.flagstone.transform.renderer.ColorOverride;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.resourceManager.AssetCacheManager;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** The shipped SWF decos played and drawn by SWFController and its actors. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    /**
     * Runs before every test, so each test starts from a freshly set up facade.
     */
    @Before
    public void setUp() {
        VimoModuleInfo.context = RuntimeEnvironment.getApplication();
        DecoManagerFacade.setup();
    }

    private static SWFController controller(String assetName) {
        // The name resolves to asset info, then to a file path, and the path resolves to the Movie
        // held by AssetCacheManager.
        String path = DecoManagerFacade.getAssetFilePath(DecoManagerFacade.assetInfoForName(assetName));
        Movie movie = AssetCacheManager.INSTANCE.getMovieForAssetPath(path);
        return SWFController.build(movie, null);
    }

    /** The fill and line colours drawn for the current frame, in drawing order. */
    private static List<Integer> drawnColors(SWFController c) {
        // The bitmap matches the frame size. ShadowCanvas keeps one paint per drawn path, so the
        // list has one entry per path, in draw order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(c.getFrameWidth(), c.getFrameHeight(), Bitmap.Config.ARGB_8888));
        c.draw(canvas, SWFController.ASPECT_FIT);
        ShadowCanvas shadow = shadowOf(canvas);
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < shadow.getPathPaintHistoryCount(); i++)
            colors.add(shadow.getDrawnPathPaint(i).getColor());
        return colors;
    }

    @Test
    public void stickerStepsThroughItsFramesAndDrawsItsShape() {
        SWFController c = controller("sticker_circle").withRepeat(true);
        assertEquals(12, c.getFrameCount());
        assertEquals(200, c.getFrameWidth());

        // One step from a new controller lands on frame 1, where depth 1 is the only entry in the
        // display list.
        c.gotoNextFrame();
        assertEquals(1, c.getCurrentFrameNo());
        assertEquals(new TreeSet<>(Arrays.asList(1)), new TreeSet<>(c.mDisplayList.keySet()));
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        c.draw(canvas, SWFController.ASPECT_FIT);
        Paint paint = shadowOf(canvas).getDrawnPathPaint(0);
        assertEquals(0xFFFF5722, paint.getColor());
        assertEquals(Paint.Style.FILL, paint.getStyle());
        RectF bounds = new RectF();
        shadowOf(canvas).getDrawnPath(0).computeBounds(bounds, true);
        assertEquals(new RectF(-1600, -1600, 1600, 1600), bounds);   // radius 80 px in twips

        // Eleven more steps reach the last frame, 12; the next step wraps back to 1 because
        // withRepeat(true) was set.
        for (int frame = 2; frame <= 12; frame++)
            c.gotoNextFrame();
        assertEquals(12, c.getCurrentFrameNo());
        assertEquals(1, c.mDisplayList.size());
        c.gotoNextFrame();
        assertEquals(1, c.getCurrentFrameNo());

        // a tint replaces every colour of a single-colour sticker
        final Color tint = new Color(0, 128, 255, 255);
        // The override ignores the colour it is given and hands the tint to super for every
        // colour.
        c.setColorOverride(new ColorOverride() {
            @Override
            public Color replacedColor(Color color) {
                return super.replacedColor(tint);
            }
        });
        // There is one path, so one colour: the tint (0, 128, 255, 255) reads as ARGB 0xFF0080FF.
        assertEquals(Arrays.asList(0xFF0080FF), drawnColors(c));
    }

    @Test
    public void colourTransformsAndClippingLayers() {
        // the label fades in: half alpha on frame 1 for its fill and its outline, opaque from frame 7
        SWFController label = controller("label_box");
        label.gotoFrame(1);
        // Alpha byte 0x80 is 128 of 255; the fill and the outline both carry it, while their RGB
        // stays the same.
        assertEquals(Arrays.asList(0x802196F3, 0x80FFFFFF), drawnColors(label));
        label.gotoFrame(7);
        assertEquals(Arrays.asList(0xFF2196F3, 0xFFFFFFFF), drawnColors(label));
        label.gotoFrame(3);   // backwards replays from the start
        // Frame 3 expects alpha 0xB2 (178), between the half alpha of frame 1 and the opaque 255
        // of frame 7.
        assertEquals(Arrays.asList(0xB22196F3, 0xB2FFFFFF), drawnColors(label));

        // the wipe's mask layer clips the panel under it and draws nothing itself
        SWFController wipe = controller("transition_swf_wipe");
        wipe.gotoFrame(18);
        assertEquals(new TreeSet<>(Arrays.asList(1, 2)), new TreeSet<>(wipe.mDisplayList.keySet()));
        // Two depths sit on the display list, yet only one colour is drawn, so only one of the two
        // layers paints.
        assertEquals(Arrays.asList(0xFF3F51B5), drawnColors(wipe));
    }
}
