/*
 * Sets up a VideoRendererGL and takes the one surface texture it offers. It describes a single
 * photo clip with a size, an offset and a gradient background, and wraps the texture, draw info
 * and transition info at 1 s into RenderInputData. It checks the render plan's programs, input
 * texture, output target and the MVP matrix of the clip element. The plan is then run through a
 * VMRenderUnitBase and the renderer, which passes if nothing throws, before the renderer is
 * destroyed.
 */
package com.syletia.vimomodule.renderer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.Matrix;

import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.renderer.input_data.ClipRenderData;
import com.syletia.vimomodule.renderer.input_data.RenderHelper2;
import com.syletia.vimomodule.renderer.input_data.RenderInputData;
import com.syletia.vimomodule.renderer.renderUnits.VLRenderElement;
import com.syletia.vimomodule.renderer.renderUnits.VMRenderUnitBase;
import com.syletia.vimomodule.renderer.shaders.VLGLProgram0InGradient;
import com.syletia.vimomodule.renderer.textures.VMSurfaceTexture;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.resourceManager.TransitionManager;
import com.syletia.vimomodule.utils.BGInfo;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.util.CGPoint;
import com.syletia.vimoutil.util.CGRect;
import com.syletia.vimoutil.util.CGSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaRenderTest {

    /**
     * A clip half the frame's size, moved a quarter frame right, on a gradient background: the
     * plan fills the frame, draws the background and the clip into its layer, the layer through its
     * transition unit, then the frame onto the output; the clip's corner lands at the frame's
     * right edge, half way up. The plan runs through a render unit (GL is inert here).
     */
    @Test
    public void plansAClipFrame() {
        VimoModuleInfo.context = RuntimeEnvironment.getApplication();     // as the app's start does
        TransitionManager.INSTANCE.setup(VimoModuleInfo.context);
        ColorManager2.INSTANCE.setup(VimoModuleInfo.context);
        float aspect = 16f / 9f;
        VideoRendererGL renderer = new VideoRendererGL(null, CGSize.CGSizeMake(640, 360), 1, aspect);
        VMSurfaceTexture texture = renderer.pollSurfaceTexture();
        // With this renderer setup, a second poll is expected to yield no texture.
        assertNull(renderer.pollSurfaceTexture());

        VisualClip clip = new VisualClip(0, null, "blank");
        clip.mType = "photo";
        // Sizes are in units where the frame is aspect wide and 1 high, so the rect is half the
        // frame in each direction. The translate moves the clip a quarter of the frame width to
        // the right.
        clip.setRect(CGRect.New(0, 0, aspect / 2, 0.5f));
        clip.setTranslate(CGPoint.CGPointMake(aspect / 4, 0));
        // A gradient background is what makes plan element 1 use the gradient program.
        clip.mBgInfo = new BGInfo(ColorManager2.INSTANCE.getGradientValueAt(0));
        clip.mDisplayTimeRange = CMTimeRange.Make(CMTime.kCMTimeZero(), CMTime.NewWithSeconds(5f));

        RenderInputData input = new RenderInputData();
        // 1 s falls inside the clip's 0–5 s display range.
        CMTime t = CMTime.NewWithSeconds(1f);
        input.setClipList(Collections.singletonList(new ClipRenderData(texture,
                RenderHelper2.INSTANCE.setupTextureDrawInfo(clip, texture, ColorInfo.Companion.BLACK()),
                RenderHelper2.INSTANCE.setupTransitionApplyInfo(t, clip))));

        List<VLRenderElement> plan = renderer.buildRenderPlan(input);
        assertEquals(5, plan.size());
        assertTrue(plan.get(1).getProgram() instanceof VLGLProgram0InGradient);
        assertSame(texture, ((com.syletia.vimomodule.renderer.shaders.VLGLParams1In) plan.get(2).getParams()).getInputTexture());
        // The last element has no output texture. It is the draw onto the output.
        assertNull(plan.get(4).getOutTex());

        float[] corner = new float[4];
        // The model corner (1, 1) is mapped through the clip element's MVP matrix into normalized
        // device coordinates.
        Matrix.multiplyMV(corner, 0, plan.get(2).getParams().getMMVPMatrix(), 0, new float[]{1, 1, 0, 1}, 0);
        // A half-width clip spans x from −0.5 to 0.5. A quarter-frame shift adds 0.5, since the
        // frame is 2 wide, giving x = 1. Half height puts the top at y = 0.5.
        assertArrayEquals(new float[]{1f, 0.5f}, new float[]{corner[0], corner[1]}, 1e-5f);

        // The plan is executed through a standalone unit, and then the renderer renders the same
        // input itself.
        VMRenderUnitBase unit = new VMRenderUnitBase();
        unit.addRenderCommandList(plan);
        unit.render();
        renderer.render(input);
        renderer.destroy(null);
    }
}
