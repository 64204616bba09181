/*
 * Drives a single export of a Project to a video or GIF file while a looping SWF indicator and a
 * percent progress bar are shown. When the view is bound, it keeps the screen on and creates the
 * generator once, choosing video when ExportInfo.mMediaFormat is 0 and GIF otherwise, and
 * registers this controller as the generator's listener. Progress callbacks are posted to the UI
 * thread. On success, the output path is recorded and inserted into MediaStore, and the returned
 * URI is stored in ExportInfo before the Delegate receives onComplete. A failed finish reports
 * onCancel, and an error opens a dialog whose buttons pop it and then report onCancel. onAttach
 * checks the generator's state and reports a run that has already finished, failed or been
 * canceled.
 */
package com.jalvomex.vidmakeditor.trump.controllers.export;

import android.content.ContentValues;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.jalvomex.swfinterface.SWFController;
import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.Answers.AnswersHelper;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.ControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.utils.DialogController;
import com.jalvomex.vidmakeditor.trump.export_ui.ExportInfo;
import com.syletia.vimomodule.generator.VLGIFGenerator;
import com.syletia.vimomodule.generator.VLGeneratorBase;
import com.syletia.vimomodule.generator.VLGeneratorListener;
import com.syletia.vimomodule.generator.VLVideoGenerator;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimoutil.FileUtil;

import java.util.Locale;

public class VideoGenerationController extends TAControllerBase implements VLGeneratorListener {

    /**
     * Told how generation ended: onComplete after a successful finish, and onCancel after a failed
     * finish, a cancellation, or dismissal of the error dialog.
     */
    public interface Delegate {
        void onComplete(VideoGenerationController controller);
        void onCancel(VideoGenerationController controller);
    }

    ///
    /// Bind View
    ///
    @BindView(R.id.swf_indicator) protected SWFView mIndicatorSwf;
    @BindView(R.id.progress_bar)  protected ProgressBar mProgressBar;
    @BindView(R.id.tv_progress_value)  protected TextView mProgressTv;

    /**
     * Carries the export settings in and the output path and URI out. It is null after onDestroy,
     * and VimoGenerator_onFinish checks for that to drop late results.
     */
    private ExportInfo mExportInfo;
    private Project mProject = null;
    Delegate mDelegate = null;
    /**
     * Created once in resumeEncoding. A non-null value stops a rebound view from starting a second
     * export.
     */
    private VLGeneratorBase mGenerator = null;
    private boolean mCancel = false;
    /**
     * Indicator animation that belongs to the current view: created in startIndicator and
     * destroyed in onDestroyView.
     */
    private SWFController mWaitSWFControl = null;


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Override for ControllerBase
    //
    // //////////////////////////////////////////////////////////////////////////////////////////////


    public VideoGenerationController(Project project, ExportInfo mExportInfo, Delegate delegate) {
        super();
        mProject = project;
        this.mExportInfo = mExportInfo;
        mDelegate = delegate;
    }

    /**
     * Only the base class receives args here; project, export info and delegate keep their
     * defaults.
     */
    public VideoGenerationController(Bundle args) {
        super(args);
    }

