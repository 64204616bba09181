package com.syletia.vimomodule.generator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.CGSize;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes a project as a looping GIF without sound: one frame every GIF_DEFAULT_FRAME_DELAY ms of
 * the project's duration, at the output size, rendered like the video and read back from the
 * renderer, then encoded by gifencoder.
 */
public class VLGIFGenerator extends VLGeneratorBase {
    private final Project mProject;
    private final CGSize mOutputSize;
    private VLProjectFrameRenderer mFrameRenderer;

    public VLGIFGenerator(Project project, CGSize outputSize, String outputPath) {
        super(outputPath);
        mProject = project;
        mOutputSize = outputSize.copy();
    }

    /** Frames that cover the duration, the last one maybe shown shorter than the others. */
    static int frameCount(CMTime duration, int frameDelayMs) {
        long durationNs = CMTime.CMTimeConvertScale(duration, VimoModuleConfig.TIME_SCALE_NANO, CMTime.kCMTimeRoundingMethod_Default).value;
        long delayNs = frameDelayMs * (VimoModuleConfig.TIME_SCALE_NANO / VimoModuleConfig.TIME_SCALE_MILLIS);
        return (int) Math.max(1, (durationNs + delayNs - 1) / delayNs);
    }

    @Override
    protected void generate() throws Exception {
        int width = (int) mOutputSize.width;
        int height = (int) mOutputSize.height;
        int delayMs = VimoModuleConfig.GIF_DEFAULT_FRAME_DELAY;
        int count = frameCount(mProject.getDuration(), delayMs);
        int[] pixels = new int[width * height];
        // Each rendered frame is drawn onto this one bitmap, whose pixels are then read.
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        ImageOptions options = new ImageOptions().setDelay(delayMs, TimeUnit.MILLISECONDS);

        mFrameRenderer = new VLProjectFrameRenderer(mProject, mOutputSize, null);
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(mOutputPath))) {
            GifEncoder encoder = new GifEncoder(out, width, height, 0);
            for (int i = 0; i < count; ++i) {
                if (isCancelRequested()) return;
                mFrameRenderer.renderFrame(CMTime.New((long) i * delayMs, VimoModuleConfig.TIME_SCALE_MILLIS));
                Bitmap rendered = mFrameRenderer.getRenderer().readPixels();
                frame.eraseColor(Color.TRANSPARENT);
                canvas.drawBitmap(rendered, 0, 0, null);
                rendered.recycle();
                frame.getPixels(pixels, 0, width, 0, 0, width, height);
                encoder.addImage(pixels, width, options);
                reportProgress((float) (i + 1) / count);
            }
            encoder.finishEncoding();
        } finally {
            frame.recycle();
        }
    }

    @Override
    protected void releaseResources() {
        if (mFrameRenderer != null) {
            mFrameRenderer.release();
            mFrameRenderer = null;
        }
    }
}
