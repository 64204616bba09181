/*
 * Renders project frames for the generators. renderFrame first clears the overlay bitmap texture
 * and draws the overlay decos into it, then asks the composition to bring its video tracks to that
 * time. The composition answers through VMMediaComposition_onReadyVideoFrame, which builds the
 * render input from the clips shown at that time, attaches the overlay texture and renders. Each
 * visual clip becomes a video item tagged with its clip under kItemClip, which is how decoded
 * units are matched back to clips. release tears everything down, including OverlayDecoRenderer's
 * shared static state.
 */
package com.syletia.vimomodule.generator;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.view.Surface;

import com.syletia.vimomodule.VMMediaFramework.composition.VMMediaCompositionV2;
import com.syletia.vimomodule.VMMediaFramework.composition.items.VMMediaItem;
import com.syletia.vimomodule.VMMediaFramework.composition.items.VMVideoItem;
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLPlayUnitAudio;
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLPlayUnitVideo;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.renderer.VideoRendererGL;
import com.syletia.vimomodule.renderer.input_data.ClipRenderData;
import com.syletia.vimomodule.renderer.input_data.RenderHelper2;
import com.syletia.vimomodule.renderer.input_data.RenderInputData;
import com.syletia.vimomodule.renderer.textures.VMBitmapTexture2D;
import com.syletia.vimomodule.renderer.textures.VMSurfaceTexture;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimomodule.utils.VMMediaHelper;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.CGSize;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Renders the frames of a project for the generators: the visual clips decoded through a video
 * composition, and the overlay decos drawn by OverlayDecoRenderer into a bitmap texture, all
 * through the renderer onto its output surface (an encoder's) or, without one, offscreen.
 */
public class VLProjectFrameRenderer implements VMMediaCompositionV2.DataDelegate {
    /**
     * The user-data key linking each video item to its VisualClip; renderInput compares the stored
     * clip by identity.
     */
    public static final String kItemClip = "clip";

    private final Project mProject;
    private final VideoRendererGL mRenderer;
    private final VMMediaCompositionV2 mComposition;
    private final VMBitmapTexture2D mOverlay;
    private final ColorInfo mBackground;

    VLProjectFrameRenderer(Project project, CGSize size, Surface outSurface) {
        mProject = project;
        ColorInfo background = project.getProperties() != null ? project.getProperties().mBgColor : null;
        // Opaque black is used when the project has no properties or no background colour.
        mBackground = background != null ? background : new ColorInfo(0xFF000000);

        mRenderer = new VideoRendererGL(outSurface, size, VimoModuleConfig.MaxCodecCount, project.getAspectRatio());
        mOverlay = mRenderer.createBitmapTexture(size);

        mComposition = new VMMediaCompositionV2(mRenderer);
        mComposition.setDataDelegate(this);
        mComposition.setAssignPolicy(new VMMediaCompositionV2.AssignPolicyFirstAvailable());
        // One video track is added per codec slot, named "v0", "v1" and so on;
        // AssignPolicyFirstAvailable chooses the track an item goes to.
        for (int i = 0; i < VimoModuleConfig.MaxCodecCount; ++i) {
            mComposition.addMediaTrack(VMMediaItem.TypeDef.VIDEO_ITEM, "v" + i);
        }
        List<VMMediaItem> items = new ArrayList<>();
        for (VisualClip clip : project.getVisualClipList()) {
            VMVideoItem item = VMMediaHelper.createVideoItemFromVisualClip(clip, size);
            // A clip that yields no video item is skipped, so no unit ever matches it and
            // renderInput adds nothing for it.
            if (item != null) {
                item.putUserData(kItemClip, clip);
                items.add(item);
            }
        }
        // The whole item list is added inside one begin/commit update.
        mComposition.beginUpdate();
        mComposition.addMediaItemList(items);
        mComposition.commitUpdate();
    }

    VideoRendererGL getRenderer() {
        return mRenderer;
    }

    /** Renders the frame at time; it stays on the output until the next one. */
    void renderFrame(CMTime time) {
        Canvas canvas = mOverlay != null ? mOverlay.getCanvas() : null;
        if (canvas != null) {
            // Each frame clears the overlay to transparent so decos from the previous time do not
            // linger.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            OverlayDecoRenderer.renderOverlayDecoInProject(mProject, canvas, time);
        }
        // The overlay is drawn before the video update so it is already filled when the
        // ready-frame callback attaches it.
        mComposition.updateVideoToTime(time);
    }

    void release() {
        mComposition.release();
        // The overlay texture is freed through the renderer that created it, before that renderer
        // is destroyed.
        mRenderer.releaseTexture(mOverlay);
        mRenderer.destroy(null);
        // OverlayDecoRenderer's surfaces and transition decos are static, so this clears them for
        // every user in the process.
        OverlayDecoRenderer.cleanRenderTempData();
    }

    @Override
    public void VMMediaComposition_onReadyVideoFrame(VMMediaCompositionV2 composition, CMTime time, List<VLPlayUnitVideo> units) {
        RenderInputData input = renderInput(mProject, time, units, mBackground);
        if (mOverlay != null) input.setOverlayTextures(Collections.singletonList(mOverlay));
        mRenderer.render(input);
    }

    /** The render input of the project's frame at a time: its clips' units (items tagged with kItemClip), filters and mosaics. */
    public static RenderInputData renderInput(Project project, CMTime time, List<VLPlayUnitVideo> units, ColorInfo background) {
        RenderInputData input = new RenderInputData();
        input.setTime(time);
        // The capacity of 2 is only a starting size; the list grows if more clips are shown at
        // once.
        List<ClipRenderData> clips = new ArrayList<>(2);
        for (VisualClip clip : project.findClipAtDisplayTime(time)) {
            for (VLPlayUnitVideo unit : units) {
                VMSurfaceTexture texture = unit.getSurfaceTexture();
                // A unit is used only if it has a texture and its item is tagged with this very
                // clip. With clips A and B shown and units listed as B then A, the output still
                // lists A before B, because it follows the order from findClipAtDisplayTime.
                if (texture == null || unit.getMediaItem() == null || unit.getMediaItem().getUserData(kItemClip) != clip) continue;
                // The background colour is worked out per clip at this time, with the project
                // colour as the base.
                clips.add(new ClipRenderData(texture,
                        RenderHelper2.INSTANCE.setupTextureDrawInfo(clip, texture, RenderHelper2.INSTANCE.getBGColor(time, clip, background)),
                        RenderHelper2.INSTANCE.setupTransitionApplyInfo(time, clip)));
            }
        }
        input.setClipList(clips);
        input.setFxList(RenderHelper2.INSTANCE.genFxApplyInfo(time, project.getFilterDecoDataList()));
        input.setFxMosaicList(RenderHelper2.INSTANCE.genFxMosaicApplyInfo(time, project.getMosaicDataList(time), project.getAspectRatio()));
        return input;
    }

    /**
     * Audio data from the composition is ignored; only video frames are rendered here.
     */
    @Override
    public void VMMediaComposition_onReadyAudioData(VMMediaCompositionV2 composition, CMTime time, VLPlayUnitAudio unit, ByteBuffer pcm, long ptsUs) {
    }
}
