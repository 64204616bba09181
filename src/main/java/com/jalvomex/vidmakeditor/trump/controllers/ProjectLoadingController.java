/*
 * Shows a looping SWF indicator and a progress bar while a project's visual clips are loaded, then
 * reports to a delegate. After the view is bound, a background thread runs loadClips, which blocks
 * on a semaphore until the VisualClipLoader finishes. It then runs checkAndGotoNext, which
 * arranges transitions and time ranges before calling onComplete on the UI thread. Loader progress
 * callbacks write shared fields that updateProgress reads on the UI thread. A cancel flag, set by
 * the cancel button or back press, and the view's destroyed state are checked between steps, so a
 * cancelled or closed screen stops early.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvomex.swfinterface.SWFController;
import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.clip.VisualClipLoader;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimoutil.FileUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

/**
 * 프로젝트 로딩 컨트롤러
 * VisualClip을 디코딩 함.
 */
public class ProjectLoadingController extends TAControllerBase {

  public interface Delegate {
    // 로딩 완료
    void onComplete(ProjectLoadingController controller);
    // 로딩 취소
    void onCancel(ProjectLoadingController controller);
  }

  @BindView(R.id.view_indicator)
  protected SWFView mViewIndicator;
  @BindView(R.id.progress_loading)
  protected ProgressBar mProgressBar;
  @BindView(R.id.tv_progress)
  protected TextView mTvProgress;

  private Project mProject;
  private List<VisualClip> mVisualClips;
  private VisualClipLoader mClipLoader;

  /**
   * Passed to VisualClipLoader as its third argument, and left true by the Bundle constructor.
   */
  private boolean mCheckClips = true;  // VisiualClip의 Clip 들의 존재여부를 검사할지 여부
  private boolean mCancel = false;

  /**
   * Used as the denominator of the progress label. It starts at 1 and is replaced by the clip
   * list's size in the three-argument constructor.
   */
  private int mClipCount = 1;
  /**
   * These progress fields are written by loader callbacks and the background thread, and
   * updateProgress reads them on the UI thread.
   */
  private boolean mClipLoadingComplete = false;
  private int mClipLoadIndex = 0;
  private float mClipLoadPercent = 0f;

  private SWFController mWaitSWFControl = null;

  private Delegate mDelegate;

  /**
   * Sets none of the project, clip list or delegate fields.
   */
  public ProjectLoadingController(Bundle args) {
    super(args);
  }

  /**
   * @param project
   * @param checkClips visualClip에 포함된 clip들의 존재여부 검사
   */
  public ProjectLoadingController(Project project, boolean checkClips, Delegate delegate) {
    mProject = project;
    mCheckClips = checkClips;
    mDelegate = delegate;
    // mClipCount is fixed to the list's size at this moment and does not follow later changes to
    // the project.
    mVisualClips = mProject.getVisualClipList();
    mClipCount = mVisualClips.size();
  }

  @Override
  protected void onViewBound(View view) {
    super.onViewBound(view);

    Activity activity = getActivity();
    // Keeps the display on during loading; onDestroyView clears the same flag.
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    mProgressBar.setProgressTintList(ColorStateList.valueOf(0xff26c0bb));

    // The SWF controller is only built here. Playback starts in onAttach and pauses in onDetach.
    loadIndicator();

    // Started once the view is attached: the loader thread gives up when getView() is still null,
    // as it is while onCreateView runs.
    view.post(this::loadInBackground);
  }

  @Override
  protected void onAttach(View view) {
    super.onAttach(view);
    playIndicator();
  }

  @Override
  protected void onDetach(View view) {
    super.onDetach(view);
    stopIndicator();
  }

  @Override
  protected void onDestroyView(View view) {
    // Releases the indicator animation before the window flag is cleared and the base class tears
    // down the view.
    if (mWaitSWFControl != null) {
      mWaitSWFControl.destroy();
      mWaitSWFControl = null;
    }
    Activity activity = getActivity();
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    super.onDestroyView(view);
  }

  @Override
  protected void onDestroy() {
    mProject = null;
    mDelegate = null;
    super.onDestroy();
  }

  @Override
  public boolean handleBack() {
    // A back press is handled like the cancel button: the loader is cancelled, the delegate is
    // told, and false is returned to the caller.
    onBtnCancel();
    return false;
  }

