/*
 * Builds a full-screen preview from two arguments kept in the controller's Bundle, so the screen
 * can be rebuilt from its args alone. Once the view is bound, it picks one of two views by media
 * type and hides the other. Tearing the view down stops playback and clears the image load. Close,
 * back and the test-automation close commands all go through one method that pops this controller
 * from the main router.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TACommand;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TAScriptEngine;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.VLTAUnit;

import java.io.File;

/**
 * Shows an exported file: a video (media type 1) plays in a loop, a GIF or image (media type 0)
 * is shown animated. Close or back pops it.
 */
public class MediaPreviewController extends TAControllerBase {
    /**
     * Media type values stored under KEY_MEDIA_TYPE. onViewBound only tests for MEDIA_TYPE_VIDEO,
     * so any other value, not just 0, takes the image branch.
     */
    public static final int MEDIA_TYPE_IMAGE = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;

    /**
     * Bundle keys for the two arguments, read back through getArgs() in onViewBound.
     */
    private static final String KEY_MEDIA_TYPE = "MediaPreviewController.mediaType";
    private static final String KEY_PATH = "MediaPreviewController.path";

    @BindView(R.id.iv_photo) protected ImageView mIvPhoto;
    @BindView(R.id.vv_video) protected VideoView mVvVideo;

    /**
     * Packs the type and path into a Bundle and hands it to the Bundle constructor, so both ways
     * of creating this controller share one set of args.
     */
    public MediaPreviewController(int mediaType, String path) {
        this(args(mediaType, path));
    }

    public MediaPreviewController(Bundle args) {
        super(args);
    }

    private static Bundle args(int mediaType, String path) {
        Bundle args = new Bundle();
        args.putInt(KEY_MEDIA_TYPE, mediaType);
        args.putString(KEY_PATH, path);
        return args;
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);
        String path = getArgs().getString(KEY_PATH);
        // A missing type key reads as 0 through Bundle.getInt, which takes the image branch.
        if (getArgs().getInt(KEY_MEDIA_TYPE) == MEDIA_TYPE_VIDEO) {
            mIvPhoto.setVisibility(View.GONE);
            mVvVideo.setVisibility(View.VISIBLE);
            // Looping is set in the prepared listener because the MediaPlayer is only handed over
            // once the VideoView has prepared the file.
            mVvVideo.setOnPreparedListener(player -> player.setLooping(true));
            mVvVideo.setVideoPath(path);
            mVvVideo.start();
        } else {
            mVvVideo.setVisibility(View.GONE);
            mIvPhoto.setVisibility(View.VISIBLE);
            Glide.with(view.getContext()).load(new File(path)).into(mIvPhoto);
        }
    }

    @Override
    protected void onDestroyView(@NonNull View view) {
        // Runs for both media types, including when the VideoView was hidden and never given a
        // path.
        mVvVideo.stopPlayback();
        // The activity may be destroyed already; the application's request manager clears any target.
        Glide.with(view.getContext().getApplicationContext()).clear(mIvPhoto);
        super.onDestroyView(view);
    }

    @Override
    public boolean handleBack() {
        // Returning true tells the router the back press is handled, since onBtnClose has already
        // popped this controller.
        onBtnClose();
        return true;
    }

    @OnClick(R.id.btn_close)
    protected void onBtnClose() {
        popCurrentControllerFromMainRouter();
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_media_preview;
    }

    //region Test Automation

    @Override
    protected boolean taEnabled() {
        return true;
    }

    @Override
    protected String taTestName() {
        return "MediaPreviewTA";
    }

    @Override
    protected boolean taHandleCommands(TACommand command, VLTAUnit unit) {
        // Base-class commands are tried first; only names it does not handle reach this switch.
        if (super.taHandleCommands(command, unit)) return true;
        switch (command.name()) {
            case "cancel":
            case "exit":
            case "close":
                // Advances the script engine, closes the preview the same way the close button
                // does, then finishes the unit's flow. Any other name returns false.
                TAScriptEngine.INSTANCE.next();
                onBtnClose();
                unit.flow_finish();
                return true;
            default:
                return false;
        }
    }

    //endregion
}
