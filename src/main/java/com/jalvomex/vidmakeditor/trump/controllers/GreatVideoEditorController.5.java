package com.jalvomex.vidmakeditor.trump.controllers;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.album.AlbumController;
import com.jalvomex.vidmakeditor.trump.album.AlbumMediaItem;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ClipTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu.ClipMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add.DecoCaptionAddController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add.DecoTextAddController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add.StickerAddController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.DecoMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoLayer2;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu.TransitionMenuController;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoDurationBase;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.pip.PIPGIFData;
import com.syletia.vimomodule.deco.Overlay.pip.PIPImageData;
import com.syletia.vimomodule.player.DecoPlayer.OverlayDecoPlayer;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.CGRange2;
import java.util.List;
import java.util.UUID;

public class GreatVideoEditorController extends TimedControllerBase
        implements ViewTreeObserver.OnGlobalLayoutListener,
        OverlayDecoPlayer.Listener,
        ComplexPlayerController.Delegate,
        ClipTimelineController.Delegate,
        DecoTimelineController.Delegate,
        ClipMenuController.Delegate,
        TransitionMenuController.Delegate,
        DecoMenuController.Delegate {

    private Router mDecoMenuRouter = null;
    private Router mDecoAddRouter = null;

    private ComplexPlayerController mPlayerController = null;
    private ClipTimelineController mClipTimelineController = null;
    private DecoTimelineController mDecoTimelineController = null;

    private DecoMenuController mDecoMenuController = null;

    private StickerAddController mStickerAddController = null;
    private DecoCaptionAddController mCaptionAddController = null;
    private DecoTextAddController mTextAddController = null;

    private Handler mUIHandler = null;
    private Project mProject;

    @BindView(R.id.btn_clip_add) protected View mBtnClipAdd;
    @BindView(R.id.container_deco_add) protected ViewGroup mContainerDecoAdd;
    @BindView(R.id.container_deco_menu) protected ViewGroup mContainerDecoMenu;
    @BindView(R.id.container_clip_timeline) protected ViewGroup mContainerClipTimeline;
    @BindView(R.id.container_time_panel) protected ViewGroup mContainerTimePanel;
    @BindView(R.id.scrollview_timeline) protected VLHScrollView mScrollViewTimeline;
    @BindView(R.id.container_deco_add_buttons) protected LinearLayout mContainerDecoButtons;
    @BindView(R.id.btn_undo) protected ImageButton mBtnUndo;
    @BindView(R.id.btn_redo) protected ImageButton mBtnRedo;

    /**
     * EDIT_STATE_CHANGING is a transient state during the exit animation. Only EDIT_STATE_NONE
     * allows entering deco edit mode.
     */
    enum EDIT_STATE {
        EDIT_STATE_NONE,
        EDIT_STATE_CHANGING,
        EDIT_STATE_ADD_STICKER,
        EDIT_STATE_ADD_LABEL,
        EDIT_STATE_ADD_BGM,
        EDIT_STATE_ADD_SOUND_FX,
        EDIT_STATE_ADD_SOUND_RECORD,
        EDIT_STATE_ADD_CAPTION,
        EDIT_STATE_ADD_PIP_IMAGE,
        EDIT_STATE_ADD_PIP_GIF,
        EDIT_STATE_ADD_TEXT,
        EDIT_STATE_DECO,
        EDIT_STATE_CLIP,
        EDIT_STATE_TRANSITION,
    }

    private void enterPIPImageAddMode(DecoLayer2 aLayer) {

        setUIState(EDIT_STATE.EDIT_STATE_ADD_PIP_IMAGE);

        cmdStop();

        AlbumController controller = new AlbumController(AlbumController.MENU_SPEC_PHOTO, false,false, new AlbumController.Delegate() {
            @Override
            public void onComplete(AlbumController aController, List<AlbumMediaItem> someMedia) {
                PIPImageData data = null;
                boolean valid = false;

                // Only the first selected item is used. An empty or null selection follows the
                // invalid path.
                if(someMedia != null && someMedia.size() != 0) {
                    data = new PIPImageData(someMedia.get(0));
                    valid = data.isValid();
                }

                // The album is popped and the state reset to NONE before enterDecoEditMode runs,
                // because that method requires the NONE state.
                getRouter().popCurrentController();

                setUIState(EDIT_STATE.EDIT_STATE_NONE);

                if (valid) {

                    // The deco is added directly here. The pushed action records it so undo can
                    // delete it by identifier.
                    addNewPIPImageDeco(data, aLayer);

                    Action_DecoAdd action = new Action_DecoAdd(data.identifier(), mPlayerController.getCurrentTime(), data.representation());
                    pushAction(action,false);
                    enterDecoEditMode(aLayer, data);
                } else {
                    // For an image that cannot be used, only a log line is written and no dialog
                    // is shown, unlike the GIF flow.
                    Log.d("dev", "이미지를 읽을 수 없습니다.");
                }
            }

            @Override
            public void onCancel(AlbumController aController) {
                getRouter().popCurrentController();

                setUIState(EDIT_STATE.EDIT_STATE_NONE);
            }
        });

        // The album is pushed onto the main router, and both delegate callbacks pop it again.
        getRouter().pushController((RouterTransaction.with(controller))
                .pushChangeHandler(new VerticalChangeHandler(false))
                .popChangeHandler(new VerticalChangeHandler()));
    }

    private void enterPIPGIFAddMode(DecoLayer2 aLayer) {

        setUIState(EDIT_STATE.EDIT_STATE_ADD_PIP_GIF);

        cmdStop();

        AlbumController controller = new AlbumController(AlbumController.MENU_SPEC_GIF, false,false, new AlbumController.Delegate() {
            @Override
            public void onComplete(AlbumController aController, List<AlbumMediaItem> someMedia) {
                PIPGIFData data = null;
                boolean valid = false;

                if(someMedia != null && someMedia.size() != 0) {
                    data = new PIPGIFData(someMedia.get(0));
                    valid = data.isValid();
                }

                getRouter().popCurrentController();

                setUIState(EDIT_STATE.EDIT_STATE_NONE);

                if (valid) {

                    addNewPIPGIFDeco(data, aLayer);

                    Action_DecoAdd action = new Action_DecoAdd(data.identifier(), mPlayerController.getCurrentTime(), data.representation());
                    pushAction(action,false);
                    enterDecoEditMode(aLayer, data);
                } else {
                    Log.d("dev", "GIF를 읽을 수 없습니다.");

                    String strTitle = getResources().getString(R.string.common_warning);
                    String strDesc = getResources().getString(R.string.editor_pip_gif_invaild_desc);

                    // For a GIF that cannot be used, a warning dialog is shown after the album has
                    // closed.
                    showWarningDialog(strTitle, strDesc);
                }
            }

            @Override
            public void onCancel(AlbumController aController) {
                getRouter().popCurrentController();

                setUIState(EDIT_STATE.EDIT_STATE_NONE);
            }
        });

        getRouter().pushController((RouterTransaction.with(controller))
                .pushChangeHandler(new VerticalChangeHandler(false))
                .popChangeHandler(new VerticalChangeHandler()));
    }

    /**
     * The caller passes the UI state to use. Playback stops, and the top menu, play controls and
     * clip-add button are hidden until exitActorAddMode restores them.
     */
    private void enterActorAddMode(EDIT_STATE aUIState, String aAssetName, DecoLayer2 aLayer) {

        cmdStop();

        setUIState(aUIState);

        showTopMenu(false);
        hidePlayControlUI();

        mBtnClipAdd.setVisibility(View.GONE);

        mStickerAddController = new StickerAddController(aAssetName, mProject, mPlayerController, aLayer, new StickerAddController.Delegate() {
            @Override
            public void StickerAddController_onDone(StickerAddController aController, DecoData aData, NSDictionary aDependentAsset, boolean aNeedTextEdit) {

                // The field is cleared before exitActorAddMode, so no later path holds the
                // finished controller.
                mStickerAddController = null;

                // The add mode is closed first, which resets the state to NONE so
                // enterDecoEditMode can proceed.
                exitActorAddMode();

                if(aData != null) {
                    Action_DecoAdd action = new Action_DecoAdd(aData.identifier(), mPlayerController.getCurrentTime(), aData.representation());
                    pushAction(action,false);

                    // The layer is resolved from the created deco's type instead of reusing
                    // aLayer.
                    DecoLayer2 layer = mDecoTimelineController.getDecoLayerByType(aData.type());
                    enterDecoEditMode(layer, aData);

                    // The text editor opens only for decos of type "label" that ask for it.
                    if(aData.type().equals("label")) {
                        if(aNeedTextEdit) {
                            showTextEditViewController(aData);
                        }
                    }

                    saveProject(mProject, false);

                    // A deco that is not available is still added and saved. The paid-feature
                    // dialog follows.
                    if(!aData.isAvailable()) {
                        showPaidFeatureDialog();
                    }

                    // An analytics event records the asset name and the deco type.
                    Answers.getInstance().logCustom(new CustomEvent("deco").putCustomAttribute("name", DecoManagerFacade.getAssetName(aDependentAsset)).putCustomAttribute("type", aData.type()));
                }
            }

            @Override
            public void StickerAddController_onCancel(StickerAddController aController) {
                mStickerAddController = null;

                exitActorAddMode();
            }
        });

        // setRoot replaces any controller already in the deco-add router. The container is made
        // visible only after the root is set.
        mDecoAddRouter.setRoot(RouterTransaction.with(mStickerAddController)
                .pushChangeHandler(new VerticalChangeHandler(200))
                .popChangeHandler(new VerticalChangeHandler(200)));

        mContainerDecoAdd.setVisibility(View.VISIBLE);
    }

    private void enterCaptionAddMode(EDIT_STATE aUIState, DecoLayer2 aLayer) {

        cmdStop();

        setUIState(aUIState);

        showTopMenu(false);
        hidePlayControlUI();

        mBtnClipAdd.setVisibility(View.GONE);

        mCaptionAddController = new DecoCaptionAddController(mProject, mPlayerController, aLayer, new DecoCaptionAddController.Delegate() {
            @Override
            public void onComplete(DecoCaptionAddController aController, DecoData aData, NSDictionary aDependentAsset, boolean aNeedTextEdit) {

                mCaptionAddController = null;

                exitActorAddMode();

                if(aData != null) {
                    Action_DecoAdd action = new Action_DecoAdd(aData.identifier(), mPlayerController.getCurrentTime(), aData.representation());
                    pushAction(action,false);

                    enterDecoEditMode(aLayer, aData);

                    if(aNeedTextEdit) {
                        showTextEditViewController(aData);
                    }

                    saveProject(mProject, false);

                    if(!aData.isAvailable()) {
                        showPaidFeatureDialog();
                    }
                }
            }

            @Override
            public void onPurchase(DecoCaptionAddController aController) {
                showStore("com.syletia.caption");
            }

            @Override
            public void onCancel(DecoCaptionAddController aController) {
                mCaptionAddController = null;

                exitActorAddMode();
            }
        });

        mDecoAddRouter.setRoot(RouterTransaction.with(mCaptionAddController)
                .pushChangeHandler(new VerticalChangeHandler(200))
                .popChangeHandler(new VerticalChangeHandler(200)));

        mContainerDecoAdd.setVisibility(View.VISIBLE);
    }

    private void enterTextAddMode(EDIT_STATE aUIState, DecoLayer2 aLayer) {
        cmdStop();

        setUIState(aUIState);

        showTopMenu(false);
        hidePlayControlUI();

        mBtnClipAdd.setVisibility(View.GONE);

        mTextAddController = new DecoTextAddController(mProject, mPlayerController, aLayer, new DecoTextAddController.Delegate() {
            @Override
            public void onComplete(DecoTextAddController aController, DecoData aData, NSDictionary aDependentAsset, boolean aNeedTextEdit) {

                mTextAddController = null;

                exitActorAddMode();

                if(aData != null) {
                    Action_DecoAdd action = new Action_DecoAdd(aData.identifier(), mPlayerController.getCurrentTime(), aData.representation());
                    pushAction(action,false);

                    enterDecoEditMode(aLayer, aData);

                    if(aNeedTextEdit) {
                        showTextEditViewController(aData);
                    }

                    if(!aData.isAvailable()) {
                        showPaidFeatureDialog();
                    }

                    saveProject(mProject, false);
                }
            }

            @Override
            public void onPurchase(DecoTextAddController aController) {
                showStore("com.jalvomex.vidmakeditor.trump.allfeatures");
            }

            @Override
            public void onCancel(DecoTextAddController aController) {
                mTextAddController = null;

                exitActorAddMode();
            }
        });

        mDecoAddRouter.setRoot(RouterTransaction.with(mTextAddController)
                .pushChangeHandler(new VerticalChangeHandler(200))
                .popChangeHandler(new VerticalChangeHandler(200)));

        mContainerDecoAdd.setVisibility(View.VISIBLE);
    }

    /**
     * All three add modes share this exit. It sets the state to NONE synchronously, while the
     * container is hidden later.
     */
    private void exitActorAddMode() {
        mDecoAddRouter.popCurrentController();

        // Hide the container only after the pop animation has finished.
        mUIHandler.postDelayed(() -> {
            if(isViewDestroyed()) {
                return;
            }
            mContainerDecoAdd.setVisibility(View.GONE);
        }, 200);

        showTopMenu(true);
        showPlayControlUI();

        mBtnClipAdd.setVisibility(View.VISIBLE);
        // Undo and redo are shown again in every case, whatever their state was before.
        mBtnUndo.setVisibility(View.VISIBLE);
        mBtnRedo.setVisibility(View.VISIBLE);

        setUIState(EDIT_STATE.EDIT_STATE_NONE);
    }

    private void enterDecoEditMode(DecoLayer2 aLayer, DecoData aData) {
        // Deco edit mode starts only from EDIT_STATE_NONE and otherwise returns without doing
        // anything. Every add flow therefore resets the state to NONE, directly or through
        // exitActorAddMode, before it calls this method.
        if(!isUIState(EDIT_STATE.EDIT_STATE_NONE)) {
            return;
        }

        setUIState(EDIT_STATE.EDIT_STATE_DECO);
        lockInteraction();

        cmdStop();

        showHelpTooltips(false);

        showTopMenu(false);
        showBottomMenu(false);

        mBtnClipAdd.setVisibility(View.GONE);

        // The duration is fetched before editing begins. The seek callback below reads its pixel
        // range later.
        DecoDurationBase duration = aLayer.decoDuration(aData);

        // 데코 편집 중에는 데코 추가 버튼들을 숨긴다.
        mContainerDecoButtons.setVisibility(View.INVISIBLE);

        mDecoTimelineController.enterDecoEditMode(aLayer, aData);

        mClipTimelineController.showTransitionViews(false);
        mClipTimelineController.setHighlightRange(duration.getTimeRange());

        // This is the combined pixel height of the deco layer, the clip timeline and the time
        // panel, for example 120 + 200 + 60 = 380. The deco menu receives it as its first
        // argument.
        int nTotalHeight = aLayer.getHeight() + mContainerClipTimeline.getHeight() + mContainerTimePanel.getHeight();

        mDecoMenuController = new DecoMenuController(nTotalHeight, aData, true, true,  mPlayerController, this);

        mDecoMenuController.setCurrentTime(mPlayerController.getCurrentTime());

        mDecoMenuRouter.setRoot(RouterTransaction.with(mDecoMenuController)
                .pushChangeHandler(new VerticalChangeHandler(200))
                .popChangeHandler(new VerticalChangeHandler(200)));

        mContainerDecoMenu.setVisibility(View.VISIBLE);

        // For a deco that is not editable, on-player editing is switched off, and no deco is set
        // for editing.
        if(aData.isEditable()) {
            mPlayerController.enableDecoEdit(true);
            mPlayerController.setEditDeco(aData);
        } else {
            mPlayerController.enableDecoEdit(false);
        }

        // If the playhead is outside the deco's time range, the player seeks to the range start
        // first. Interaction stays locked until the seek's completion callback runs.
        if(!aData.containsTime(mPlayerController.getCurrentTime())) {
            lockInteraction();

            mScrollViewTimeline.setIgnoreScrollingEvent(true);
            // The scroll range is opened to infinite during the seek so the jump is not held
            // inside the previous range. Scrolling events are ignored so the seek does not come
            // back through the scroll listener.
            mScrollViewTimeline.setScrollRange(CGRange2.newInfiniteRange());

            seekToTimeAndUpdate(aData.getTimeRange().start, true, new Runnable() {
                @Override
                public void run() {
                    // The seek completes asynchronously, and the view may have been destroyed by
                    // then.
                    if(isViewDestroyed()) {
                        return;
                    }
                    // The scroll view is limited to the deco's pixel range, so scrolling stays
                    // within the edited deco. A copy is passed so the scroll view does not share
                    // the duration's range object.
                    mScrollViewTimeline.setScrollRange(duration.getPixelRange().copy());
                    mScrollViewTimeline.setIgnoreScrollingEvent(false);

                    unlockInteraction();
                }
            });
        } else {
            mScrollViewTimeline.setScrollRange(duration.getPixelRange().copy());

            unlockInteraction();
        }
    }

    private void exitDecoEditMode() {
        // A null menu controller means deco edit mode is not active, so a repeated exit does
        // nothing.
        if(mDecoMenuController == null) {
            return;
        }

        // EDIT_STATE_CHANGING covers the 200 ms menu pop animation. enterDecoEditMode rejects
        // calls until the delayed block below sets the state back to NONE.
        setUIState(EDIT_STATE.EDIT_STATE_CHANGING);
        lockInteraction();

        cmdStop();

        showHelpTooltips(true);

        showTopMenu(true);

        showBottomMenu(true);

        mBtnClipAdd.setVisibility(View.VISIBLE);
        showUndoRedoUI(true);

        mDecoTimelineController.exitEditMode();

        // 데코 편집에서 나올 때 데코 추가 버튼들을 다시 보인다.
        mContainerDecoButtons.setVisibility(View.VISIBLE);

        mClipTimelineController.showTransitionViews(true);
        mClipTimelineController.setHighlightRange(null);

        mScrollViewTimeline.setScrollRange(CGRange2.newInfiniteRange());

        mPlayerController.setEditDeco(null);
        mPlayerController.enableDecoEdit(true);

        mDecoMenuRouter.popCurrentController();

        // Callbacks are turned off before the reference is dropped, so the menu cannot call back
        // into this controller while it pops out.
        mDecoMenuController.enableCallbacks(false);

        mDecoMenuController = null;

        // The 200 ms delay matches the VerticalChangeHandler(200) used for the deco menu.
        // unlockInteraction runs even when the view is already destroyed.
        mUIHandler.postDelayed(() -> {
            unlockInteraction();

            if(isViewDestroyed()) {
                return;
            }

            setUIState(EDIT_STATE.EDIT_STATE_NONE);

            mContainerDecoMenu.setVisibility(View.GONE);
        }, 200);

        saveProject(mProject, false);
    }

    /**
     * The deco's representation is captured when the action is created. Redo re-adds it from that
     * snapshot under the same identifier, and undo deletes it by identifier.
     */
    public class Action_DecoAdd extends Action_DecoBase {
        private NSDictionary mDecoInfo;

        public Action_DecoAdd(UUID aDecoID, CMTime aDecoCurrentTime, NSDictionary aDecoInfo) {
            super(aDecoID, aDecoCurrentTime);
            this.mDecoInfo = aDecoInfo;
        }

        @Override
        public void doAction() {
            super.doAction();

            action_deco_add(mDecoID, mDecoInfo);
        }

        @Override
        public void undoAction() {
            super.undoAction();

            action_deco_delete(mDecoID);
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_add);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    public void updateToCurrentTime() {

        if(isViewDestroyed()) {
            return;
        }

        // Before the player controller exists, time zero is used.
        updateToTime(mPlayerController != null ? mPlayerController.getCurrentTime() : CMTime.kCMTimeZero());
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
}
