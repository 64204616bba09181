/*
 * Shows the icon of a clip's end transition as a tappable badge with selected and disabled looks.
 * setClipView reads the clip's end transition type, setType looks up its TransitionInfo by name,
 * and updateUI draws the icon in black over a background chosen by selection. When enabled, a tap
 * marks the view selected before calling the listener, so the listener already sees it as
 * selected.
 */
package com.jalvomex.vidmakeditor.trump.editor.clip.timeline;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;
import com.syletia.vimomodule.resourceManager.TransitionInfo;
import com.syletia.vimomodule.resourceManager.TransitionManager;
import com.syletia.vimoutil.util.DpConverter;

@SuppressWarnings("WeakerAccess")
public class ClipTransitionView extends DRFrameLayout {
    public static final int WIDTH = DpConverter.dpToPx(30);

    // UI Elements
    @BindView(R.id.iv_bg)
    protected ImageView mIvBg;
    @BindView(R.id.iv_transition)
    protected ImageView mIvTransition;

    protected String mType;
    /**
     * Stays null until setType runs. Because updateUI dereferences it, calling setSelected or
     * updateUI before setType or setClipView fails.
     */
    protected TransitionInfo mTransInfo = null;

    protected ClipView mClipView;
    protected boolean mEnabled = true;
    protected boolean mSelected;
    public float mXPos;

    // Listener
    public interface Listener {
        void onClickTransitionView(ClipTransitionView view);
    }
    protected Listener mListener = null;

    public ClipTransitionView(Context context) {
        super(context);
    }

    public ClipTransitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipTransitionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClipTransitionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.clip_transition_view;
    }

    @Override
    protected boolean hasLayoutResource() {
        return true;
    }

    @Override
    protected void getUIReferences() {
    }

    @Override
    protected void addEvent() {
    }

    @Override
    protected void init(Context context, AttributeSet attributeSet) {
        super.init(context, attributeSet);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @OnClick(R.id.btn_transition)
    protected void onBtnTransition() {
        // The enabled state lives in mEnabled rather than the View flag, so disabled taps are
        // dropped here.
        if(!mEnabled)
            return;

        setSelected(true);
        if(mListener != null)
            mListener.onClickTransitionView(this);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public ClipView getClipView() {
        return mClipView;
    }

    public void setClipView(ClipView clipView) {
        mClipView = clipView;
        // The badge stands for the transition at the end of this clip, not at its start.
        setType(clipView.getVisualClip().getEndTransition().mType);
    }

    public void setType(String type) {
        mType = type;
        mTransInfo = TransitionManager.INSTANCE.getTransitionInfoByName(type);
        updateUI();
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection is kept only in mSelected. Since super is not called, only the background
        // drawable shows it.
        mSelected = selected;
        updateUI();
    }

    @Override
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        // Disabled is shown by half opacity. Since super is not called, the view still takes taps,
        // and onBtnTransition filters them.
        setAlpha((enabled) ? (1.0f) : (0.5f));
    }

    public void updateUI() {
        mIvTransition.setImageResource(mTransInfo.getIconResID());
        mIvTransition.setColorFilter(Color.BLACK);
        mIvBg.setImageResource((mSelected) ? (R.drawable.icon_transition_bg_sel) : (R.drawable.icon_transition_bg));
    }
}
