/*
 * Renders composition frames on one dedicated thread that owns the EGL context, so every GL call
 * goes through runOnGL, which blocks the caller until that thread has finished the work.
 * Construction sets up EGL, the pool of surface textures and the alpha and solid-fill programs.
 * The other programs and the six work textures are built lazily while a frame is planned. The pool
 * lists are also read and changed from caller threads, so they are guarded by the mPool lock. A
 * frame is render(), optionally setPresentationTime(), then swap(); resize() drops the work
 * textures, and destroy() releases everything and stops the thread, after which runOnGL returns
 * null.
 */
package com.syletia.vimomodule.renderer

import android.graphics.Bitmap
import android.graphics.Matrix
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.util.Log
import android.view.Surface
import com.syletia.vimomodule.base_definitions.CommonEffectDefs
import com.syletia.vimomodule.clip.transition.TransitionUnitApplication
import com.syletia.vimomodule.deco.Overlay.mosaic.FxMosaicData
import com.syletia.vimomodule.frame.FrameAdjust
import com.syletia.vimomodule.renderer.input_data.ClipRenderData
import com.syletia.vimomodule.renderer.input_data.FxAdjustApplyInfo
import com.syletia.vimomodule.renderer.input_data.FxFilterApplyInfo
import com.syletia.vimomodule.renderer.input_data.FxMosaicApplyInfo
import com.syletia.vimomodule.renderer.input_data.RenderInputData
import com.syletia.vimomodule.renderer.input_data.TextureApplyOption
import com.syletia.vimomodule.renderer.renderUnits.VLRenderElement
import com.syletia.vimomodule.renderer.renderUnits.VMRenderOption
import com.syletia.vimomodule.renderer.renderUnits.VMRenderUnitBase
import com.syletia.vimomodule.renderer.shaders.FilterCodeGenerator
import com.syletia.vimomodule.renderer.shaders.VLGLParams0InGradient
import com.syletia.vimomodule.renderer.shaders.VLGLParams0InSolidColor
import com.syletia.vimomodule.renderer.shaders.VLGLParams1In
import com.syletia.vimomodule.renderer.shaders.VLGLParams1InAdjust
import com.syletia.vimomodule.renderer.shaders.VLGLParams1InAlpha
import com.syletia.vimomodule.renderer.shaders.VLGLParams1InDirBlur
import com.syletia.vimomodule.renderer.shaders.VLGLParams1InFilter
import com.syletia.vimomodule.renderer.shaders.VLGLParams1InMotionBlur
import com.syletia.vimomodule.renderer.shaders.VLGLParams1InPixellate
import com.syletia.vimomodule.renderer.shaders.VLGLParamsBase
import com.syletia.vimomodule.renderer.shaders.VLGLProgram0InGradient
import com.syletia.vimomodule.renderer.shaders.VLGLProgram0InSolidFill
import com.syletia.vimomodule.renderer.shaders.VLGLProgram1InAdjust
import com.syletia.vimomodule.renderer.shaders.VLGLProgram1InAlpha
import com.syletia.vimomodule.renderer.shaders.VLGLProgram1InDirBlur
import com.syletia.vimomodule.renderer.shaders.VLGLProgram1InFilter
import com.syletia.vimomodule.renderer.shaders.VLGLProgram1InMotionBlur
import com.syletia.vimomodule.renderer.shaders.VLGLProgram1InPixellate
import com.syletia.vimomodule.renderer.shaders.VLGLProgramBase
import com.syletia.vimomodule.renderer.textures.VMBaseTexture
import com.syletia.vimomodule.renderer.textures.VMBitmapTexture2D
import com.syletia.vimomodule.renderer.textures.VMSurfaceTexture
import com.syletia.vimomodule.renderer.textures.VMTexture2D
import com.syletia.vimomodule.utils.ColorInfo
import com.syletia.vimoutil.util.CGSize
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Renders the frames of a composition with GLES 2 on its own thread and EGL context, into
 * outSurface (a view's surface, or an encoder's input surface) or, without one, an offscreen
 * buffer. It owns a pool of surface textures that the video play units decode into.
 *
 * Per frame, render() turns the RenderInputData into a render plan (a list of render elements:
 * program, parameters, target texture) and runs it through a VMRenderUnitBase: the background
 * colour; per clip its background (fill, gradient or blur), the clip with crop, flip, rotation and
 * position, its filter and adjust, drawn through its transition units; then the global filters
 * and adjusts, the mosaics and the overlay textures; last the frame onto the output surface.
 * When EGL cannot be set up the renderer still hands out its textures and takes render calls.
 */
