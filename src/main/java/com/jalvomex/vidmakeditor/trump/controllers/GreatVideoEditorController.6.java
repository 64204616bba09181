package com.jalvomex.vidmakeditor.trump.controllers;
import android.graphics.Color;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler;
import com.siebeprojects.samples.keyboardheight.KeyboardHeightProvider;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ClipTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu.ClipMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.common.TextEditController2;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add.AudioRecordController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add.DecoCaptionAddController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add.DecoTextAddController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add.SoundAddController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add.StickerAddController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.DecoMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu.TransitionMenuController;
import com.jalvomex.vidmakeditor.trump.editor.common.item_selection.RadioSelector;
import com.jalvomex.vidmakeditor.trump.editor.deco.DecoUXDef;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoDurationBase;
import com.jalvomex.vidmakeditor.trump.manager.action_manager.ActionManager;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.jalvomex.vidmakeditor.trump.utils.ui.PerformClickFrameLayout;
import com.syletia.vimomodule.VMTextEngine.VMAttrText;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.OverlayDeco;
import com.syletia.vimomodule.deco.Overlay.caption.CaptionDecoData2;
import com.syletia.vimomodule.deco.Overlay.label.LabelActor;
import com.syletia.vimomodule.deco.Overlay.label.LabelActorData;
import com.syletia.vimomodule.deco.Overlay.text.TextDeco;
import com.syletia.vimomodule.deco.Overlay.text.TextDecoData;
import com.syletia.vimomodule.player.DecoPlayer.OverlayDecoPlayer;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.utils.AnimationHelper;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.TimeConvert;

/**
 * Editor screen controller: bottom and top menus, undo/redo and play buttons,
 * deco add buttons, and the text edit and store screens.
 */
