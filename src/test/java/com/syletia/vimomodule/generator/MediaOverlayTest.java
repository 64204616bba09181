/*
 * Renders a project's overlay decos, a sticker and a text, onto a canvas subclass that records
 * where each bitmap would land instead of painting it. place puts each deco into its first action
 * frame as a position and width given as fractions of the frame. The records are compared with
 * those fractions scaled to a 320×180 canvas. The resource managers are set up before the project
 * is built, as the app does.
 */
package com.syletia.vimomodule.generator;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.DecoHelper;
import com.syletia.vimomodule.deco.Overlay.Actor.ActorData;
import com.syletia.vimomodule.deco.Overlay.text.TextDecoData;
import com.syletia.vimomodule.frame.ActionFrameOverlay;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.jalvomex.vidmakeditor.trump.manager.FontManager.FontManager;
import com.syletia.vimomodule.resourceManager.TransitionManager;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.util.CGPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaOverlayTest {

    /** Records where each picture lands: its centre and its width on the canvas. */
    static class RecordingCanvas extends Canvas {
        /**
         * Each entry holds the centre x, centre y, drawn width and paint alpha.
         */
        final List<float[]> placed = new ArrayList<>();

        RecordingCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        /**
         * Without a call to super nothing is painted, and only this drawBitmap overload is
         * recorded.
         */
        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            // These are three source points: the bitmap centre and the midpoints of its left and
            // right edges. After mapping, the distance between the two edge midpoints is the drawn
            // width, with scale and rotation included.
            float[] p = {w / 2, h / 2, 0, h / 2, w, h / 2};
            matrix.mapPoints(p);
            placed.add(new float[]{p[0], p[1], (float) Math.hypot(p[4] - p[2], p[5] - p[3]), paint.getAlpha()});
        }
    }

    /**
     * The 0–4 s range makes both decos visible at the 1 s render time.
     */
    static void place(DecoData deco, float x, float y, float width) {
        deco.setTimeRange(CMTimeRange.Make(CMTime.kCMTimeZero(), CMTime.NewWithSeconds(4f)));
        ActionFrameOverlay frame = (ActionFrameOverlay) deco.firstActionFrame();
        frame.mTransform.mPosition = CGPoint.CGPointMake(x, y);
        frame.mTransform.mWidth = width;
    }

    /** A sticker and a text deco on a project are drawn centred at their positions, at their widths. */
    @Test
    public void drawsAStickerAndATextAtTheirPositions() {
        Context context = RuntimeEnvironment.getApplication();
        VimoModuleInfo.context = context;                    // as the app's start and splash do
        DecoManagerFacade.setup();
        FontManager.shared().setup(context);
        TransitionManager.INSTANCE.setup(context);
        ColorManager2.INSTANCE.setup(context);

        Project project = Project.createNewWithType("great_video");
        // A 5 s blank clip gives the project a timeline long enough to hold the 1 s render time.
        VisualClip blank = new VisualClip(0, null, "blank");
        blank.setSourceTimeRange(CMTimeRange.Make(CMTime.kCMTimeZero(), CMTime.NewWithSeconds(5f)));
        project.addClip(blank);
        ActorData sticker = (ActorData) DecoHelper.INSTANCE.createDecoDataFromAsset(DecoManagerFacade.assetInfoForName("sticker_circle"));
        place(sticker, 0.25f, 0.5f, 0.2f);
        project.addDeco(sticker);
        TextDecoData text = new TextDecoData();
        text.mAttrText.setText("Hello");
        place(text, 0.75f, 0.25f, 0.3f);
        project.addDeco(text);

        // Expected values scale the fractions by 320 and 180: for example, width 0.2 × 320 = 64.
        RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        OverlayDecoRenderer.renderOverlayDecoInProject(project, canvas, CMTime.NewWithSeconds(1f));
        OverlayDecoRenderer.cleanRenderTempData();

        assertEquals(2, canvas.placed.size());
        // For the sticker, 0.25 × 320 = 80, 0.5 × 180 = 90 and 0.2 × 320 = 64. For the text, 0.75
        // × 320 = 240, 0.25 × 180 = 45 and 0.3 × 320 = 96. Alpha 255 is fully opaque, and every
        // value may be off by up to 1.
        float[][] expected = {{80, 90, 64, 255}, {240, 45, 96, 255}};
        for (int i = 0; i < 2; ++i) {
            for (int k = 0; k < 4; ++k) assertEquals("deco " + i + " value " + k, expected[i][k], canvas.placed.get(i)[k], 1.0f);
        }
    }
}
