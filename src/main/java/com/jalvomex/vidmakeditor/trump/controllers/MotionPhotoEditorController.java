/*
 * Hosts a looping player in one child router and the label text editor in another, and feeds
 * overlays chosen in the bottom lists into both the Project and the player. Each change goes to
 * the project first (add, remove, purge of paid items), then to the player, then refreshes the
 * export lock icon from the project's paid state. The player's ready and end-of-stream callbacks
 * are posted to a main-thread Handler that restarts play from zero. onDestroyView clears that
 * Handler and nulls the player so late tasks do nothing. The project is saved without a preview
 * image on detach, and with one on back and before export.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler;
import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.common.TextEditController2;
import com.jalvomex.vidmakeditor.trump.controllers.export.ExportController;
import com.jalvomex.vidmakeditor.trump.controllers.utils.DialogController;
import com.jalvomex.vidmakeditor.trump.controllers.utils.ProjectHelper;
import com.jalvomex.vidmakeditor.trump.editor.deco.decoAdd.DecoStickerListView;
import com.jalvomex.vidmakeditor.trump.editor.deco.decoAdd.DecoTemplateContainer;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.siebeprojects.samples.keyboardheight.KeyboardHeightProvider;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.DecoHelper;
import com.syletia.vimomodule.deco.Overlay.OverlayDeco;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimomodule.deco.Overlay.label.LabelActor;
import com.syletia.vimomodule.deco.Overlay.template.TemplateActorData;
import com.syletia.vimomodule.generator.OverlayDecoRenderer;
import com.syletia.vimomodule.player.DecoPlayer.OverlayDecoPlayer;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.project.ProjectManager;
import com.syletia.vimoutil.time.CMTime;

import java.util.LinkedList;
import java.util.List;

/**
 * The motion-photo editor: one photo played in a loop with stickers, labels and a template over
 * it, picked from the bottom lists. Every overlay spans the whole loop. Export checks the paid
 * items first; leaving saves the project.
 */
public class MotionPhotoEditorController extends TimedControllerBase implements ComplexPlayerController.Delegate, OverlayDecoPlayer.Listener {

    public static final String CONTROLLER_TAG = "MotionPhotoEditorController";
    /**
     * Product identifier handed to StoreController3 from the paid-export dialog.
     */
    private static final String ALL_FEATURES = "com.jalvomex.vidmakeditor.trump.allfeatures";

    /**
     * None of these views is assigned in this class; onViewBound dereferences them, so they must
     * be bound before it runs.
     */
    protected ViewGroup mContainerTopMenu;
    protected ImageView mIvExportLock;
    protected ViewGroup mContainerVideo;
    protected ViewGroup mContainerMenu;
    protected DecoStickerListView mStickerListView;
    protected DecoTemplateContainer mTemplateContainer;
    protected DRImageTextButton2 mMotionStickerBtn;
    protected DRImageTextButton2 mLabelBtn;
    protected DRImageTextButton2 mTemplateBtn;
    protected ViewGroup mContainerSubmenu;

