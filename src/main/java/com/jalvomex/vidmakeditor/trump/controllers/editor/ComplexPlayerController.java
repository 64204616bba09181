package com.jalvomex.vidmakeditor.trump.controllers.editor;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.syletia.vimomodule.VMMediaFramework.VMAudioPCMBuffer;
import com.syletia.vimomodule.VMMediaFramework.VMAudioUtil;
import com.syletia.vimomodule.VMMediaFramework.composition.VMMediaCompositionV2;
import com.syletia.vimomodule.VMMediaFramework.composition.items.VMAudioItem;
import com.syletia.vimomodule.VMMediaFramework.composition.items.VMMediaItem;
import com.syletia.vimomodule.VMMediaFramework.composition.items.VMVideoItem;
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLPlayUnitAudio;
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLPlayUnitVideo;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.OverlayDeco;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimomodule.deco.sound.SoundData;
import com.syletia.vimomodule.generator.VLProjectFrameRenderer;
import com.syletia.vimomodule.player.DecoPlayer.OverlayDecoPlayer;
import com.syletia.vimomodule.player.DecoPlayer.SoundPlayer;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.renderer.VideoRendererGL;
import com.syletia.vimomodule.renderer.input_data.RenderInputData;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimomodule.utils.VMMediaHelper;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.util.CGSize;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The editor's preview of a project. The video is composed by the media engine and rendered onto
 * a TextureView fitted to the project's aspect ratio; overlay decos are views on a layer above it
 * (OverlayDecoPlayer) and sound decos play through SoundPlayer. Seeking, the play clock and all
 * engine work run on one player thread; the delegate is called from that thread.
 */