  private void loadIndicator() {
    mWaitSWFControl = SWFController.build(DecoManagerFacade.getIndicatorMovie(), null)
      .withRepeat(true)
      .withTargetView(mViewIndicator);
  }

  private void playIndicator() {
    mViewIndicator.setVisibility(View.VISIBLE);
    if (mWaitSWFControl != null) {
      mWaitSWFControl.start();
    }
  }

  private void stopIndicator() {
    mViewIndicator.setVisibility(View.INVISIBLE);
    if (mWaitSWFControl != null) {
      mWaitSWFControl.pause();
    }
  }

  @Override
  protected int layoutResID() {
    return R.layout.controller_project_loading;
  }


  //
  // UI 이벤트 처리
  //
  public void onBtnCancel() {
    // Setting mCancel first lets loadClips and checkAndGotoNext on the background thread skip
    // their work even before the loader exists, since mClipLoader stays null until loadClips
    // creates it.
    mCancel = true;
    if (mClipLoader != null) {
      mClipLoader.cancel();
    }
    if (mDelegate != null) {
      mDelegate.onCancel(this);
    }
  }

  private void loadInBackground() {
    new Thread(() -> {
      loadClips();
      checkAndGotoNext();
    }).start();
  }

  //
  // background thread에서 동작
  //
  private boolean loadClips() {
    if (mCancel || isViewDestroyed()) {
      return false;
    }
    // Starts with zero permits, so whether load calls back at once or later, the acquire below
    // waits until loadComplete has released one.
    Semaphore blockSema = new Semaphore(0);
    mClipLoadingComplete = false;
    mClipLoadIndex = 0;
    mClipLoadPercent = 0f;
    // Removes the project's tmp folder before a fresh loader is created for this run.
    FileUtil.removeFilePath(mProject.projectFolderPath() + File.separator + "tmp");
    mClipLoader = new VisualClipLoader(mVisualClips, mProject.projectFolderPath(), mCheckClips);
    mClipLoader.load(new VisualClipLoader.OnCallback() {
      @Override
      public void loadComplete(boolean success) {
        mClipLoadingComplete = success;
        mClipLoadPercent = 100f;
        blockSema.release();
      }

      @Override
      public void onProgressClipLoader(VisualClipLoader clipLoader, int progressOfCurrentClip, int currentClipIndex, int totalClipCount) {
        mClipLoadIndex = currentClipIndex;
        // Treats currentClipIndex as 1-based. For clip 2 of 4 at 50%, ((2-1)*100 + 50) / 4 gives
        // 37.5, which the bar shows as 37.
        mClipLoadPercent = ((float)(currentClipIndex - 1) * 100f + (float)progressOfCurrentClip) / (float)totalClipCount;
        updateProgress();
      }

      @Override
      public void onErrorClipLoader(VisualClipLoader clipLoader, String error) {

      }
    });
    // Returns only after loadComplete has run, at which point mClipLoadingComplete holds the
    // loader's success flag.
    blockSema.acquireUninterruptibly();
    return mClipLoadingComplete;
  }

  private void checkAndGotoNext() {
    if (mCancel || isViewDestroyed()) {
      return;
    }
    // Runs on the background thread, so the delegate is called only after transitions and time
    // ranges have been computed.
    mProject.arrangeVisualClipTransition();
    mProject.computeVisualClipTimeRange();
    getActivity().runOnUiThread(() -> {
      // Checked again because the view can be destroyed between posting this block and its running
      // on the UI thread.
      if (isViewDestroyed()) {
        return;
      }
      if (mDelegate != null) {
        mDelegate.onComplete(this);
      }
    });

  }

  private void updateProgress() {
    if (isViewDestroyed()) {
      return;
    }
    getActivity().runOnUiThread(() -> {
      if (isViewDestroyed()) {
        return;
      }
      // Locale.ENGLISH fixes the number format. With index 2 and count 5, the suffix is " (2/5)".
      String clipCountStr = String.format(Locale.ENGLISH, " (%d/%d)", mClipLoadIndex, mClipCount);
      mTvProgress.setText(
        getResources().getString(R.string.project_loading_message) + clipCountStr);
      // Capped at 100. loadComplete sets the percent to exactly 100 but does not call
      // updateProgress itself.
      mProgressBar.setProgress(Math.min((int) (mClipLoadPercent), 100));
    });
  }
}