    private Project mProject;
    private ComplexPlayerController mPlayerController;
    /**
     * Holds at most the label text editor; see showLabelEditor.
     */
    private Router mSubmenuRouter;
    /**
     * Non-null while a label is being edited; showLabelEditor refuses to open a second editor
     * until onFinish clears it.
     */
    private TextEditController2 mTextEditController;
    private KeyboardHeightProvider mKeyboardHeightProvider;
    /**
     * Moves player callbacks onto the main thread; onDestroyView drops any that are still pending.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());

    public MotionPhotoEditorController(Project project) {
        mProject = project;
        // Counts one edit each time the editor is built from a project, keyed by the project's
        // name.
        ProjectManager.shared().incrementProjectEditCount(mProject.getName());
    }

    public MotionPhotoEditorController(Bundle args) {
        super(args);
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_motion_photo_editor;
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);

        // The photo plays for the default loop time; the overlays span the loop twice over.
        ProjectHelper.setMotionPhotoDuration(mProject, VimoModuleConfig.MOTION_PHOTO_DEFAULT_PLAY_TIME);

        // A new player controller is made on every bind, but it becomes the video router's root
        // only when that router has none yet.
        mPlayerController = new ComplexPlayerController(mProject, this, this);
        Router videoRouter = getChildRouter(mContainerVideo);
        if (!videoRouter.hasRootController()) {
            videoRouter.setRoot(RouterTransaction.with(mPlayerController));
        }
        mSubmenuRouter = getChildRouter(mContainerSubmenu);
        // Lets the submenu router pop its only controller, so closing the text editor leaves the
        // submenu empty.
        mSubmenuRouter.setPopsLastView(true);

        // The provider needs the activity and is closed in onDestroyView; the text editor gets it
        // to follow the keyboard.
        mKeyboardHeightProvider = new KeyboardHeightProvider(getActivity());
        mKeyboardHeightProvider.start();

        mStickerListView.setListener((listView, itemInfo) -> addDeco(itemInfo));
        mTemplateContainer.setListener((container, templateInfo) -> addDeco(templateInfo));
        // Opens on the sticker tab and shows the lock icon for any paid items already in the
        // project.
        onBtnStickers();
        updateExportLock();
    }

    @Override
    protected void onDetach(View view) {
        super.onDetach(view);
        // Saves without a preview whenever the view detaches, for example when another controller
        // is pushed over this one.
        saveProject(false);
    }

    @Override
    protected void onDestroyView(View view) {
        // Drops posted player callbacks, then unhooks the lists before destroying them, so no
        // addDeco call arrives once mPlayerController is nulled.
        mUIHandler.removeCallbacksAndMessages(null);
        mStickerListView.setListener(null);
        mTemplateContainer.setListener(null);
        mStickerListView.destroy();
        mTemplateContainer.destroy();
        mKeyboardHeightProvider.close();
        // With the player nulled, addDeco, saveProject and the removal paths skip the player once
        // the view is gone.
        mPlayerController = null;
        mTextEditController = null;
        super.onDestroyView(view);
    }

    @Override
    public boolean handleBack() {
        // An open text editor closes first.
        if (super.handleBack()) return true;
        // A back press not taken by the text editor saves with a preview and returns false,
        // leaving the pop to the router.
        saveProject(true);
        return false;
    }

    //region buttons

    protected void onBtnStickers() {
        showTab(mMotionStickerBtn);
        mStickerListView.showSticker("sticker");
    }

    protected void onBtnLabels() {
        showTab(mLabelBtn);
        mStickerListView.showSticker("label");
    }

    protected void onBtnTemplates() {
        showTab(mTemplateBtn);
        mStickerListView.hideSticker();
        mStickerListView.setVisibility(View.GONE);
        mTemplateContainer.setVisibility(View.VISIBLE);
        mTemplateContainer.show();
        mTemplateContainer.playSwf();
    }

    protected void onBtnBack() {
        // A false result from the interaction lock ends the call before anything is saved or
        // popped.
        if (!lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) return;
        saveProject(true);
        getRouter().popController(this);
    }

    protected void onBtnExport() {
        if (!lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) return;
        // Playback is stopped before either branch, so it stays stopped while the dialog or export
        // screen is shown.
        if (mPlayerController != null) mPlayerController.stop();

        // Paid items send the user to the dialog. Otherwise the project is saved with a preview
        // before ExportController takes it.
        if (mProject.containsPaidItems()) {
            showPaidExportDialog();
        } else {
            saveProject(true);
            getRouter().pushController(RouterTransaction.with(new ExportController(mProject))
                    .pushChangeHandler(new HorizontalChangeHandler(false))
                    .popChangeHandler(new HorizontalChangeHandler()));
        }
    }

    private void showTab(DRImageTextButton2 focused) {
        mMotionStickerBtn.setFocus(focused == mMotionStickerBtn);
        mLabelBtn.setFocus(focused == mLabelBtn);
        mTemplateBtn.setFocus(focused == mTemplateBtn);
        // Any tab but templates stops and hides the template container and shows the sticker list;
        // onBtnTemplates does the reverse for its own tab.
        if (focused != mTemplateBtn) {
            mTemplateContainer.stopSwf();
            mTemplateContainer.hide();
            mTemplateContainer.setVisibility(View.GONE);
            mStickerListView.setVisibility(View.VISIBLE);
        }
    }

    /** Store, remove the paid items, or cancel: the same choice as the video editor's. */
    private void showPaidExportDialog() {
        String[] buttons = {getResources().getString(R.string.store_title),
                getResources().getString(R.string.editor_export_paid_btn_remove_paid_items),
                getResources().getString(R.string.common_cancel)};
        DialogController dialog = new DialogController(getResources().getString(R.string.common_info),
                getResources().getString(R.string.editor_export_paid_desc), buttons, new DialogController.Delegate() {
            @Override
            public void onBtnClick(DialogController dialogController, int index) {
                // The dialog is popped before acting, so the store is pushed over this editor.
                // Index 0 opens the store, whose completion refreshes the lock icon. Index 1
                // purges paid items. Any other index, the cancel button, only closes the dialog.
                getRouter().popCurrentController();
                if (index == 0) {
                    getRouter().pushController(RouterTransaction.with(new StoreController3(ALL_FEATURES, controller -> updateExportLock()))
                            .pushChangeHandler(new FadeChangeHandler(false))
                            .popChangeHandler(new FadeChangeHandler()));
                } else if (index == 1) {
                    removePaidItems();
                }
            }

            @Override
            public void onCancel(DialogController dialogController) {
                getRouter().popCurrentController();
            }
        });
        getRouter().pushController(RouterTransaction.with(dialog)
                .pushChangeHandler(new FadeChangeHandler(false))
                .popChangeHandler(new FadeChangeHandler()));
    }