public class ComplexPlayerController extends TimedControllerBase
        implements VMMediaCompositionV2.DataDelegate, TextureView.SurfaceTextureListener, ViewTreeObserver.OnGlobalLayoutListener {

    public interface Delegate {
        void ComplexPlayer_onReady(ComplexPlayerController controller);
        void ComplexPlayer_onUpdateTime(ComplexPlayerController controller, CMTime time);
        void ComplexPlayer_onEOS(ComplexPlayerController controller);
        void ComplexPlayer_willFinish(ComplexPlayerController controller);
        void ComplexPlayer_didStop();
    }

    private static final String kItemClip = VLProjectFrameRenderer.kItemClip;
    /** Clip audio is decoded this far ahead of the play position. */
    private static final CMTime AUDIO_PREBUFFER = CMTime.NewWithSeconds(0.5f, VimoModuleConfig.TIME_SCALE_NANO);

    @BindView(R.id.view_video)
    protected TextureView mVideoView;
    @BindView(R.id.container_overlay)
    protected FrameLayout mContainerOverlay;
    @BindView(R.id.container_grid)
    protected View mContainerGrid;

    public Project mProject;
    public volatile boolean mIsPlaying = false;
    /** Pixel size of the video area: the largest box of the project's aspect ratio in the view. */
    public CGSize mAspectViewSize = CGSize.kZero();

    private Delegate mDelegate;
    private OverlayDecoPlayer.Listener mOverlayListener;
    private OverlayDecoPlayer mOverlayPlayer = null;
    private SoundPlayer mSoundPlayer = null;
    private boolean mEnabled = true;
    private boolean mDecoEditEnabled = true;

    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    private HandlerThread mPlayerThread;
    private Handler mPlayerHandler;

    // Engine state, touched on the player thread only.
    private Surface mSurface = null;
    private VideoRendererGL mRenderer = null;
    private VMMediaCompositionV2 mComposition = null;
    private String mCompositionKey = null;
    private PreviewAudio mAudio = null;
    private CMTime mAudioDecodedTime = CMTime.kCMTimeZero();
    private CMTime mAudioMixedTime = CMTime.kCMTimeZero();

    // Play clock.
    private CMTimeRange mPlayRange;
    private CMTime mPlayStartTime;
    private long mPlayStartClock;
    private final Runnable mTick = this::tick;

    public ComplexPlayerController(Bundle args) {
        super(args);
        mCurrentTime = CMTime.kCMTimeZero();
    }

    public ComplexPlayerController(Project project, Delegate delegate, OverlayDecoPlayer.Listener overlayListener) {
        super();
        mProject = project;
        mDelegate = delegate;
        mOverlayListener = overlayListener;
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_complex_player;
    }

    //region lifecycle

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);
        mPlayerThread = new HandlerThread("ComplexPlayer");
        mPlayerThread.start();
        mPlayerHandler = new Handler(mPlayerThread.getLooper());

        mVideoView.setSurfaceTextureListener(this);
        mContainerGrid.setVisibility(View.GONE);
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        if (isViewDestroyed() || mProject == null) return;
        if (layoutAspectView() || mOverlayPlayer == null) setupPlayer();
    }

    @Override
    protected void onDestroyView(@NonNull View view) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (mDelegate != null) mDelegate.ComplexPlayer_willFinish(this);
        releaseResource();
        super.onDestroyView(view);
    }

    /**
     * Fits the video area into the view. Returns true when its size changed.
     */
    private boolean layoutAspectView() {
        View root = getView();
        float width = root.getWidth(), height = root.getHeight();
        if (width <= 0 || height <= 0) return false;

        float aspect = mProject.getAspectRatio();
        CGSize size = width / height > aspect
                ? CGSize.CGSizeMake((float) Math.round(height * aspect), height)
                : CGSize.CGSizeMake(width, (float) Math.round(width / aspect));
        if (size.isEqualTo(mAspectViewSize)) return false;
        mAspectViewSize = size;

        for (View v : new View[] { mVideoView, mContainerOverlay, mContainerGrid }) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) size.width, (int) size.height);
            lp.gravity = android.view.Gravity.CENTER;
            v.setLayoutParams(lp);
        }
        return true;
    }

    /**
     * Builds the deco players on the first layout, drops the engine so it is rebuilt at the new
     * size, and reports ready once the current frame is shown.
     */
    private void setupPlayer() {
        if (mAspectViewSize.width <= 0) return;
        if (mOverlayPlayer == null) {
            mOverlayPlayer = new OverlayDecoPlayer(getActivity(), mContainerOverlay);
            mOverlayPlayer.setListener(mOverlayListener);
            mOverlayPlayer.setEditEnabled(mDecoEditEnabled);
            mSoundPlayer = new SoundPlayer(getActivity());
            reloadDecosOnly();
        }
        mPlayerHandler.post(this::releaseMedia);
        seekToTime(getCurrentTime(), () -> {
            if (mDelegate != null) mDelegate.ComplexPlayer_onReady(this);
        });
    }

    /**
     * Re-fits the video area after the project's aspect ratio changed; ends with onReady.
     */
    public void layoutIfNeeded() {
        if (isViewDestroyed()) return;
        layoutAspectView();
        setupPlayer();
    }

    public void activateMediaPlayer() {
        setEnabled(true);
        if (!isViewDestroyed() && mOverlayPlayer != null) setupPlayer();
    }

    public void deactivateMediaPlayer() {
        setEnabled(false);
        stop();
        releaseCodecs();
    }

    public void releaseCodecs() {
        stop();
        if (mPlayerHandler != null) mPlayerHandler.post(this::releaseMedia);
    }

    /**
     * Frees the engine, the deco players and the player thread. The controller shows nothing
     * afterwards.
     */
    public void releaseResource() {
        mIsPlaying = false;
        if (mOverlayPlayer != null) mOverlayPlayer.clear();
        mOverlayPlayer = null;
        SoundPlayer soundPlayer = mSoundPlayer;
        mSoundPlayer = null;
        if (mPlayerThread != null) {
            mPlayerHandler.removeCallbacks(mTick);
            mPlayerHandler.post(() -> {
                if (soundPlayer != null) soundPlayer.clear();
                releaseMedia();
                if (mSurface != null) mSurface.release();
                mSurface = null;
            });
            mPlayerThread.quitSafely();
            mPlayerThread = null;
        }
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public void enableInteraction(boolean enableInteraction) {
        super.enableInteraction(enableInteraction);
        // A disabled view does not call its touch listener, so the decos ignore touches.
        if (mContainerOverlay != null) mContainerOverlay.setEnabled(enableInteraction);
    }

    public void showGridLines(boolean show) {
        if (mContainerGrid != null) mContainerGrid.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    //endregion

    //region time and playback

    public void seekToTime(CMTime time, Runnable completion) {
        seekToTime(time, false, completion);
    }

    /**
     * Moves to the time (kept inside the project) and shows its frame; completion runs on the
     * player thread afterwards. forPlayback also positions the clip audio for the play that
     * follows.
     */
    public void seekToTime(CMTime time, boolean forPlayback, Runnable completion) {
        stop();
        CMTime target = CMTime.Max(CMTime.kCMTimeZero(), CMTime.Min(time, mProject.getDuration()));
        setCurrentTime(target);
        if (mPlayerHandler == null) return;
        mPlayerHandler.post(() -> {
            showFrame(target);
            if (forPlayback) seekAudio(target);
            if (completion != null) completion.run();
        });
    }

    /**
     * Plays from the current time (or the range start when the current time lies outside) to the
     * range end; a null range is the whole project. Playing to the project's end reports onEOS,
     * stopping at an earlier range end reports didStop.
     */
    public void play(CMTimeRange range) {
        if (mIsPlaying || mPlayerHandler == null) return;
        CMTimeRange playRange = range != null ? range : CMTimeRange.Make(CMTime.kCMTimeZero(), mProject.getDuration());
        CMTime start = getCurrentTime();
        if (!playRange.containsTime(start)) start = playRange.start.copy();

        mPlayRange = playRange;
        mPlayStartTime = start;
        mIsPlaying = true;
        setCurrentTime(start);
        mPlayerHandler.post(() -> {
            if (!mIsPlaying) return;
            seekAudio(mPlayStartTime);
            if (mAudio != null) mAudio.play();
            SoundPlayer soundPlayer = mSoundPlayer;
            if (soundPlayer != null) {
                soundPlayer.updateToTime(mPlayStartTime);
                soundPlayer.preparePlayback();
                soundPlayer.startPlayback();
            }
            mPlayStartClock = SystemClock.uptimeMillis();
            tick();
        });
    }

    /**
     * Stops playback; didStop is reported only when it was playing, since the editor's didStop
     * handler calls stop again.
     */
    public void stop() {
        if (!mIsPlaying) return;
        stopInternal();
        if (mDelegate != null) mDelegate.ComplexPlayer_didStop();
    }

    private void stopInternal() {
        mIsPlaying = false;
        if (mPlayerHandler == null) return;
        mPlayerHandler.removeCallbacks(mTick);
        mPlayerHandler.post(() -> {
            if (mSoundPlayer != null) mSoundPlayer.stop();
            if (mAudio != null) mAudio.pause();
        });
    }

    /**
     * One step of the play clock: the time is the start time plus the wall time since playback
     * began, so slow frames are skipped rather than slowing the clock down.
     */
    private void tick() {
        if (!mIsPlaying) return;
        long elapsedMs = SystemClock.uptimeMillis() - mPlayStartClock;
        CMTime time = CMTime.Add(mPlayStartTime, new CMTime(elapsedMs * 1000000L, VimoModuleConfig.TIME_SCALE_NANO));
        CMTime end = mPlayRange.getEnd();

        if (CMTime.Compare(time, end) >= 0) {
            setCurrentTime(end);
            // Clip ranges end before their end time, so the last frame is shown one frame earlier.
            showFrame(CMTime.Max(mPlayRange.start, CMTime.Sub(end, VimoModuleConfig.MEDIA_PLAY_INTERVAL_CMTIME)));
            if (mDelegate != null) mDelegate.ComplexPlayer_onUpdateTime(this, end);
            if (CMTime.Compare(end, mProject.getDuration()) >= 0) {
                stopInternal();
                if (mDelegate != null) mDelegate.ComplexPlayer_onEOS(this);
            } else {
                stop();
            }
            return;
        }

        setCurrentTime(time);
        showFrame(time);
        playAudioTo(time);
        SoundPlayer soundPlayer = mSoundPlayer;
        if (soundPlayer != null) soundPlayer.updateToTime(time);
        if (mDelegate != null) mDelegate.ComplexPlayer_onUpdateTime(this, time);
        mPlayerHandler.postDelayed(mTick, VimoModuleConfig.MEDIA_PLAY_INTERVAL);
    }

    //endregion

    //region refresh

    @Override
    public void update() {
        if (isViewDestroyed() || mPlayerHandler == null) return;
        CMTime time = getCurrentTime();
        mPlayerHandler.post(() -> showFrame(time));
    }

    /** Re-renders the current clip after its settings changed. */
    public void refreshClip() {
        update();
    }

    /** Rebuilds the composition from the project's clips, then shows the current frame. */
    public void reloadAll() {
        if (mPlayerHandler == null) return;
        stop();
        mPlayerHandler.post(() -> mCompositionKey = null);
        reloadDecosOnly();
        update();
    }

    /** Loads the project's overlay decos (and its graphic transitions, on top) and sound decos again. */
    public void reloadDecosOnly() {
        if (mOverlayPlayer == null) return;
        DecoData editing = mOverlayPlayer.getEditDecoData();
        mOverlayPlayer.releaseResource();
        mOverlayPlayer.addDecoList(mProject.getOverlayDecoDataList());
        mOverlayPlayer.addDecoList(mProject.getGraphicTransitionDecoList());
        if (editing != null && mProject.containsDeco(editing)) mOverlayPlayer.setEditingDecoData(editing);
        mOverlayPlayer.updateToTime(getCurrentTime());

        List<DecoData> sounds = new ArrayList<>(mProject.getSoundDecoDataList());
        mPlayerHandler.post(() -> {
            if (mSoundPlayer == null) return;
            mSoundPlayer.stop();
            mSoundPlayer.getDecoDataList().clear();
            mSoundPlayer.addDecoList(sounds);
        });
    }

    /** Refreshes what shows one deco: its view, and the video for filters and mosaics. */
    public void updatePlayerForDeco(DecoData decoData) {
        OverlayDeco deco = findOverlayDeco(decoData);
        if (deco != null) {
            deco.invalidate();
            deco.update();
        }
        update();
    }

    //endregion

    //region decos

    public OverlayDecoPlayer getOverlayDecoPlayer() {
        return mOverlayPlayer;
    }

    public OverlayDeco findOverlayDeco(DecoData decoData) {
        return mOverlayPlayer != null ? mOverlayPlayer.findOverlayDeco(decoData) : null;
    }

    /** Shows a deco the project has just taken, at its place in the project's z-order. */
    public void addDecoIfNeeded(DecoData decoData) {
        if (decoData instanceof OverlayDecoData && mOverlayPlayer != null) {
            if (mOverlayPlayer.findOverlayDeco(decoData) == null) {
                int index = mProject.getOverlayDecoDataList().indexOf(decoData);
                int size = mOverlayPlayer.getDecoDataList().size();
                mOverlayPlayer.addDeco(decoData, index < 0 || index > size ? size : index);
            }
        } else if (decoData instanceof SoundData && mPlayerHandler != null) {
            mPlayerHandler.post(() -> {
                if (mSoundPlayer != null && !mSoundPlayer.getDecoDataList().contains(decoData)) mSoundPlayer.addDeco(decoData);
            });
        }
        update();
    }

    public void removeDeco(DecoData decoData) {
        if (mOverlayPlayer != null) mOverlayPlayer.removeDeco(decoData);
        if (decoData instanceof SoundData && mPlayerHandler != null) {
            mPlayerHandler.post(() -> {
                if (mSoundPlayer == null) return;
                mSoundPlayer.stop();
                mSoundPlayer.removeDeco(decoData);
            });
        }
        update();
    }

    /** Gives the deco the edit frame and handles; null clears it. */
    public void setEditDeco(DecoData decoData) {
        if (mOverlayPlayer != null) mOverlayPlayer.setEditingDecoData(decoData);
    }

    public void enableDecoEdit(boolean enable) {
        mDecoEditEnabled = enable;
        if (mOverlayPlayer != null) mOverlayPlayer.setEditEnabled(enable);
    }

    //endregion

    /**
     * The current video frame without overlays, as a mutable bitmap of the video area. Where the
     * display gives no frame, it is the project's background colour.
     */
    public Bitmap getScreenShot() {
        if (mAspectViewSize.width <= 0) return null;
        Bitmap frame = mVideoView != null && mVideoView.isAvailable() ? mVideoView.getBitmap() : null;
        if (frame != null) return frame;
        frame = Bitmap.createBitmap((int) mAspectViewSize.width, (int) mAspectViewSize.height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(backgroundColor().getArgb());
        return frame;
    }

    //region engine (player thread)

    private ColorInfo backgroundColor() {
        ColorInfo color = mProject.getProperties() != null ? mProject.getProperties().mBgColor : null;
        return color != null ? color : new ColorInfo(0xFF000000);
    }

    /**
     * Shows the frame at a time: the overlays at once on the UI thread, the video through the
     * composition and the renderer while the player is enabled.
     */
    private void showFrame(CMTime time) {
        mUIHandler.post(() -> {
            if (mOverlayPlayer != null) mOverlayPlayer.updateToTime(time);
        });
        if (!mEnabled || !prepareMedia()) return;
        mComposition.updateVideoToTime(time);
    }

    /**
     * Builds the renderer and the composition when missing, and rebuilds the composition when the
     * project's clips no longer match its items. Returns false while there is nothing to show.
     */
    private boolean prepareMedia() {
        if (mAspectViewSize.width <= 0 || mProject.visualClipListCount() == 0) return false;
        if (mRenderer == null) {
            mRenderer = new VideoRendererGL(mSurface, mAspectViewSize.copy(), VimoModuleConfig.PlayerMaxCodecCount, mProject.getAspectRatio());
        }
        String key = compositionKey();
        if (mComposition != null && key.equals(mCompositionKey)) return true;
        releaseComposition();

        mComposition = new VMMediaCompositionV2(mRenderer);
        mComposition.setDataDelegate(this);
        mComposition.setAssignPolicy(new VMMediaCompositionV2.AssignPolicyFirstAvailable());
        for (int i = 0; i < VimoModuleConfig.PlayerMaxCodecCount; i++) {
            mComposition.addMediaTrack(VMMediaItem.TypeDef.VIDEO_ITEM, "v" + i);
            mComposition.addMediaTrack(VMMediaItem.TypeDef.AUDIO_ITEM, "a" + i);
        }

        List<VMMediaItem> items = new ArrayList<>();
        for (VisualClip clip : mProject.getVisualClipList()) {
            VMVideoItem videoItem = VMMediaHelper.createVideoItemFromVisualClip(clip, mAspectViewSize);
            if (videoItem != null) {
                videoItem.putUserData(kItemClip, clip);
                items.add(videoItem);
            }
            VMAudioItem audioItem = clip.canContainAudio() ? VMMediaHelper.createAudioItemFromVisualClip(clip) : null;
            if (audioItem != null && audioItem.isValid()) {
                audioItem.putUserData(kItemClip, clip);
                items.add(audioItem);
            }
        }
        mComposition.beginUpdate();
        mComposition.addMediaItemList(items);
        mComposition.commitUpdate();
        mCompositionKey = key;
        mAudio = new PreviewAudio();
        if (mIsPlaying) {
            seekAudio(getCurrentTime());
            mAudio.play();
        }
        return true;
    }

    /** What the composition is built from: each clip with its ranges and speed. */
    private String compositionKey() {
        StringBuilder sb = new StringBuilder();
        for (VisualClip clip : mProject.getVisualClipList()) {
            sb.append(clip.mIdentifier).append(clip.mDisplayTimeRange.start.value).append('/').append(clip.mDisplayTimeRange.duration.value)
                    .append(clip.getSourceTimeRange().start.value).append('/').append(clip.getSourceTimeRange().duration.value)
                    .append('x').append(clip.mSpeed).append(';');
        }
        return sb.toString();
    }

    private void releaseComposition() {
        if (mComposition != null) mComposition.release();
        mComposition = null;
        mCompositionKey = null;
        if (mAudio != null) mAudio.release();
        mAudio = null;
    }

    private void releaseMedia() {
        releaseComposition();
        if (mRenderer != null) mRenderer.destroy(null);
        mRenderer = null;
    }

    /** Restarts the clip audio at a time: buffers are dropped and decoding jumps there. */
    private void seekAudio(CMTime time) {
        if (mAudio == null || mComposition == null) return;
        mAudio.reset();
        mComposition.updateAudioToTime(time, false, true);
        mAudioDecodedTime = time;
        mAudioMixedTime = time;
        playAudioTo(time);
    }

    /** Decodes ahead by AUDIO_PREBUFFER and writes the mix of the span played since the last tick. */
    private void playAudioTo(CMTime time) {
        if (mAudio == null || mComposition == null) return;
        CMTime decodeEnd = CMTime.Min(CMTime.Add(time, AUDIO_PREBUFFER), mProject.getDuration());
        while (CMTime.Compare(mAudioDecodedTime, decodeEnd) < 0) {
            mComposition.updateAudioToTime(mAudioDecodedTime, true, false);
            mAudioDecodedTime = CMTime.Add(mAudioDecodedTime, VimoModuleConfig.MEDIA_PLAY_AUDIO_BUFFER_DURATION);
        }
        if (CMTime.Compare(time, mAudioMixedTime) > 0) {
            mAudio.mixAndWrite(mAudioMixedTime, time);
            mAudioMixedTime = time;
        }
    }

    @Override
    public void VMMediaComposition_onReadyVideoFrame(VMMediaCompositionV2 composition, CMTime time, List<VLPlayUnitVideo> units) {
        if (mRenderer == null) return;
        RenderInputData input = VLProjectFrameRenderer.renderInput(mProject, time, units, backgroundColor());
        mRenderer.render(input);
        mRenderer.swap();
    }

    @Override
    public void VMMediaComposition_onReadyAudioData(VMMediaCompositionV2 composition, CMTime time, VLPlayUnitAudio unit, ByteBuffer pcm, long ptsUs) {
        if (mAudio != null) mAudio.addData((VMAudioItem) unit.getMediaItem(), pcm, ptsUs);
    }

    //endregion

    //region surface

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        if (mPlayerHandler == null) return;
        Surface surface = new Surface(surfaceTexture);
        mPlayerHandler.post(() -> {
            // The renderer is rebuilt on the new surface with the next frame.
            releaseMedia();
            mSurface = surface;
            showFrame(getCurrentTime());
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        if (mPlayerHandler == null) return true;
        // The renderer lets go of the surface before the texture is released.
        mPlayerHandler.post(() -> {
            releaseMedia();
            if (mSurface != null) mSurface.release();
            mSurface = null;
            surfaceTexture.release();
        });
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }

    //endregion

    /**
     * Mixes the clips' decoded audio into 44.1 kHz stereo and streams it to an AudioTrack: one PCM
     * buffer per item, converted to stereo and resampled (and sped up or down) with Sonic when
     * needed, scaled by the clip's gain while mixing.
     */
    private static class PreviewAudio {
        private static final int RATE = VimoModuleConfig.AUDIO_PLAY_RATE;
        private static final int CHANNELS = VimoModuleConfig.AUDIO_CHANNEL_COUNT;

        private final AudioTrack mTrack = VMAudioUtil.createAudioTrack(RATE, CHANNELS, AudioFormat.ENCODING_PCM_16BIT);
        private final Map<UUID, Element> mElements = new HashMap<>();
        private short[] mMix = new short[0];

        private static class Element {
            VMAudioPCMBuffer buffer;
            org.vinuxproject.sonic.Sonic converter;
            int inChannels;
            VisualClip clip;
            byte[] chBuffer = new byte[0];
            byte[] convBuffer = new byte[0];
        }

        void addData(VMAudioItem item, ByteBuffer pcm, long ptsUs) {
            Element e = mElements.get(item.getIdentifier());
            if (e == null) {
                e = new Element();
                int startAtu = VMAudioUtil.usToATU(ptsUs, RATE);
                int endAtu = VMAudioUtil.CMTimeToATU(item.getDisplayTimeRange().getEnd(), RATE);
                e.buffer = new VMAudioPCMBuffer(RATE * 4 * CHANNELS, CHANNELS, startAtu, endAtu - startAtu);
                MediaFormat format = item.getMediaFormat();
                int inRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                e.inChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                if (inRate != RATE || item.getSpeedScale() != 1f) {
                    e.converter = new org.vinuxproject.sonic.Sonic(inRate, CHANNELS);
                    e.converter.setSpeed(item.getSpeedScale());
                    e.converter.setRate((float) inRate / RATE);
                    e.converter.setVolume(1f);
                }
                e.clip = (VisualClip) item.getUserData(kItemClip);
                mElements.put(item.getIdentifier(), e);
            }

            byte[] bytes = new byte[pcm.remaining()];
            pcm.get(bytes);
            int length = bytes.length;
            if (e.inChannels != CHANNELS) {
                int size = CHANNELS * length / e.inChannels + 16;
                if (e.chBuffer.length < size) e.chBuffer = new byte[size];
                length = VMAudioUtil.convertPCMChannels(e.chBuffer, CHANNELS, bytes, length, e.inChannels);
                bytes = e.chBuffer;
            }
            if (e.converter == null) {
                e.buffer.addData(bytes, length);
                return;
            }
            e.converter.putBytes(bytes, length);
            int available;
            while ((available = e.converter.availableBytes()) > 0) {
                if (e.convBuffer.length < available) e.convBuffer = new byte[available];
                e.converter.receiveBytes(e.convBuffer, available);
                e.buffer.addData(e.convBuffer, available);
            }
        }

        void mixAndWrite(CMTime from, CMTime to) {
            int startAtu = VMAudioUtil.CMTimeToATU(from, RATE);
            int count = VMAudioUtil.CMTimeToATU(to, RATE) - startAtu;
            if (count <= 0) return;
            if (mMix.length < count * CHANNELS) mMix = new short[count * CHANNELS];
            java.util.Arrays.fill(mMix, (short) 0);
            for (Element e : mElements.values()) {
                float gain = e.clip != null ? e.clip.getAudioGain(from) : 1f;
                e.buffer.accInterval(mMix, startAtu, count, gain);
            }
            mTrack.write(mMix, 0, count * CHANNELS, AudioTrack.WRITE_NON_BLOCKING);
        }

        void play() {
            mTrack.play();
        }

        void pause() {
            mTrack.pause();
            mTrack.flush();
        }

        void reset() {
            pause();
            for (Element e : mElements.values()) {
                if (e.converter != null) e.converter.close();
            }
            mElements.clear();
        }

        void release() {
            reset();
            mTrack.release();
        }
    }
}
