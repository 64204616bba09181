/*
 * Timeline strip for sound decorations: it adds a name label and an audio waveform view, which is
 * shown only in edit mode. configure requests the waveform data asynchronously for the SoundData.
 * updateLayout hands the sound's source range to the waveform. Time updates, layout, entering edit
 * mode and load completion all call updateWaveform, which fits the waveform to the part of this
 * view that is on screen.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.Timeline;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.audio_waveform.AudioWaveformData;
import com.jalvomex.vidmakeditor.trump.utils.audio_waveform.AudioWaveformManager;
import com.jalvomex.vidmakeditor.trump.utils.audio_waveform.AudioWaveformView;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.sound.SoundData;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;

public class DecoDurationSound extends DecoDurationBase {

    //---------------------------------------------------------------------------------------------
    //region Variables

    // ui
    @BindView(R.id.view_waveform) protected AudioWaveformView mViewWaveform;
    @BindView(R.id.tv_name) protected TextView mTvName;

    //endregion
    //---------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    //region Constructor

    public DecoDurationSound (Context context) {
        super(context);
    }
    public DecoDurationSound (Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public DecoDurationSound (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public DecoDurationSound (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
    }
    @Override
    protected int getLayoutResourceId () {
        // The layout must also hold the base ids, tv_name and view_waveform, since all of them are
        // looked up when bound.
        return R.layout.deco_duration_audio;
    }
    @Override
    protected boolean hasLayoutResource () {
        return true;
    }
    //endregion
    //---------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    //region Set
    @Override
    public void updateToTime(CMTime time) {
        super.updateToTime(time);
        // The waveform is refit on each time change, as the visible slice may have moved.
        updateWaveform();
    }

    @Override
    public void updateLayout() {
        super.updateLayout();

        // The waveform may not be bound yet or the data may not be configured when layout runs, so
        // both are checked.
        if (mViewWaveform != null && mDecoData != null) {
            // The decoration must be a SoundData here; any other type throws ClassCastException.
            SoundData soundData = (SoundData)mDecoData;
            mViewWaveform.setTimeRange(soundData.getSourceTimeRange());
            updateWaveform();
        }
    }

    @Override
    public void configure(DecoData decoData, int normalColor, int editColor) {
        super.configure(decoData, normalColor, editColor);

        // The type switch only logs; the three sound types do nothing further, and any other type
        // is logged.
        String type = mDecoData.type();
        switch (type) {
            case "sound_bgm":
                break;
            case "sound_fx":
                break;
            case "sound_record":
                break;
            default:
                Log.d("choi", "DecoDurationSound - wrong type - " + mDecoData.type());
                break;
        }

        SoundData soundData = (SoundData)mDecoData;
        // Loads the waveform for this sound through the shared manager; on failure nothing happens
        // and the waveform keeps whatever data it had.
        AudioWaveformManager.shared().loadWaveformForSound(soundData, new AudioWaveformManager.onLoadCompleteCallback() {
            @Override
            public void onLoadComplete(AudioWaveformData audioWaveformData) {
                mViewWaveform.setWaveformData(audioWaveformData);
                // The refit is posted to the waveform's message queue so it runs as a later step
                // on the UI thread, not inside the callback.
                mViewWaveform.post(() -> updateWaveform());
            }
            @Override
            public void onLoadFail() {

            }
        });
    }

    @Override
    public void setEdit(boolean edit, CMTimeRange availableRange, VLHScrollView scrollView){
        super.setEdit(edit,availableRange,scrollView);

        // mEdit was just set by the base, so the waveform follows the new mode.
        if(mEdit){

            mViewWaveform.setVisibility(View.VISIBLE);
            updateWaveform();
        }else{
            mViewWaveform.setVisibility(View.GONE);
        }



    }

    @Override
    public void updateInfo() {
        super.updateInfo();
        mTvName.setText(mDecoData.getDisplayName());
    }

    private void updateWaveform() {

        // Does nothing outside edit mode, where the waveform is hidden, or before it is bound.
        if (!mEdit || mViewWaveform == null) return;

        Rect rect = new Rect();
        // getLocalVisibleRect returns false when no part of this view is visible, and then the
        // waveform is left untouched.
        if (!getLocalVisibleRect(rect)) return;

        ViewGroup.LayoutParams layoutParams = mViewWaveform.getLayoutParams();
        // The waveform is sized and moved to cover only the visible slice; for example, a visible
        // rect of 300–700 gives width 400 at x 300.
        layoutParams.width = rect.width();
        mViewWaveform.setLayoutParams(layoutParams);
        mViewWaveform.setX(rect.left);
        mViewWaveform.setVisibleRect(rect);
        mViewWaveform.invalidate();
    }
    //endregion
    //---------------------------------------------------------------------------------------------

}