    private void removePaidItems() {
        // Project.removePaidItems fills this list with what it took out. Each removed deco is
        // dropped from the player and released, then the player is updated once at the end.
        List<DecoData> removed = new LinkedList<>();
        mProject.removePaidItems(removed);
        for (DecoData deco : removed) {
            if (mPlayerController != null) mPlayerController.removeDeco(deco);
            deco.release();
        }
        if (mPlayerController != null) mPlayerController.update();
        updateExportLock();
    }

    //endregion

    //region decos

    /** A template replaces the one already there; stickers and labels add up. */
    private void addDeco(NSDictionary assetInfo) {
        // Ignored when there is no asset, or after onDestroyView has nulled the player.
        if (assetInfo == null || mPlayerController == null) return;

        DecoData deco = DecoHelper.INSTANCE.createDecoDataFromAsset(assetInfo);
        if (deco.isType("template")) {
            // The existing template is looked up before the new deco joins the project, so this
            // lookup cannot return the new one.
            TemplateActorData template = mProject.findFirstTemplateActorData();
            if (template != null) {
                mProject.removeDeco(template, false);
                mPlayerController.removeDeco(template);
                template.release();
            }
        }
        if (deco instanceof OverlayDecoData) {
            ((OverlayDecoData) deco).setupInitialActionFrameWithAspectRatio(mProject.getAspectRatio());
        }
        mProject.addDeco(deco);
        // Reapplied after the add, so the new deco is among those the project holds when the
        // duration is set.
        ProjectHelper.setMotionPhotoDuration(mProject, VimoModuleConfig.MOTION_PHOTO_DEFAULT_PLAY_TIME);
        // The project already has the deco; the player then adds it if it lacks it and redraws.
        mPlayerController.addDecoIfNeeded(deco);
        mPlayerController.update();
        updateExportLock();

        // A freshly added label opens the text editor at once.
        if (deco.isType("label")) showLabelEditor(deco);
    }

    private void updateExportLock() {
        mIvExportLock.setVisibility(mProject.containsPaidItems() ? View.VISIBLE : View.GONE);
    }

    /** The label's text is typed over the menu; an empty text turns back into the placeholder. */
    private void showLabelEditor(final DecoData deco) {
        // The player's overlay for this deco is what gets edited. Only LabelActor overlays
        // qualify, and only while no other editor is open.
        final OverlayDeco overlay = mPlayerController.findOverlayDeco(deco);
        if (mTextEditController != null || !(overlay instanceof LabelActor)) return;
        final LabelActor label = (LabelActor) overlay;
        final String placeholder = getResources().getString(R.string.editor_common_placeholder);

        // The editor is sized from the menu container's current height and shares the keyboard
        // height provider.
        mTextEditController = new TextEditController2(null, mContainerMenu.getHeight(), mKeyboardHeightProvider, new TextEditController2.Delegate() {
            @Override
            public String TextEditView_getText(TextEditController2 controller, int textIndex) {
                // A label still showing the placeholder opens with an empty field.
                return placeholder.equals(label.text()) ? "" : label.text();
            }

            @Override
            public Layout.Alignment TextEditView_getHAlignment(TextEditController2 controller, int textIndex) {
                return Layout.Alignment.ALIGN_CENTER;
            }

            @Override
            public boolean TextEditView_useHAlignment(TextEditController2 controller, int textIndex) {
                // Alignment stays centered; alignment changes are ignored below.
                return false;
            }

            @Override
            public void TextEditView_changedText(TextEditController2 controller, int textIndex, int start, int before, int count, String text) {
                // Each edit goes to the label at once and is redrawn, so the overlay follows
                // typing.
                label.setText(text);
                label.invalidate();
                label.update();
            }

            @Override
            public void TextEditView_changedHAlignment(TextEditController2 controller, int textIndex, Layout.Alignment alignment) {
            }

            @Override
            public void TextEditView_onFinish(TextEditController2 controller) {
                if (label.text().length() == 0) label.setText(placeholder);
                label.invalidate();
                label.update();
                // willFinish runs before the pop. The field is cleared afterwards so a later
                // double-tap can open a new editor, and the save skips the preview image.
                mTextEditController.willFinish();
                mSubmenuRouter.popCurrentController();
                mTextEditController = null;
                saveProject(false);
            }
        });
        // setRoot replaces whatever the submenu router held, and the editor moves in vertically.
        mSubmenuRouter.setRoot(RouterTransaction.with(mTextEditController)
                .pushChangeHandler(new VerticalChangeHandler(false))
                .popChangeHandler(new VerticalChangeHandler()));
    }