    /**
     * Controller의 view가 Bind 되었을때 호출된다.
     *   - 화면을 보여주는 작업은 이 곳에서 처리하는 것이 좋다.
     * @param view 바인드 된 view
     */
    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);
        // Keeps the device awake during a long encode. The flag is cleared again in onDestroyView.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //인디케이터 시작
        startIndicator();

        mProgressBar.setProgress(0);
        mProgressBar.setProgressTintList(ColorStateList.valueOf(0xFF26C0BB));
        // Starts generation only on the first bind. Later binds find mGenerator set and keep the
        // existing run.
        resumeEncoding();
    }

    /**
     * Controller의 view가 만들어지고 window에 attach 됐을때 호출된다.
     *   - 생성 작업이 이미 끝났거나 실패/취소된 경우 그 결과를 처리한다.
     * @param view 바인드 된 view
     */
    @Override
    protected void onAttach(View view) {
        super.onAttach(view);
        // The checks run in order: complete, then error, then canceled. While the generator is
        // still running, nothing is reported here and the listener callbacks deliver the outcome.
        if(mGenerator.isComplete()){
            if(mDelegate != null){
                mDelegate.onComplete(this);
            }
        }else if (mGenerator.isError()){
            // Goes through the same error path as the generator callback, so the same dialog is
            // shown.
            VimoGenerator_onError("Error");
        }else if (mGenerator.isCanceled()){
            if(mDelegate != null){
                mDelegate.onCancel(this);
            }
        }

    }

    /**
     * onViewBound 에서 만들었던 view를 release 해야 할때 호출된다.
     * @param view 바인드 된 view
     */
    @Override
    protected void onDestroyView(View view) {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pairs with startIndicator in onViewBound, so each bound view gets a fresh indicator and
        // the old one is released.
        if(mWaitSWFControl != null) {
            mWaitSWFControl.destroy();
            mWaitSWFControl = null;
        }
        super.onDestroyView(view);
    }

    /**
     * 이 Controller와 관련된 작업정리를 하기 위해 호출된다.
     *   - onViewBound와 달리 자주 호출되진 않는다.
     */
    @Override
    protected void onDestroy() {
        // The generator is cancelled and the references are dropped here.
        if(mGenerator != null){
            mGenerator.cancel();
        }
        mGenerator = null;
        mProject = null;
        mExportInfo = null;
        mDelegate = null;
        super.onDestroy();
    }



    @Override
    protected int layoutResID() {
        return R.layout.controller_video_generation;
    }

    /**
     * 되돌아가기 버튼을 눌렀을 때.
     * @return 소비했는지 여부. 만일 false를 리턴하면 다음 handler가 처리할 기회를 갖는다.
     */
    @Override
    public boolean handleBack() {
        // The base class gets the first chance to handle back. Otherwise back cancels generation
        // and is always consumed, so it never pops this screen directly.
        if(super.handleBack()){
            return true;
        }
        //어떤 다른 작업이 처리해야 할 것이 없는 경우만 파일 비디오 생성 취소 작업 수행.
        onBtnCancel();
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Event Handler
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * 취소 버튼 눌렀을때 생성 작업을 취소한다.
     */
    @OnClick({R.id.btn_cancel})
    public void onBtnCancel(){
        mCancel = true;
        // This method does not notify the delegate. The outcome arrives through the listener
        // callbacks or through onAttach.
        if(mGenerator != null){
            mGenerator.cancel();
        }
    }



    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Private Method
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void resumeEncoding(){
        if(mGenerator == null) {
            // Format 0 produces an MP4 video at the chosen size and frame rate. Any other value
            // produces a GIF at the chosen size, without a frame rate.
            if(mExportInfo.mMediaFormat == 0) {
                mGenerator = new VLVideoGenerator(getApplicationContext(), mProject, mExportInfo.mOutputSize, mExportInfo.mVideoFPS, FileUtil.createNewVideoFilePath());
            } else {
                mGenerator = new VLGIFGenerator(mProject, mExportInfo.mOutputSize, FileUtil.createNewGifFileName());
            }
            // The listener is set before start so that callbacks fired once generation begins
            // reach this controller.
            mGenerator.setListener(this);
            mGenerator.start();
        }
    }

    /**
     * Registers the finished file with MediaStore, using its path as both title and DATA, and
     * stores the content URI returned by insert in mExportInfo.mOutputURI.
     */
    private void saveAlbum(String path){
        ContentValues values = new ContentValues(3);
        if(mExportInfo.mMediaFormat == 0) {
            values.put(MediaStore.Video.Media.TITLE, path);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATA, path);
            // Only the video entry gets a duration, taken from the project and stored as a long
            // number of milliseconds.
            values.put(MediaStore.Video.Media.DURATION, (long) mProject.getDuration().getMilliseconds());
            // ContentResolver.insert can return null, and the result is stored exactly as
            // returned.
            mExportInfo.mOutputURI = getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            values.put(MediaStore.Images.Media.TITLE, path);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
            values.put(MediaStore.Images.Media.DATA, path);
            mExportInfo.mOutputURI = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }




    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // private Method
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * start waiting indicator
     */
    private void startIndicator() {
        // Plays the shared indicator movie on mIndicatorSwf in a loop until destroyed.
        mWaitSWFControl = SWFController.build(DecoManagerFacade.getIndicatorMovie(), null)
                .withRepeat(true).withTargetView(mIndicatorSwf);
        mWaitSWFControl.start();
    }

    /**
     * update progress
     * @param progress 0 - 1.0;
     */
    private void updateProgress(float progress) {
        // The cast truncates, so 0.427 gives 42 and shows "42%", 0.999 gives 99, and only 1.0
        // reaches 100. Locale.ENGLISH keeps the digits ASCII on every device locale.
        int percent = (int)(progress*100);

        // update progress bar
        mProgressBar.setProgress(percent);

        // update text
        mProgressTv.setText(String.format(Locale.ENGLISH, "%d%%", percent));
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // VLGeneratorListener
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void VimoGenerator_onProgress(float progress) {
        // The view is checked before posting and again inside the post, because it can be
        // destroyed in between.
        if (isViewDestroyed()) return;
        getActivity().runOnUiThread(() -> {
            if (isViewDestroyed()) return;
            updateProgress(progress);
        });
    }

    @Override
    public void VimoGenerator_onFinish(String path, boolean success) {
        // mExportInfo is null after onDestroy, so a result that arrives after destruction is
        // ignored.
        if (mExportInfo == null) return;
        if (success) {
            mExportInfo.mOutputPath = path;
            // Saving and reporting happen before the post, so mOutputPath and mOutputURI are
            // already set when the delegate's onComplete runs.
            saveAlbum(path);
            // Logs a CameraRoll share tagged VIDEO or GIF according to the export format.
            AnswersHelper.share("CameraRoll", mProject, mExportInfo.mMediaFormat == 0 ? "VIDEO" : "GIF");
        }
        // Unlike progress, there is no view check here, so the delegate is told the outcome even
        // if the view is gone.
        getActivity().runOnUiThread(() -> {
            if(mDelegate != null){
                if(success)
                    mDelegate.onComplete(VideoGenerationController.this);
                else
                    mDelegate.onCancel(VideoGenerationController.this);
            }
        });
    }

    @Override
    public void VimoGenerator_onError(String message) {
        if (isViewDestroyed()) return;
        // The texts are resolved before posting. The view check is repeated inside the post.
        String title = getResources().getString(R.string.common_error);
        String msg = getResources().getString(R.string.video_gen_error_encoding);
        String[] btnTitles = {getResources().getString(R.string.common_ok)};
        getActivity().runOnUiThread(() -> {
            if (isViewDestroyed()) return;
            // The dialog is pushed on the main router above this screen. Both of its callbacks pop
            // it and then report onCancel, so an encoding error reaches the delegate as a
            // cancellation.
            pushControllerOnMainRouter(
                    RouterTransaction.with(new DialogController(title, msg, btnTitles, new DialogController.Delegate() {
                                @Override
                                public void onBtnClick(DialogController controller, int which) {
                                    ControllerBase.popCurrentControllerFromMainRouter();
                                    if(mDelegate != null) {
                                        mDelegate.onCancel(VideoGenerationController.this);
                                    }
                                }

                                @Override
                                public void onCancel(DialogController controller) {
                                    ControllerBase.popCurrentControllerFromMainRouter();
                                    if(mDelegate != null) {
                                        mDelegate.onCancel(VideoGenerationController.this);
                                    }
                                }
                            }))
                            .pushChangeHandler(new FadeChangeHandler(false))
                            .popChangeHandler(new FadeChangeHandler())
            );
        });
    }
}