public class GreatVideoEditorController extends TimedControllerBase implements
        ViewTreeObserver.OnGlobalLayoutListener,
        OverlayDecoPlayer.Listener, ComplexPlayerController.Delegate,
        ClipTimelineController.Delegate, DecoTimelineController.Delegate,
        ClipMenuController.Delegate, TransitionMenuController.Delegate,
        DecoMenuController.Delegate {

    @BindView(R.id.tv_cur_time)
    protected TextView mTvCurrentTime;
    @BindView(R.id.tv_duration)
    protected TextView mTvDuration;
    @BindView(R.id.btn_prev_clip)
    protected View mBtnPrevClip;
    @BindView(R.id.btn_next_clip)
    protected View mBtnNextClip;
    @BindView(R.id.btn_play)
    protected ImageButton mBtnPlay;
    @BindView(R.id.btn_undo)
    protected ImageButton mBtnUndo;
    @BindView(R.id.btn_redo)
    protected ImageButton mBtnRedo;
    @BindView(R.id.iv_top_export_lock)
    protected ImageView mIvExportLock;

    @BindView(R.id.container_control_area)
    protected ViewGroup mContainerControlArea;
    @BindView(R.id.container_top_menu)
    protected ViewGroup mContainerTopMenu;
    @BindView(R.id.container_bottom_menu)
    protected ViewGroup mContainerBottomMenu;
    @BindView(R.id.container_deco_add_buttons)
    protected LinearLayout mContainerDecoButtons;
    @BindView(R.id.container_btn_forward)
    protected PerformClickFrameLayout mBtnFwd;
    @BindView(R.id.container_btn_rewind)
    protected PerformClickFrameLayout mBtnRew;

    @BindView(R.id.btn_bottom_sticker)
    protected DRImageTextButton2 mBtnBottomSticker;
    @BindView(R.id.btn_bottom_audio)
    protected DRImageTextButton2 mBtnBottomAudio;
    @BindView(R.id.btn_bottom_text)
    protected DRImageTextButton2 mBtnBottomText;
    @BindView(R.id.btn_bottom_pip)
    protected DRImageTextButton2 mBtnBottomPIP;
    @BindView(R.id.btn_bottom_filter)
    protected DRImageTextButton2 mBtnBottomFilter;

    private KeyboardHeightProvider mKeyboardHeightProvider;

    /**
     * Sub controllers stay null until they are created. The update paths check each one before
     * use.
     */
    private ComplexPlayerController mPlayerController = null;
    private ClipTimelineController mClipTimelineController = null;
    private DecoTimelineController mDecoTimelineController = null;

    private ClipMenuController mClipMenuController = null;
    private DecoMenuController mDecoMenuController = null;
    private TransitionMenuController mTransitionMenuController = null;

    private StickerAddController mStickerAddController = null;

    private DecoCaptionAddController mCaptionAddController = null;
    private SoundAddController mSoundAddController = null;

    private AudioRecordController mAudioRecordingController = null;

    private DecoTextAddController mTextAddController = null;
    private TextEditController2 mTextEditController2 = null;

    /**
     * Passed to the text editor on creation. It stays 0 until it is set.
     */
    private int mMenuAreaHeight = 0;

    private Project mProject;

    private ActionManager mActionManager;

    /*==============================================================================================
     Action 관련 UI 업데이트
     ==============================================================================================*/
    private void updateUndoUI() {
        // Undo and redo are tinted and enabled only when the action manager can undo or redo.
        // Otherwise they are dark gray and disabled.
        mBtnUndo.setColorFilter(mActionManager.canUndo() ? -14237509 : Color.DKGRAY);
        mBtnUndo.setEnabled(mActionManager.canUndo());

        mBtnRedo.setColorFilter(mActionManager.canRedo() ? -14237509 : Color.DKGRAY);
        mBtnRedo.setEnabled(mActionManager.canRedo());
    }

    private void showUndoRedoUI(boolean show) {
        // GONE rather than INVISIBLE, so the buttons give up their layout space.
        int visibility = show ? View.VISIBLE : View.GONE;
        mBtnRedo.setVisibility(visibility);
        mBtnUndo.setVisibility(visibility);
    }

    /*==============================================================================================
     UI 표시
     ==============================================================================================*/
    private void updateBtmMenuUI() {
        int pageNo = mDecoTimelineController.getCurrentPageNo();
        // Each bottom button's tag must be an Integer page number. A null or non-Integer tag
        // throws here. The focus goes to the button whose tag matches the deco timeline's current
        // page.
        mBtnBottomAudio.setFocus(pageNo == (int)mBtnBottomAudio.getTag());
        mBtnBottomSticker.setFocus(pageNo == (int)mBtnBottomSticker.getTag());
        mBtnBottomText.setFocus(pageNo == (int)mBtnBottomText.getTag());
        mBtnBottomPIP.setFocus(pageNo == (int)mBtnBottomPIP.getTag());
        mBtnBottomFilter.setFocus(pageNo == (int)mBtnBottomFilter.getTag());
    }

    private void showTopMenu(boolean show) {
        if (show) {
            mContainerTopMenu.setVisibility(View.VISIBLE);
        } else {
            mContainerTopMenu.setVisibility(View.GONE);
        }
        // The export lock is refreshed whenever the top menu is shown or hidden.
        updateExportBtn();
    }

    private void showBottomMenu(boolean show) {
        if (show) {
            int menuBarAreaHeight = mContainerControlArea.getHeight();
            // Shown, the menu sits flush with the bottom of the control area. For example, with a
            // 400 px area and a 120 px menu, the target y is 280. Hidden, it moves to y = 400,
            // just below the area.
            AnimationHelper.animationYPos(mContainerBottomMenu,
                    menuBarAreaHeight - mContainerBottomMenu.getHeight(), 300L, null);
        } else {
            int menuBarAreaHeight = mContainerControlArea.getHeight();
            AnimationHelper.animationYPos(mContainerBottomMenu, menuBarAreaHeight, 300L, null);
        }
        // The buttons are disabled while hidden, so taps on the off-screen menu do nothing.
        mBtnBottomSticker.setEnabled(show);
        mBtnBottomAudio.setEnabled(show);
        mBtnBottomText.setEnabled(show);
        mBtnBottomPIP.setEnabled(show);
    }

    private void showPlayControlUI() {
        mBtnPlay.setVisibility(View.VISIBLE);
        mBtnPrevClip.setVisibility(View.VISIBLE);
        mBtnNextClip.setVisibility(View.VISIBLE);

        mBtnFwd.setVisibility(View.VISIBLE);
        mBtnRew.setVisibility(View.VISIBLE);
    }

    private void hidePlayControlUI() {
        mBtnPlay.setVisibility(View.GONE);
        mBtnPrevClip.setVisibility(View.GONE);
        mBtnNextClip.setVisibility(View.GONE);

        mBtnFwd.setVisibility(View.GONE);
        mBtnRew.setVisibility(View.GONE);
    }

    /**
     * 시간 업데이트에 따라 UI 업데이트
     */
    @Override
    public void updateToTime(CMTime time) {
        // The view may already be destroyed when a time update arrives. Bound views and sub
        // controllers are not touched then.
        if (isViewDestroyed()) return;

        // The time shown comes from the player, not from the argument. It is zero while there is
        // no player.
        CMTime currentTime = CMTime.kCMTimeZero();
        if(mPlayerController != null) {
            currentTime = mPlayerController.getCurrentTime();
        }
        /*******************************
         * For sub ViewController Update
         *******************************/
        super.updateToTime(currentTime);

        updatePlayButton();
        updateTimeInfo();

        if (mClipTimelineController != null) {
            mClipTimelineController.updateToTime(currentTime);
        }
        if (mDecoTimelineController != null) {
            mDecoTimelineController.updateToTime(currentTime);
        }
        updateDecoAddButtons(currentTime);
        if (mClipMenuController != null) {
            mClipMenuController.updateToTime(currentTime);
        }
        if (mTransitionMenuController != null) {
            mTransitionMenuController.updateToTime(currentTime);
        }
        if (mDecoMenuController != null) {
            mDecoMenuController.updateToTime(currentTime);
        }
        if (mAudioRecordingController != null) {
            mAudioRecordingController.updateToTime(currentTime);
        }
    }

    /**
     * 현재 VideoEditorController의 상태를 업데이트 한다.
     */
    @Override
    public void updateState() {
        if (isViewDestroyed()) return;

        // Sub controllers are created lazily and may be null, so each is checked before it is
        // refreshed.
        super.updateState();

        updateUndoUI();
        updateBtmMenuUI();

        /*******************************
         * For sub ViewController Update
         *******************************/
        if (mClipTimelineController != null) {
            mClipTimelineController.updateState();
        }
        if (mDecoTimelineController != null) {
            mDecoTimelineController.updateState();
        }
        if (mClipMenuController != null) {
            mClipMenuController.updateState();
        }
        if (mTransitionMenuController != null) {
            mTransitionMenuController.updateState();
        }
        if (mDecoMenuController != null) {
            mDecoMenuController.updateState();
        }
        if (mSoundAddController != null) {
            mSoundAddController.updateState();
        }
        if (mStickerAddController != null) {
            mStickerAddController.updateState();
        }
        if (mTextAddController != null) {
            mTextAddController.updateState();
        }
        if (mCaptionAddController != null) {
            mCaptionAddController.updateState();
        }

        // Project state changes can add or remove paid items, so the export lock is re-evaluated
        // on every state update.
        updateExportBtn();
    }

    private void updateTimeInfo() {
        if (isViewDestroyed()) return;

        CMTime currentTime = CMTime.kCMTimeZero();
        if(mPlayerController != null) {
            currentTime = mPlayerController.getCurrentTime();
        }
        // The current time is shown with tenths of a second and the project duration in whole
        // seconds. Both are truncated to whole milliseconds first.
        mTvCurrentTime.setText(TimeConvert.timeToStringMMSS_S((long) currentTime.getMilliseconds()));
        mTvDuration.setText(TimeConvert.timeToStringMMSS((long) mProject.getDuration().getMilliseconds()));
    }

    private void updatePlayButton() {
        int resId = mPlayerController.mIsPlaying ? R.drawable.common_pause : R.drawable.common_btn_play;
        mBtnPlay.setImageResource(resId);
    }

    private void updateDecoAddButtons(CMTime currentTime) {

        // 데코의 최소 duration이 남아 있어야 추가할 수 있다.
        boolean fitMinusDuration = CMTime.Compare(currentTime, CMTime.Sub(mProject.getDuration(), VimoModuleConfig.DECO_MIN_DURATION_CMTIME)) < 0;
        for (int vi = 0; vi < mContainerDecoButtons.getChildCount(); vi++) {
            DRImageTextButton2 button = (DRImageTextButton2) mContainerDecoButtons.getChildAt(vi);
            // Every child of the deco button container must carry a DecoUXDef.DecoLayerSpec tag,
            // or this cast throws.
            DecoUXDef.DecoLayerSpec spec = (DecoUXDef.DecoLayerSpec) button.getTag();
            // A button is enabled only if its layer is available, enough time remains, and the
            // project accepts that deco type and layer at the current time.
            button.setEnabled(spec.mAvailable && fitMinusDuration
                    && mProject.canAddDeco(spec.mDecoType, spec.mLayerID, currentTime));
        }
    }

    private void updateExportBtn() {
        // The lock icon is shown only while the project contains paid items.
        boolean containsPaidItems = mProject.containsPaidItems();
        mIvExportLock.setVisibility(containsPaidItems ? View.VISIBLE : View.GONE);
    }

    private void showHelpTooltips(boolean show) {
        if(show) {
            // Requires the clip timeline controller to exist. It is not null-checked.
            mClipTimelineController.helpFadeIn();
        } else {
            mClipTimelineController.helpFadeOut();
        }
    }

    private void showTextEditViewController(final DecoData decoData) {
        // Opens only when there is a deco and no editor is already open. This prevents pushing a
        // second editor on top of the first.
        if (decoData != null && mTextEditController2 == null) {

            RadioSelector addOnSelector = null;
            // A caption that supports a name gets an add-on selector, initially at index 0. It is
            // attached only after the editor is pushed.
            if (decoData.type().equals("caption")) {
                CaptionDecoData2 captionDecoData = (CaptionDecoData2) decoData;
                if (captionDecoData.supportsName()) {
                    addOnSelector = new RadioSelector(getApplicationContext(), captionDecoData.getSelectorItemList(), 0);
                }
            }
            final String placeholder = getResources().getString(R.string.editor_common_placeholder);
            final OverlayDeco deco = mPlayerController.findOverlayDeco(decoData);
            final DecoDurationBase durationDeco = mDecoTimelineController.getDecoLayerByType(decoData.type()).decoDuration(decoData);

            // This is a snapshot taken before any edit. It is the "before" state of the undo
            // action built in onFinish, so it must be copied before the delegate can change
            // decoData.
            final DecoData beforeData = decoData.copy();

            mTextEditController2 = new TextEditController2(addOnSelector, mMenuAreaHeight, mKeyboardHeightProvider, new TextEditController2.Delegate() {

                // Only "text" decos carry attributed text with their own horizontal alignment.
                // Label and caption report no alignment control and read as centered.
                private boolean isAttrTextData() {
                    switch (decoData.type()) {
                        case "text": return true;
                        case "label": return false;
                        case "caption": return false;
                    }
                    return false;
                }

                @Override
                public boolean TextEditView_useHAlignment(TextEditController2 controller, int textIndex) {
                    return isAttrTextData();
                }

                @Override
                public Layout.Alignment TextEditView_getHAlignment(TextEditController2 controller, int textIndex) {
                    if (isAttrTextData()) {
                        TextDecoData tdd = (TextDecoData)decoData;
                        return VMAttrText.attrAlignmentToLayoutAlignment(tdd.mAttrText.getHorizontalAlignment());
                    } else {
                        return Layout.Alignment.ALIGN_CENTER;
                    }
                }

                @Override
                public void TextEditView_changedHAlignment(TextEditController2 controller, int textIndex, Layout.Alignment newAlign) {
                    if (isAttrTextData()) {
                        int attrAlign = VMAttrText.layoutAlignmentToAttrAlignment(newAlign);
                        TextDeco tde = (TextDeco) deco;
                        tde.getTextData().mAttrText.setHorizontalAlignment(attrAlign);
                        tde.setDrawMode(1);
                        deco.invalidate();
                        deco.update();
                    }
                }

                @Override
                public String TextEditView_getText(TextEditController2 controller, int textIndex) {
                    String ret = "";
                    switch (decoData.type()) {
                        case "text": {
                            ret = ((TextDeco) deco).getTextData().mAttrText.getText();
                        } break;
                        case "label": {
                            ret = ((LabelActor) deco).text();
                        } break;
                        case "caption": {
                            CaptionDecoData2 cdd = (CaptionDecoData2)decoData;
                            // A caption without a name has one text for every index. With a name,
                            // index 0 is the name and index 1 the body. Any other index yields "".
                            if (!cdd.supportsName()) {
                                ret = cdd.getText();
                            } else
                            if (textIndex == 0) {
                                ret = cdd.getNameText();
                            } else
                            if (textIndex == 1) {
                                ret = cdd.getText();
                            }
                        } break;
                    }
                    // Placeholder text is offered to the editor as an empty field. The match is
                    // exact, so text that only contains the placeholder is kept.
                    if (ret.equals(placeholder)) {
                        ret = "";
                    }
                    return ret;
                }

                @Override
                public void TextEditView_changedText(TextEditController2 controller, int textIndex, int start, int before, int count, String text) {
                    switch (decoData.type()) {
                        case "text": {
                            TextDeco tde = (TextDeco) deco;
                            tde.getTextData().mAttrText.updateText(text);
                            tde.setDrawMode(1);
                        } break;
                        case "label": {
                            ((LabelActor) deco).setText(text);
                        } break;
                        case "caption": {
                            CaptionDecoData2 cdd = (CaptionDecoData2)decoData;
                            if (!cdd.supportsName()) {
                                cdd.setText(text);
                            } else
                            if (textIndex == 0) {
                                cdd.setNameText(text);
                            } else
                            if (textIndex == 1) {
                                cdd.setText(text);
                            }
                        } break;
                        // Unknown deco types leave without invalidating or updating the deco or
                        // its timeline entry.
                        default:
                            return;
                    }
                    deco.invalidate();
                    deco.update();
                    // The timeline entry is refreshed too, so it reflects the new text while
                    // typing.
                    durationDeco.update();
                }

                @Override
                public void TextEditView_onFinish(TextEditController2 controller) {
                    // The editor is closed first, which clears mTextEditController2 and saves the
                    // project. The placeholder substitution and the undo action below come after
                    // that save.
                    hideTextEditViewController();

                    String text = "";
                    switch (decoData.type()) {
                        case "text": {
                            text = ((TextDeco) deco).getTextData().mAttrText.getText();
                        } break;
                        case "label": {
                            text = ((LabelActorData)decoData).getText();
                        } break;
                    }
                    // Only "text" and "label" are reset to the placeholder when empty. A caption
                    // keeps its text as typed, even when empty.
                    if (text.length() == 0) {
                        // 빈문자열이면 강제로 placeholder 셋팅
                        switch (decoData.type()) {
                            case "text": {
                                ((TextDeco) deco).getTextData().mAttrText.setText(placeholder); // 빈문자열을 정상적으로 표시하기위한 특수처리.
                            } break;
                            case "label": {
                                ((LabelActor) deco).setText(placeholder);
                            } break;
                        }
                    }

                    // 액션 적용
                    Action_DecoSetText action = new Action_DecoSetText(
                            decoData.identifier(),
                            mPlayerController.getCurrentTime(),
                            beforeData,
                            decoData.copy());
                    pushAction(action, true);
                }
            });

            // A label moves to its end before editing starts.
            switch (decoData.type()) {
                case "label": { ((LabelActorData) decoData).gotoEnd(); } break;
            }

            getRouter().pushController(RouterTransaction.with(mTextEditController2)
                    .pushChangeHandler(new VerticalChangeHandler(false)));
            if (addOnSelector != null) mTextEditController2.setAddOnView(addOnSelector.getView());
        }
    }

    private void hideTextEditViewController() {
        // Precondition: an editor is open, since mTextEditController2 is dereferenced without a
        // check. It is nulled after the pop so that showTextEditViewController can open a new one.
        mTextEditController2.willFinish();
        getRouter().popCurrentController();

        mTextEditController2 = null;

        //이 시점에서 저장한다.
        saveProject(mProject, false);
    }

    private void showStore(String initialItem) {
        // This screen is deactivated before the store is pushed. When the store completes,
        // updateState refreshes undo, menus and the export lock.
        deactivate();
        // Store screen is pushed with a fade both ways. Its delegate calls back when it completes.
        StoreController3 storeController = new StoreController3(initialItem, new StoreController3.Delegate() {
            @Override
            public void onComplete(StoreController3 controller) {
                GreatVideoEditorController.this.updateState();
            }
        });
        getRouter().pushController(RouterTransaction.with(storeController)
                .pushChangeHandler(new FadeChangeHandler(false))
                .popChangeHandler(new FadeChangeHandler()));
    }
}