    private void saveProject(boolean generatePreview) {
        Bitmap bitmap = null;
        // A preview is made only when asked and the player exists: the player's screenshot with
        // the project's overlays drawn at the current time. With no preview, or a null screenshot,
        // updateProject gets a null bitmap.
        if (generatePreview && mPlayerController != null) {
            bitmap = mPlayerController.getScreenShot();
            if (bitmap != null) {
                OverlayDecoRenderer.renderOverlayDecoInProject(mProject, new Canvas(bitmap), mPlayerController.getCurrentTime());
                // Temporary render data is cleared right after the single render.
                OverlayDecoRenderer.cleanRenderTempData();
            }
        }
        ProjectManager.shared().updateProject(mProject, bitmap);
    }

    //endregion

    //region player: the photo loops

    @Override
    public void ComplexPlayer_onReady(ComplexPlayerController controller) {
        mUIHandler.post(() -> {
            // The posted task can run after the view is gone, hence both checks before playing.
            if (!isViewDestroyed() && mPlayerController != null) mPlayerController.play(null);
        });
    }

    @Override
    public void ComplexPlayer_onUpdateTime(ComplexPlayerController controller, CMTime time) {
    }

    @Override
    public void ComplexPlayer_didStop() {
    }

    @Override
    public void ComplexPlayer_onEOS(ComplexPlayerController controller) {
        mUIHandler.post(() -> {
            if (isViewDestroyed() || mPlayerController == null) return;
            // At end of stream the player seeks to zero and plays again once the seek completes.
            // Both steps hop back to the main thread and recheck the view and player.
            mPlayerController.seekToTime(CMTime.kCMTimeZero(), true, () -> mUIHandler.post(() -> {
                if (!isViewDestroyed() && mPlayerController != null) mPlayerController.play(null);
            }));
        });
    }

    @Override
    public void ComplexPlayer_willFinish(ComplexPlayerController controller) {
        // Playback is stopped before the codecs are released.
        controller.stop();
        controller.releaseCodecs();
    }

    //endregion

    //region overlay touches

    @Override
    public void OverlayDecoPlayer_onBeginEditSession() {
    }

    @Override
    public void OverlayDecoPlayer_onFinishEditSession() {
    }

    @Override
    public boolean OverlayDecoPlayer_willEditOverlayDeco(OverlayDecoPlayer player, OverlayDeco deco, MotionEvent event) {
        // Overlay edits are refused while interaction is locked, such as during the lock taken by
        // the back or export buttons.
        return isInteractionEnabled();
    }

    @Override
    public void OverlayDecoPlayer_isChangingActionFrame(OverlayDecoPlayer player, DecoData decoData) {
    }

    @Override
    public void OverlayDecoPlayer_didChangeActionFrames(OverlayDecoPlayer player, DecoData decoData, NSDictionary before) {
    }

    @Override
    public void OverlayDecoPlayer_onDoubleTapOverlayDeco(OverlayDecoPlayer player, OverlayDeco deco) {
        // Double-tapping a label reopens its text editor.
        if (deco.getDecoData().isType("label")) showLabelEditor(deco.getDecoData());
    }

    @Override
    public void OverlayDecoPlayer_onDeleteOverlayDeco(OverlayDecoPlayer player, DecoData decoData) {
        // Deletion uses the same order as the other removals: project, then player, then release,
        // then the lock icon.
        mProject.removeDeco(decoData, false);
        if (mPlayerController != null) mPlayerController.removeDeco(decoData);
        decoData.release();
        updateExportLock();
    }

    @Override
    public void OverlayDecoPlayer_onTapScreen(OverlayDecoPlayer player) {
    }

    //endregion
}