class VideoRendererGL(outSurface: Surface?, renderSize: CGSize, surfaceTextureCount: Int, aspectRatio: Float) {

    /**
     * When null, setupEGL creates a pbuffer surface of renderSize instead of a window surface.
     */
    private val mOutSurface = outSurface
    /**
     * Changed only here and in resize, on the GL thread; it sizes the work textures, the pbuffer,
     * the blur and pixellate steps and readPixels.
     */
    var renderSize: CGSize = renderSize.copy()
        private set
    /**
     * Width over height of the frame, the x extent of the project space where the frame height is
     * 1; resize recomputes it, e.g. 1920x1080 gives 1.778.
     */
    var aspectRatio: Float = aspectRatio
        private set

    /**
     * A single thread, so the EGL context made current in setupEGL stays current for every later
     * GL call.
     */
    private val mExecutor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "VideoRendererGL") }

    private var mEGLDisplay: EGLDisplay? = null
    private var mEGLContext: EGLContext? = null
    private var mEGLSurface: EGLSurface? = null
    /**
     * When false, swap returns false and presentation times are skipped, but textures and programs
     * are still created and frames are still planned.
     */
    var isEGLReady = false
        private set

    /**
     * Every texture this renderer created; reclaimSurfaceTexture checks against it. mPool holds
     * the ones not handed out.
     */
    private val mSurfaceTextures = ArrayList<VMSurfaceTexture>()
    private val mPool = ArrayList<VMSurfaceTexture>()

    /**
     * Runs each frame's plan; cleared by destroy, after which render draws nothing.
     */
    private var mRenderUnit: VMRenderUnitBase? = null
    private var mAlphaOES: VLGLProgram1InAlpha? = null
    private var mAlpha2D: VLGLProgram1InAlpha? = null
    private var mSolidFill: VLGLProgram0InSolidFill? = null
    /**
     * One gradient program per gradient type, added by fill on first use.
     */
    private val mGradients = HashMap<String, VLGLProgram0InGradient>()
    /**
     * Values are nullable because filterProgram stores whatever the generator gives, including
     * null for an unknown name.
     */
    private val mFilters = HashMap<String, VLGLProgram1InFilter?>()
    /**
     * These four are built on first use by the accessors near the end of the class.
     */
    private var mAdjust: VLGLProgram1InAdjust? = null
    private var mDirBlur: VLGLProgram1InDirBlur? = null
    private var mMotionBlur: VLGLProgram1InMotionBlur? = null
    private var mPixellate: VLGLProgram1InPixellate? = null

    /** Work textures at render size: clip layer, clip image, two temporaries, two frames. */
    private var mWorkTextures: Array<VMTexture2D>? = null

    /**
     * runOnGL waits, so the constructor returns only after EGL, the pool and the base programs
     * exist; if setupEGL fails, they are still created.
     */
    init {
        runOnGL {
            isEGLReady = setupEGL()
            // surfaceTextureCount is the pool size; with 0, pollSurfaceTexture always returns
            // null.
            for (i in 0 until surfaceTextureCount) {
                mSurfaceTextures.add(VMSurfaceTexture(this.renderSize))
            }
            mPool.addAll(mSurfaceTextures)
            mRenderUnit = VMRenderUnitBase()
            // One alpha program samples the decoders' external OES textures, the other the 2D work
            // and overlay textures.
            mAlphaOES = VLGLProgram1InAlpha.createProgramTexOES()
            mAlpha2D = VLGLProgram1InAlpha.createProgramTex2D()
            mSolidFill = VLGLProgram0InSolidFill.createProgram()
        }
    }

    /** Takes a texture from the pool, or null when all are in use. */
    fun pollSurfaceTexture(): VMSurfaceTexture? {
        // Takes from the front while reclaim adds to the back, so freed textures are handed out
        // again in turn.
        synchronized(mPool) {
            return if (mPool.isEmpty()) null else mPool.removeAt(0)
        }
    }

    fun reclaimSurfaceTexture(texture: VMSurfaceTexture?) {
        if (texture == null) return
        synchronized(mPool) {
            // Ignores textures made elsewhere and ones already in the pool, so a double reclaim
            // cannot list one texture twice.
            if (mSurfaceTextures.contains(texture) && !mPool.contains(texture)) mPool.add(texture)
        }
    }

    /** Renders one frame onto the output surface; swap() then shows (or encodes) it. */
    fun render(input: RenderInputData) {
        runOnGL {
            // Latches the newest decoded image of each texture before the plan samples it; this
            // needs the current context, so it runs on the GL thread.
            for (clip in input.clipList) clip.texture.updateTexImage()
            for (overlay in input.overlayTextures) overlay.updateTexImage()
            // Null after destroy, so a late render call does nothing.
            val unit = mRenderUnit ?: return@runOnGL
            unit.addRenderCommandList(buildRenderPlan(input))
            unit.render()
            unit.reset()
        }
    }

    /** The presentation time of the next swapped frame, for an encoder surface. */
    fun setPresentationTime(nanoseconds: Long) {
        runOnGL {
            // Applies to the next eglSwapBuffers on this surface.
            if (isEGLReady) EGLExt.eglPresentationTimeANDROID(mEGLDisplay, mEGLSurface, nanoseconds)
        }
    }

    fun swap(): Boolean {
        // False when EGL is not ready, when the swap fails, or after destroy, where runOnGL gives
        // null.
        return runOnGL { isEGLReady && EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface) } ?: false
    }

    /** The last rendered frame, read back from the output, top row first. */
    fun readPixels(): Bitmap {
        val w = renderSize.width.toInt()
        val h = renderSize.height.toInt()
        // Four bytes per RGBA pixel, e.g. 1920x1080 needs 8,294,400 bytes; allocated on the caller
        // thread and filled on the GL thread.
        val buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder())
        // GL reads rows from the bottom of the framebuffer upward, so the first row in the buffer
        // is the bottom of the picture.
        runOnGL { GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer) }
        buffer.rewind()
        // ARGB_8888 pixels are stored as R, G, B, A bytes, the order glReadPixels writes with
        // GL_RGBA.
        val bottomUp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bottomUp.copyPixelsFromBuffer(buffer)
        val flip = Matrix()
        // A y scale of -1 mirrors the rows; createBitmap moves the result back into its own
        // bounds.
        flip.postScale(1f, -1f)
        val out = Bitmap.createBitmap(bottomUp, 0, 0, w, h, flip, false)
        // Recycles the upside-down copy only when createBitmap returned a different bitmap.
        if (out != bottomUp) bottomUp.recycle()
        return out
    }

    /** New output size; the work textures follow on the next frame. */
    fun resize(newSize: CGSize) {
        // On the GL thread so the size cannot change while a frame is being planned.
        runOnGL {
            renderSize = newSize.copy()
            aspectRatio = newSize.width / newSize.height
            // workTextures() makes six new textures at the new size on the next plan.
            mWorkTextures?.forEach { it.release() }
            mWorkTextures = null
        }
    }

    /** Releases every GL and EGL object on the GL thread, then stops it and runs onDone. */
    fun destroy(onDone: Runnable?) {
        runOnGL {
            // Lazily built programs that were never used are still null and are skipped by the
            // safe call.
            val programs = listOf<VLGLProgramBase?>(mAlphaOES, mAlpha2D, mSolidFill, mAdjust, mDirBlur, mMotionBlur, mPixellate) +
                    mGradients.values + mFilters.values
            programs.forEach { it?.release() }
            mGradients.clear()
            mFilters.clear()
            mWorkTextures?.forEach { it.release() }
            mWorkTextures = null
            mSurfaceTextures.forEach { it.release() }
            // Cleared under the pool lock, so a concurrent poll sees an empty pool.
            synchronized(mPool) {
                mSurfaceTextures.clear()
                mPool.clear()
            }
            mRenderUnit?.release()
            mRenderUnit = null
            // Last, because the GL objects above must be deleted while the context is still
            // current.
            releaseEGL()
        }
        // runOnGL has already waited for the release work, so nothing is queued behind it; onDone
        // runs on the caller's thread.
        mExecutor.shutdown()
        onDone?.run()
    }

    /** A bitmap texture made in this renderer's context, for overlays drawn on its canvas. */
    fun createBitmapTexture(size: CGSize): VMBitmapTexture2D? = runOnGL { VMBitmapTexture2D(size) }

    /** Releases a texture made by createBitmapTexture, in this renderer's context. */
    fun releaseTexture(texture: VMTexture2D?) {
        // On the GL thread, since deleting a texture needs the context that made it.
        if (texture != null) runOnGL { texture.release() }
    }

    // MARK: - The render plan

    /**
     * The elements that draw one frame, in order. Pure planning: it reads the input and the work
     * textures, and issues no draw call.
     */
    fun buildRenderPlan(input: RenderInputData): List<VLRenderElement> {
        val plan = ArrayList<VLRenderElement>()
        // Creates the work textures on the first call after construction or resize.
        val tex = workTextures()
        val layer = tex[0]
        val clipImage = tex[1]
        // frame and nextFrame take turns: each global effect reads frame, writes nextFrame, then
        // the two swap, so frame always holds the latest result. With two filters, tex[4]→tex[5],
        // swap, tex[5]→tex[4], and frame is tex[4] again.
        var frame = tex[4]
        var nextFrame = tex[5]

        // Only the first clip's option gives the global background; with no clips or a non-ARGB
        // colour the frame starts black.
        val bg = input.clipList.firstOrNull()?.applyOption?.globalBg
        plan.add(fill(frame, if (bg != null && bg.isARGB()) bg else ColorInfo.BLACK()))

        for (clip in input.clipList) {
            // Each clip is drawn into layer and reaches frame only through its transition units; a
            // clip with no units adds nothing to the frame.
            addClipLayer(plan, clip, layer, clipImage)
            for (unit in clip.transitionOption.units) addTransitionUnit(plan, unit, layer, frame)
        }

        for (fx in input.fxList) {
            // Unknown effect types and filters with no program give null and are skipped without a
            // swap.
            val params = when (fx) {
                is FxFilterApplyInfo -> filterElement(frame, fx.filterName, fx.filterStrength, nextFrame)
                is FxAdjustApplyInfo -> adjustElement(frame, fx.adjustData, nextFrame)
                else -> null
            } ?: continue
            plan.add(params)
            // Swaps the two textures: nextFrame is read first, then the also block stores the old
            // frame in it.
            frame = nextFrame.also { nextFrame = frame }
        }

        for (mosaic in input.fxMosaicList) {
            // The whole frame is copied to nextFrame first, so pixels outside the mosaic path keep
            // the picture; addMosaic then redraws only inside the path.
            plan.add(element(alpha2D(), VLGLParams1InAlpha(frame, 1f), nextFrame, clear = ColorInfo(0)))
            addMosaic(plan, mosaic, frame, nextFrame)
            frame = nextFrame.also { nextFrame = frame }
        }

        // Overlays are drawn in list order onto frame with no clear, each over what is already
        // there; each texture's own transform goes into mSTMatrix.
        for (overlay in input.overlayTextures) {
            val params = VLGLParams1InAlpha(overlay, 1f)
            params.alphaPremultiplied = true
            overlay.getTransformMatrix(params.mSTMatrix)
            plan.add(element(alpha2D(), params, frame))
        }

        // A null target is the EGL output surface, cleared to black before the frame is drawn onto
        // it.
        plan.add(element(alpha2D(), VLGLParams1InAlpha(frame, 1f), null, clear = ColorInfo.BLACK()))
        return plan
    }

    /**
     * The model-view-projection matrix of a clip: the unit quad scaled to the clip's size (in
     * project units, frame height 1), flipped, rotated, moved by its position, then x brought
     * into clip space by the aspect ratio.
     */
    fun clipMatrix(option: TextureApplyOption): Matrix {
        // Without an image size the clip is aspectRatio by 1, i.e. the whole frame: scaling by
        // (1.778, 1) and then by (1/1.778, 1) gives the identity.
        val size = option.imageSize ?: CGSize.CGSizeMake(aspectRatio, 1f)
        val m = Matrix()
        // Rotation is applied before the final x divide, so the clip rotates in square project
        // units without skew.
        m.postScale(size.width, size.height)
        option.mFlip?.let { m.postConcat(it) }
        option.mRotation?.let { m.postConcat(it) }
        val position = option.mPosition
        // Doubled because clip space spans 2 units for the frame's height of 1; with aspect 1.778,
        // a position x of 0.25 moves 0.5, then 0.281 after the divide.
        if (position != null) m.postTranslate(2f * position.x, 2f * position.y)
        m.postScale(1f / aspectRatio, 1f)
        return m
    }

    private fun addClipLayer(plan: MutableList<VLRenderElement>, clip: ClipRenderData, layer: VMTexture2D, clipImage: VMTexture2D) {
        val option = clip.applyOption
        val tex = workTextures()
        val bgOption = option.bgOption
        // A blurred background needs the clip's own image; without one it falls back to a plain
        // fill.
        if (bgOption != null && bgOption.isBlur && option.hasInputTexture) {
            // The clip itself, aspect-filled over the frame and blurred.
            val cover = clipParams(clip.texture, option, coverMatrix(option))
            // tex[2] holds the cover image; addBlur then runs tex[2] through tex[3] into layer.
            plan.add(element(alphaOES(), cover, tex[2], clear = ColorInfo(0)))
            val blur = bgOption.blurInfo
            // The default sigma and radius apply when the background has no blur info.
            addBlur(plan, tex[2], tex[3], layer, blur?.sigma ?: CommonEffectDefs.BLUR_DEF_SIGMA, blur?.radius ?: CommonEffectDefs.BLUR_DEF_RADIUS)
        } else {
            plan.add(fill(layer, bgOption?.fillInfo ?: ColorInfo.BLACK()))
        }
        // A clip with no input texture leaves only its background in layer.
        if (!option.hasInputTexture) return

        val params = clipParams(clip.texture, option, clipMatrix(option))
        // A filter name with no program gives null here and the clip is drawn as if it had no
        // filter.
        val filter = if (option.useFilter()) filterProgram(option.mFilterName!!) else null
        val adjust = option.mAdjust?.takeIf { it.needApply() }
        // With nothing to apply, the clip goes straight onto layer over its background.
        if (filter == null && adjust == null) {
            plan.add(element(alphaOES(), params, layer))
            return
        }
        // Otherwise the clip is drawn alone onto transparent clipImage, so the filter and adjust
        // see only its pixels, and the result is put onto layer afterwards.
        plan.add(element(alphaOES(), params, clipImage, clear = ColorInfo(0)))
        var image: VMTexture2D = clipImage
        // tex[2] can be reused: the background blur wrote layer in earlier elements, and elements
        // run in plan order.
        var spare = tex[2]
        if (filter != null) {
            plan.add(element(filter, VLGLParams1InFilter(image, option.mFilterStrength), spare, clear = ColorInfo(0)))
            // After the filter, image is tex[2] and spare is clipImage, so the adjust writes back
            // into clipImage.
            image = spare.also { spare = image }
        }
        if (adjust != null) {
            plan.add(adjustElement(image, adjust, spare))
            image = spare
        }
        plan.add(element(alpha2D(), VLGLParams1InAlpha(image, 1f), layer))
    }

    private fun clipParams(texture: VMBaseTexture, option: TextureApplyOption, mvp: Matrix): VLGLParams1InAlpha {
        val params = VLGLParams1InAlpha(texture, 1f)
        params.mMVPMatrix = glMatrix(mvp)
        // Starts from the texture's own transform, e.g. the surface texture's orientation.
        texture.getTransformMatrix(params.mSTMatrix)
        // Crop rect in image coords (y down) to texture coords (y up).
        val crop = option.mCropRect
        if (crop != null) {
            val x0 = crop.x
            val x1 = crop.x + crop.width
            val y0 = 1f - crop.y - crop.height
            val y1 = 1f - crop.y
            params.mTexCoords = floatArrayOf(x0, y0, x1, y0, x0, y1, x1, y1)
        }
        return params
    }

    /** Aspect-fill of the (cropped) clip over the whole frame. */
    private fun coverMatrix(option: TextureApplyOption): Matrix {
        val size = option.imageSize
        val imageAspect = if (size != null && size.height > 0f) size.width / size.height else aspectRatio
        val m = Matrix()
        // Frame aspect 1.778: a square image scales to (1.778, 1.778), then x to 1, so the height
        // overflows and is cut; an image of aspect 2 scales to (2, 1), then 1.125 wide, cutting
        // the sides. A missing size or zero height uses the frame aspect and fits exactly.
        if (imageAspect > aspectRatio) m.postScale(imageAspect, 1f) else m.postScale(aspectRatio, aspectRatio / imageAspect)
        m.postScale(1f / aspectRatio, 1f)
        return m
    }

    private fun addTransitionUnit(plan: MutableList<VLRenderElement>, unit: TransitionUnitApplication, layer: VMTexture2D, frame: VMTexture2D) {
        val tex = workTextures()
        // Blurring writes tex[2] and tex[3] and leaves layer alone, so every unit of a clip starts
        // from the unblurred layer.
        var source: VMTexture2D = layer
        if (unit.usesBlur()) {
            addBlur(plan, layer, tex[2], tex[3], unit.blurSigma, CommonEffectDefs.blurSigmaToRadius(unit.blurSigma))
            source = tex[3]
        }
        val program: VLGLProgramBase
        val params: VLGLParams1In
        if (unit.usesMotionBlur()) {
            // Steps are clamped to 1..50 and the offset spread over them: offset (20, 0) with
            // radius 10 gives velocity (2, 0) over 10 steps.
            val steps = maxOf(1f, minOf(unit.motionBlurRadius, 50f))
            val velocity = floatArrayOf(unit.motionBlurOffset.x / steps, unit.motionBlurOffset.y / steps)
            params = VLGLParams1InMotionBlur(source, velocity, steps, unit.opacity)
            program = motionBlur()
        } else {
            params = VLGLParams1InAlpha(source, unit.opacity)
            program = alpha2D()
        }
        params.mVertices = unit.genVertexCoords(aspectRatio)
        params.mTexCoords = unit.genTexCoords()
        params.mMVPMatrix = glMatrix(unit.genMVPMatrix(aspectRatio))
        params.glCoordType = unit.getGlCoordType()
        // No clear, so the clip is composited over the clips already on frame.
        plan.add(element(program, params, frame))
    }

    /** Two blur passes, horizontal into temp and vertical into out, sized to the render size. */
    private fun addBlur(plan: MutableList<VLRenderElement>, input: VMTexture2D, temp: VMTexture2D, out: VMTexture2D, sigma: Float, radius: Float) {
        // Sigma and radius are both scaled by a factor taken from the pixel count; the sigma never
        // drops below the scaled minimum.
        val factor = CommonEffectDefs.blurComputeAdjustFactor(renderSize.width * renderSize.height)
        val s = maxOf(sigma * factor, CommonEffectDefs.BLUR_MIN_SIGMA * factor)
        val r = radius * factor
        // The step is one texel: 1/width across in the first pass, 1/height down in the second.
        plan.add(element(dirBlur(), VLGLParams1InDirBlur(input, s, r, floatArrayOf(1f / renderSize.width, 0f), 1f), temp, clear = ColorInfo(0)))
        plan.add(element(dirBlur(), VLGLParams1InDirBlur(temp, s, r, floatArrayOf(0f, 1f / renderSize.height), 1f), out, clear = ColorInfo(0)))
    }

    private fun filterElement(input: VMTexture2D, filterName: String, strength: Float, out: VMTexture2D): VLRenderElement? {
        // Null for an unknown filter, which buildRenderPlan then skips.
        val program = filterProgram(filterName) ?: return null
        return element(program, VLGLParams1InFilter(input, strength), out, clear = ColorInfo(0))
    }

    private fun adjustElement(input: VMTexture2D, adjust: FrameAdjust, out: VMTexture2D): VLRenderElement {
        return element(adjust(), adjustParams(input, adjust), out, clear = ColorInfo(0))
    }

    /** FrameAdjust's ranges (mostly -100..100) to the shader's. */
    private fun adjustParams(input: VMBaseTexture, a: FrameAdjust): VLGLParams1InAdjust {
        val p = VLGLParams1InAdjust()
        p.inputTexture = input
        // E.g. brightness 50 gives half of BRIGHTNESS_MAX; saturation -100, 0 and 100 give 0, 1
        // and 2.
        p.brightness = a.mBrightness / 100f * VLGLParams1InAdjust.BRIGHTNESS_MAX
        p.contrast = a.mContrast / 100f * VLGLParams1InAdjust.CONTRAST_MAX
        p.saturation = 1f + a.mSaturation / 100f
        p.shadows = a.mShadows / 100f
        p.highlight = a.mHighlights / 100f
        // Brings -360..360 into 0..360: -90 gives 270, 90 stays 90.
        p.hueAdjust = (a.mHue + 360f) % 360f
        p.vibrance = a.mVibrance / 100f
        // Temperature is passed through unscaled; mApply of 100 gives 1.
        p.temperature = a.mTemperature
        p.tint = a.mTint / 100f * VLGLParams1InAdjust.TINT_MAX
        p.apply = a.mApply / 100f
        return p
    }

    /** The mosaic's path of out redrawn from frame, pixellated or blurred. */
    private fun addMosaic(plan: MutableList<VLRenderElement>, mosaic: FxMosaicApplyInfo, frame: VMTexture2D, out: VMTexture2D) {
        val params: VLGLParams1In
        val program: VLGLProgramBase
        val factor = CommonEffectDefs.blurComputeAdjustFactor(renderSize.width * renderSize.height)
        // The pixel type reads frame directly; the blur type first blurs the whole frame into
        // tex[3] and draws that through the path.
        if (mosaic.mosaicType == FxMosaicData.TYPE_PIXEL) {
            // Only the pixel radius is scaled here; the blur sigma is scaled inside addBlur.
            val radius = mosaic.convertedRadius(CommonEffectDefs.PIXELLATE_MIN_RADIUS, CommonEffectDefs.PIXELLATE_MAX_RADIUS) * factor
            params = VLGLParams1InPixellate(frame, radius, floatArrayOf(1f / renderSize.width, 1f / renderSize.height))
            program = pixellate()
        } else {
            val tex = workTextures()
            val sigma = mosaic.convertedRadius(CommonEffectDefs.BLUR_MIN_SIGMA, CommonEffectDefs.BLUR_MAX_SIGMA)
            addBlur(plan, frame, tex[2], tex[3], sigma, CommonEffectDefs.blurSigmaToRadius(sigma))
            params = VLGLParams1InAlpha(tex[3], 1f)
            program = alpha2D()
        }
        // The path gives both vertices and texture coordinates, so each point samples the same
        // place it is drawn.
        params.mVertices = mosaic.glPath
        params.mTexCoords = mosaic.glPath
        params.glCoordType = mosaic.glCoordType
        params.mMVPMatrix = glMatrix(mosaic.mvpMatrix)
        // Replaces the texture's transform with the mosaic's own.
        params.mSTMatrix = glMatrix(mosaic.stMatrix)
        plan.add(element(program, params, out))
    }

    // MARK: - Elements and resources

    private fun element(program: VLGLProgramBase, params: VLGLParamsBase, out: VMTexture2D?, clear: ColorInfo? = null): VLRenderElement {
        // Without a clear colour the element draws over the target's current contents.
        val option = VMRenderOption()
        if (clear != null) {
            option.mClear = true
            option.mClearColor2 = clear
        }
        // Every element draws with a viewport of the current render size.
        return VLRenderElement(program, params, out, renderSize, option)
    }

    /** Fills out with a colour (solid or gradient) over the whole frame. */
    private fun fill(out: VMTexture2D, color: ColorInfo): VLRenderElement {
        val gradient = color.gradientInfo
        // A gradient needs at least two colours and two positions and uses only the first two;
        // otherwise, or for non-ARGB colours, the fill is opaque black.
        if (color.isGradient() && gradient != null && gradient.colors.size >= 2 && gradient.positions.size >= 2) {
            val points = floatArrayOf(gradient.positions[0].x, gradient.positions[0].y, gradient.positions[1].x, gradient.positions[1].y)
            val program = mGradients.getOrPut(gradient.type) { VLGLProgram0InGradient.createProgram(gradient.type) }
            return element(program, VLGLParams0InGradient(points, intArrayOf(gradient.colors[0], gradient.colors[1])), out, clear = ColorInfo(0))
        }
        val argb = if (color.isARGB()) color.argb else 0xff000000.toInt()
        // Built in init, so it is set whenever a plan is built.
        return element(mSolidFill!!, VLGLParams0InSolidColor(argb), out, clear = ColorInfo(0))
    }

    private fun workTextures(): Array<VMTexture2D> {
        // Six textures at the current render size; resize and destroy set the field to null so the
        // next call makes new ones.
        return mWorkTextures ?: Array(6) { VMTexture2D(renderSize) }.also { mWorkTextures = it }
    }

    private fun alphaOES() = mAlphaOES!!
    private fun alpha2D() = mAlpha2D!!
    /**
     * Each of these four is built on first use and kept until destroy.
     */
    private fun adjust() = mAdjust ?: VLGLProgram1InAdjust().also { mAdjust = it }
    private fun dirBlur() = mDirBlur ?: VLGLProgram1InDirBlur().also { mDirBlur = it }
    private fun motionBlur() = mMotionBlur ?: VLGLProgram1InMotionBlur().also { mMotionBlur = it }
    private fun pixellate() = mPixellate ?: VLGLProgram1InPixellate().also { mPixellate = it }

    /** One program per filter of the catalogue, built on first use; null for an unknown filter. */
    private fun filterProgram(name: String): VLGLProgram1InFilter? {
        // Built once per name through FilterCodeGenerator; a name it cannot generate gives null.
        return mFilters.getOrPut(name) {
            FilterCodeGenerator.generate(name)?.let { VLGLProgram1InFilter.createProgram(it) }
        }
    }

    /** A 2D affine android Matrix as a column-major 4x4 GL matrix. */
    private fun glMatrix(m: Matrix): FloatArray {
        // Android's 3x3 values are row-major; the GL matrix is column-major, so skew y goes to
        // index 1, skew x to 4 and translation to 12 and 13. The perspective row is dropped: a
        // translation by (0.5, 0) gives out[12] = 0.5.
        val v = FloatArray(9)
        m.getValues(v)
        val out = FloatArray(16)
        android.opengl.Matrix.setIdentityM(out, 0)
        out[0] = v[Matrix.MSCALE_X]
        out[1] = v[Matrix.MSKEW_Y]
        out[4] = v[Matrix.MSKEW_X]
        out[5] = v[Matrix.MSCALE_Y]
        out[12] = v[Matrix.MTRANS_X]
        out[13] = v[Matrix.MTRANS_Y]
        return out
    }

    // MARK: - EGL and the GL thread

    private fun setupEGL(): Boolean {
        // Each failed step returns false; fields set before it stay set for releaseEGL.
        try {
            val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            if (display == null || display == EGL14.EGL_NO_DISPLAY) return false
            val version = IntArray(2)
            // EGL writes the major version to version[0] and the minor to version[1].
            if (!EGL14.eglInitialize(display, version, 0, version, 1)) return false
            mEGLDisplay = display

            // RGBA 8 bits each, GLES 2, and recordable so the surface can be an encoder's input
            // surface.
            val attribs = intArrayOf(
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE)
            val configs = arrayOfNulls<EGLConfig>(1)
            val count = IntArray(1)
            // Takes only the first matching config.
            if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) return false
            val config = configs[0] ?: return false

            val context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
            if (context == null || context == EGL14.EGL_NO_CONTEXT) return false
            mEGLContext = context

            // A window surface for a given output surface, otherwise an offscreen pbuffer at
            // renderSize.
            val surface = if (mOutSurface != null) {
                EGL14.eglCreateWindowSurface(display, config, mOutSurface, intArrayOf(EGL14.EGL_NONE), 0)
            } else {
                EGL14.eglCreatePbufferSurface(display, config, intArrayOf(EGL14.EGL_WIDTH, renderSize.width.toInt(),
                    EGL14.EGL_HEIGHT, renderSize.height.toInt(), EGL14.EGL_NONE), 0)
            }
            if (surface == null || surface == EGL14.EGL_NO_SURFACE) return false
            mEGLSurface = surface
            // Binds the context to the executor thread, where all later GL work runs.
            return EGL14.eglMakeCurrent(display, surface, surface, context)
        } catch (e: Throwable) {
            Log.d(TAG, "EGL unavailable: $e")
            return false
        }
    }

    private fun releaseEGL() {
        try {
            val display = mEGLDisplay ?: return
            // Unbinds the context before the surface and context are destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            mEGLSurface?.let { EGL14.eglDestroySurface(display, it) }
            mEGLContext?.let { EGL14.eglDestroyContext(display, it) }
            EGL14.eglReleaseThread()
            EGL14.eglTerminate(display)
        } catch (e: Throwable) {
            Log.d(TAG, "EGL release: $e")
        }
        // Cleared even if the release calls threw, so isEGLReady is false afterwards.
        mEGLDisplay = null
        mEGLContext = null
        mEGLSurface = null
        isEGLReady = false
    }

    /** Runs work on the GL thread and waits for it; null after destroy or when work throws. */
    private fun <T> runOnGL(work: () -> T): T? {
        // After shutdown nothing is submitted and null is returned.
        if (mExecutor.isShutdown) return null
        return try {
            // get() blocks the caller; a call from work already running on the GL thread would
            // wait on itself. An exception from work arrives wrapped in an ExecutionException and
            // ends up logged below.
            mExecutor.submit(Callable { work() }).get()
        } catch (e: Exception) {
            Log.e(TAG, "GL work failed", e)
            null
        }
    }

    companion object {
        private const val TAG = "VideoRendererGL"
        private const val EGL_RECORDABLE_ANDROID = 0x3142
    }
}
