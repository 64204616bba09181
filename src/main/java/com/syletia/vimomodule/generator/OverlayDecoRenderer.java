package com.syletia.vimomodule.generator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.jalvomex.swfinterface.SWFController;
import com.syletia.vimomodule.VMTextEngine.VMAttrText;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.Actor.ActorData;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimomodule.deco.Overlay.mosaic.FxMosaicData;
import com.syletia.vimomodule.deco.Overlay.pip.PIPGIFData;
import com.syletia.vimomodule.deco.Overlay.pip.PIPImageData;
import com.syletia.vimomodule.deco.Overlay.template.TemplateActorData;
import com.syletia.vimomodule.deco.Overlay.text.TextDecoData;
import com.syletia.vimomodule.deco.Overlay.transition.TransitionActorData;
import com.syletia.vimomodule.frame.ActionFrame;
import com.syletia.vimomodule.frame.ActionFrameOverlay;
import com.syletia.vimomodule.frame.FrameTransform;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws the overlay decos of a project at a time onto a canvas, as the player shows them: stickers,
 * labels, captions, templates and SWF transitions from their SWF movies, PIP images and GIFs, and
 * text. Each deco is placed by its action frame: centre at position (0..1 of the canvas, y down),
 * width a fraction of the canvas width, height from its aspect ratio, then rotation, mirror and
 * alpha, with the fade and scale of its in and out animations. Mosaics are left to the renderer.
 */
public class OverlayDecoRenderer {

    private static final int ANIMATION_FADE = 1;
    private static final int ANIMATION_SCALE = 2;

    /** Per-deco drawing surfaces, and the transition decos made for the current frames. */
    private static final Map<DecoData, Bitmap> sSurfaces = new HashMap<>();
    private static final List<DecoData> sTransitionDecos = new ArrayList<>();

    public static synchronized void renderOverlayDecoInProject(Project project, Canvas canvas, CMTime time) {
        List<DecoData> decos = new ArrayList<>(project.getOverlayDecoDataList());
        List<DecoData> transitions = project.getGraphicTransitionDecoList();
        sTransitionDecos.addAll(transitions);
        decos.addAll(transitions);

        for (DecoData deco : decos) {
            if (deco instanceof OverlayDecoData && deco.containsTime(time)) {
                renderOverlayDeco((OverlayDecoData) deco, canvas, time);
            }
        }
    }

    public static synchronized void renderOverlayDeco(OverlayDecoData deco, Canvas canvas, CMTime time) {
        if (deco instanceof FxMosaicData) return;

        float canvasWidth = canvas.getWidth();
        float canvasHeight = canvas.getHeight();
        if (deco instanceof TemplateActorData) {
            ((TemplateActorData) deco).updateActionFrame(canvasWidth / canvasHeight);
        } else if (deco instanceof TransitionActorData) {
            ((TransitionActorData) deco).updateActionFrame(canvasWidth / canvasHeight);
        }

        ActionFrame actionFrame = deco.genActionFrameProper(time);
        if (!(actionFrame instanceof ActionFrameOverlay)) return;
        FrameTransform transform = ((ActionFrameOverlay) actionFrame).mTransform;

        float width = transform.mWidth * canvasWidth;
        float aspect = deco.aspectRatio(time);
        float height = aspect > 0f ? width / aspect : width;
        if (width < 1f || height < 1f) return;

        float[] alphaScale = animation(deco, time);
        Bitmap content = content(deco, time, Math.round(width), Math.round(height));
        if (content == null) return;

        Matrix matrix = new Matrix();
        matrix.postScale(width / content.getWidth(), height / content.getHeight());
        matrix.postTranslate(-width / 2f, -height / 2f);
        matrix.postScale(deco.isYFlip() ? -alphaScale[1] : alphaScale[1], alphaScale[1]);
        matrix.postRotate(transform.mRotation);
        matrix.postTranslate(transform.mPosition.x * canvasWidth, transform.mPosition.y * canvasHeight);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setAlpha(Math.round(255f * Math.max(0f, Math.min(1f, transform.mAlpha * alphaScale[0]))));
        canvas.drawBitmap(content, matrix, paint);

        if (deco instanceof PIPGIFData) content.recycle();
    }

    /** Frees the surfaces and the SWF transition decos made while rendering. */
    public static synchronized void cleanRenderTempData() {
        for (Bitmap bitmap : sSurfaces.values()) bitmap.recycle();
        sSurfaces.clear();
        for (DecoData deco : sTransitionDecos) deco.release();
        sTransitionDecos.clear();
    }

    /** The deco's picture at time, about width x height pixels; null when it has none. */
    private static Bitmap content(OverlayDecoData deco, CMTime time, int width, int height) {
        if (deco instanceof ActorData) {
            SWFController swf = ((ActorData) deco).getSwfController();
            if (swf == null) return null;
            // An SWF frame clears its canvas, so each movie draws on its own surface.
            Bitmap surface = surface(deco, width, height);
            swf.gotoFrame(((ActorData) deco).swfFrame(time));
            swf.draw(new Canvas(surface), swf.getDrawMode());
            return surface;
        }
        if (deco instanceof PIPImageData) {
            return ((PIPImageData) deco).getBitmap();
        }
        if (deco instanceof PIPGIFData) {
            PIPGIFData gif = (PIPGIFData) deco;
            return gif.getFrameAtTime(gif.getGIFTime(time));
        }
        if (deco instanceof TextDecoData) {
            VMAttrText text = ((TextDecoData) deco).mAttrText;
            if (text == null) return null;
            VMAttrText.MeasureMetrics metrics = text.measureFitLayout(width);
            Bitmap bitmap = text.generateRawBitmap(metrics.mFontSize, null, 1f);
            if (bitmap == null) return null;
            Bitmap old = sSurfaces.put(deco, bitmap);
            if (old != null && old != bitmap) old.recycle();
            return bitmap;
        }
        return null;
    }

    private static Bitmap surface(DecoData deco, int width, int height) {
        Bitmap surface = sSurfaces.get(deco);
        if (surface == null || surface.getWidth() != width || surface.getHeight() != height) {
            if (surface != null) surface.recycle();
            surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            sSurfaces.put(deco, surface);
        }
        return surface;
    }

    /**
     * {alpha, scale} factors of the in and out animations: fade and scale grow over the default
     * animation duration after the start and shrink over it before the end.
     */
    private static float[] animation(DecoData deco, CMTime time) {
        float alpha = 1f, scale = 1f;
        float duration = deco.defaultAnimationDuration().getSeconds();
        if (duration <= 0f) return new float[]{alpha, scale};
        CMTimeRange range = deco.getTimeRange();
        float in = Math.min(1f, Math.max(0f, CMTime.Sub(time, range.start).getSeconds() / duration));
        float out = Math.min(1f, Math.max(0f, CMTime.Sub(range.getEnd(), time).getSeconds() / duration));
        if (deco.isStartAnimationType(ANIMATION_FADE)) alpha *= in;
        if (deco.isStartAnimationType(ANIMATION_SCALE)) scale *= in;
        if (deco.isEndAnimationType(ANIMATION_FADE)) alpha *= out;
        if (deco.isEndAnimationType(ANIMATION_SCALE)) scale *= out;
        return new float[]{alpha, scale};
    }
}
