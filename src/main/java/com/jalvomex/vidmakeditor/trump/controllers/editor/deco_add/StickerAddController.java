/*
 * Runs the sticker-adding screen: it shows a sticker list for one category, and each tap on an
 * item builds deco data from the asset. That data is timed to start at the player's current time
 * and inserted as a live preview into the project, deco layer and player, replacing any earlier
 * preview. Cancel removes the preview and tells the delegate; done, the lock button and
 * doneWithDoubleTap pass the selected data and asset info to the delegate instead. The done and
 * lock buttons swap visibility depending on whether the selected deco is available. Commands from
 * TAScriptEngine can drive the same selection, cancel and done paths.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoLayer2;
import com.jalvomex.vidmakeditor.trump.editor.deco.decoAdd.DecoStickerListView;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TACommand;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TAScriptEngine;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.VLTAUnit;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.DecoHelper;
import com.syletia.vimomodule.deco.Overlay.Actor.Actor;
import com.syletia.vimomodule.deco.Overlay.Actor.ActorData;
import com.syletia.vimomodule.deco.Overlay.OverlayDeco;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimomodule.deco.Overlay.label.LabelActorData;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;

import java.util.List;
import java.util.Random;

public class StickerAddController extends TAControllerBase
    implements DecoStickerListView.Listener {


  @BindView(R.id.view_sticker_list)
  protected DecoStickerListView mStickerListView;
  @BindView(R.id.btn_lock)
  protected View mBtnLock;
  @BindView(R.id.btn_done)
  protected ImageButton mBtnDone;


  /**
   * Category, project, player, layer and delegate are set only by the five-argument constructor;
   * the Bundle constructor leaves them null.
   */
  private String mCategory = null;
  private Project mProject = null;
  private ComplexPlayerController mPlayer = null;
  private DecoLayer2 mDecoLayer;

  /**
   * mDecoData and mSelectAssetInfo describe the one preview currently inserted; setSelectedDeco
   * sets them together and clearSelectedDeco clears them together.
   */
  private DecoData mDecoData = null;
  private NSDictionary mSelectAssetInfo = null;

  private Delegate mDelegate = null;


  //mTA
  private List<NSDictionary> mTA_StickerList;
  /**
   * mTA_StickerList is the item list a command last loaded, and mTA_StickerIndex is the position
   * the next checkAll step reads from; the two are always reset together.
   */
  private int mTA_StickerIndex = 0;


  public StickerAddController(Bundle args) {
    super(args);
  }

  public StickerAddController(String category, Project project,
                              ComplexPlayerController player, DecoLayer2 decoLayer, Delegate delegate) {
    mCategory = category;
    mProject = project;
    mPlayer = player;
    mDecoLayer = decoLayer;

    mDelegate = delegate;
  }

  //==============================================================================================
  //region LifeCycle: attach, detach, destroy, ...


  @Override
  protected int layoutResID() {
    return R.layout.controller_deco_add_sticker;
  }

  @Override
  protected boolean taEnabled() {
    return true;
  }


  @Override
  protected void onViewBound(View view) {
    super.onViewBound(view);

    // Done starts visible and lock hidden, which matches the state with nothing selected;
    // updateBtnUI recomputes both later.
    mBtnDone.setVisibility(View.VISIBLE);
    mBtnLock.setVisibility(View.GONE);

    mStickerListView.setListener(this);
  }

  @Override
  protected void onAttach(View view) {
    super.onAttach(view);

    // Each attach reloads the category into the list and calls playSwf, which onDetach undoes with
    // stopSwf.
    mStickerListView.showSticker(mCategory);
    mStickerListView.playSwf();

    this.update();
  }

  @Override
  protected void onDetach(View view) {
    super.onDetach(view);

    mStickerListView.stopSwf();
  }

  @Override
  protected void onDestroyView(View view) {

    // The listener is cleared before destroy so the list cannot call back into this controller
    // while it is torn down; super runs last, after the fields are released.
    mStickerListView.setListener(null);
    mStickerListView.destroy();

    mDecoData = null;
    mSelectAssetInfo = null;

    super.onDestroyView(view);
  }

  @Override
  protected void onDestroy() {

    mCategory = null;
    mProject = null;
    mPlayer = null;

    mDecoLayer = null;
    mDelegate = null;

    super.onDestroy();
  }

  @Override
  public boolean handleBack() {
    // Returns true in every case: if the base class does not consume back, it is handled as a
    // cancel.
    if (super.handleBack()) {
      return true;
    }

    onBtnCancel();
    return true;
  }

  @OnClick(R.id.btn_cancel)
  protected void onBtnCancel() {
    // A tap while interaction is locked is ignored; otherwise interaction is locked for the
    // default duration, so repeated taps in that window do nothing.
    if (!isInteractionEnabled()) {
      return;
    }

    lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION);
    // The preview is removed from the project, layer and player before the delegate is told, so
    // the delegate sees no selection left.
    this.clearSelectedDeco();
    if (mDelegate != null) {
      mDelegate.StickerAddController_onCancel(this);
    }
  }

  @OnClick(R.id.btn_done)
  protected void onBtnDone() {
    if (!isInteractionEnabled()) {
      return;
    }

    lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION);
    if (mDelegate != null) {
      // Passes the current preview, which is null when nothing was chosen; the preview is not
      // removed, so it stays in the project for the delegate to keep.
      mDelegate.StickerAddController_onDone(this, mDecoData, mSelectAssetInfo, false);
    }
  }

  @OnClick(R.id.btn_lock)
  protected void onBtnLock() {
    // A lock tap takes exactly the done path, including the interaction check.
    this.onBtnDone();
  }

  /**
   * Unlike onBtnDone, this skips the interaction check and lock and passes playAnim as true.
   */
  public void doneWithDoubleTap() {
    if (mDelegate != null) {
      mDelegate.StickerAddController_onDone(this, mDecoData, mSelectAssetInfo, true);
    }
  }

  /**
   * Removes the preview and then refreshes the buttons, which return to done visible and lock
   * hidden because nothing is selected.
   */
  public void cancelCurrentSelection() {
    this.clearSelectedDeco();
    this.updateBtnUI();
  }


  //endregion


  public void playSwf() {
    mStickerListView.playSwf();
  }

  public void stopSwf() {
    mStickerListView.stopSwf();
  }

  @Override
  public void updateState() {

    // Skipped once the view is destroyed, because the list view and buttons are no longer valid.
    if (this.isViewDestroyed()) {
      return;
    }
    super.updateState();

    if (mStickerListView != null) {
      mStickerListView.updateDecoUI();
    }

    this.updateBtnUI();
  }

  private void updateBtnUI() {
    // Nothing selected counts as available; with a selection, availability comes from the deco
    // data, and an unavailable deco shows lock instead of done.
    boolean isAvailable = (mSelectAssetInfo == null || mDecoData.isAvailable());
    mBtnLock.setVisibility(isAvailable ? View.GONE : View.VISIBLE);
    mBtnDone.setVisibility(isAvailable ? View.VISIBLE : View.GONE);
  }

  private void setSelectedDeco(DecoData data, NSDictionary assetInfo) {

    // Clearing first removes any prior preview, so at most one preview deco is in the project at a
    // time.
    this.clearSelectedDeco();

    mSelectAssetInfo = assetInfo;
    mDecoData = data;

    if (mDecoData != null) {

      // The layer ID is assigned before the deco is added anywhere, so the project and player
      // receive it already tied to this layer.
      mDecoData.setLayerID(mDecoLayer.getIdentifier());
      mProject.addDeco(mDecoData);
      mDecoLayer.addDeco(mDecoData);
      mPlayer.addDecoIfNeeded(mDecoData);
      mPlayer.setEditDeco(mDecoData);

      if (mDecoData instanceof OverlayDecoData) {
        OverlayDeco overlayDeco = mPlayer.findOverlayDeco(mDecoData);
        // Only actor overlays are started, with replay turned off before play is called.
        if (overlayDeco instanceof Actor) {
          ((Actor) overlayDeco).setReplay(false);
          overlayDeco.play();
        }
      }
    }
  }

  private void clearSelectedDeco() {
    if (mDecoData != null) {
      // Undoes each insert made in setSelectedDeco, then clears the player's edit deco.
      mProject.removeDeco(mDecoData, false);
      mDecoLayer.removeDeco(mDecoData);
      mPlayer.removeDeco(mDecoData);
      mPlayer.setEditDeco(null);
    }
    // The fields are reset even when nothing was selected, so asset info never outlives its data.
    mDecoData = null;
    mSelectAssetInfo = null;
  }

  //==============================================================================================
  //region DecoStickerListView 처리.


  @Override
  public void onClickDecoItem(DecoStickerListView view, NSDictionary assetInfo) {

    // The cast requires every asset to yield actor data; label assets also get the placeholder
    // string as their text.
    ActorData data = (ActorData) DecoHelper.INSTANCE.createDecoDataFromAsset(assetInfo);
    if (data.isType("label")) {
      LabelActorData labelData = (LabelActorData) data;
      labelData.setText(getResources().getString(R.string.editor_common_placeholder));
    }

    // The duration is three loops or the module default, whichever is longer; for example, a 2 s
    // loop gives 6 s unless the default exceeds 6 s.
    CMTime duration = CMTime.Max(CMTime.MulByFloat64(data.oneLoopDuration(), 3.0F), VimoModuleConfig.DECO_DEF_DURATION_CMTIME);
    // The range starts at the player's current time, so the sticker begins where the playhead
    // stands.
    CMTimeRange crange = CMTimeRange.Make(mPlayer.getCurrentTime(), duration);
    data.setTimeRange(crange);

    // The initial frame is set from the project's aspect ratio before the deco is inserted.
    data.setupInitialActionFrameWithAspectRatio(mProject.getAspectRatio());

    this.setSelectedDeco(data, assetInfo);
    this.updateBtnUI();
  }

  //endregion


  //==============================================================================================
  //region mTA.


  @Override
  protected String taTestName() {
    // For example, a category "abc" gives the test name "abc_TA".
    return mCategory + "_TA";
  }


  //mTA main.


  @Override
  protected boolean taHandleCommands(TACommand command, VLTAUnit curUnit) {
    // Commands the base class handles take precedence; names not matched below return false.
    if (super.taHandleCommands(command, curUnit)) {
      return true;
    }
    boolean b = false;
    switch (command.name()) {
      case "selectTag":
        this.taCmdSelectTag(command, curUnit);
        b = true;
        break;

      case "resetLabels":
        this.ta_CmdResetLabels(command, curUnit);
        b = true;
        break;

      case "selectItem":
        // Each case here advances the script engine itself before acting, then either schedules
        // the next step with a numeric argument or finishes the flow.
        TAScriptEngine.INSTANCE.next();
        this.ta_selectItem(command);
        curUnit.flow_scheduleNext(command.argInt(2));
        b = true;
        break;

      case "checkAll":
        this.taCmdCheckAll(command, curUnit);
        b = true;
        break;

      case "exit":
      // exit and cancel both run the cancel path.
      case "cancel":
        TAScriptEngine.INSTANCE.next();
        this.onBtnCancel();
        curUnit.flow_finish();
        b = true;
        break;

      case "done":
        TAScriptEngine.INSTANCE.next();
        this.onBtnDone();
        curUnit.flow_finish();
        b = true;
        break;

    }

    return b;
  }


  //mTA cmd


  private void taCmdSelectTag(TACommand command, VLTAUnit curUnit) {
    TAScriptEngine.INSTANCE.next();

    String target = command.argString(1);
    // "new" loads the stickers tagged New, "all" passes a null tag, and anything else only prints
    // a message; in every case argument 2 schedules the next step.
    switch (target) {
      case "new":
        this.ta_selectStickerTag("New");
        break;

      case "all":
        this.ta_selectStickerTag(null);
        break;

      default:
        this.taPrint("unknown target - " + command.getRawCmd());
        break;
    }

    curUnit.flow_scheduleNext(command.argInt(2));
  }

  private void ta_selectStickerTag(String tag) {
    mTA_StickerList = DecoManagerFacade.Sticker_getStickerForTag(tag);
    mTA_StickerIndex = 0;
  }


  private void ta_CmdResetLabels(TACommand command, VLTAUnit curUnit) {
    TAScriptEngine.INSTANCE.next();
    // Loads the label list in place of stickers and restarts from its first entry; argument 1
    // schedules the next step.
    mTA_StickerList = DecoManagerFacade.Label_getList();
    mTA_StickerIndex = 0;
    curUnit.flow_scheduleNext(command.argInt(1));
  }

  private void taCmdCheckAll(TACommand command, VLTAUnit curUnit) {

    // Each call adds the next item as a preview, replacing the previous one; the script engine is
    // advanced only when the list is exhausted.
    NSDictionary assetInfo = this.ta_nextItem();
    if (assetInfo != null) {
      this.onClickDecoItem(mStickerListView, assetInfo);
    } else {
      TAScriptEngine.INSTANCE.next();
    }
    curUnit.flow_scheduleNext(command.argInt(1));
  }


  private NSDictionary ta_nextItem() {

    NSDictionary item = null;
    // Returns null once the index reaches the list size, and the index stays there.
    if (mTA_StickerIndex < mTA_StickerList.size()) {
      item = mTA_StickerList.get(mTA_StickerIndex);
      mTA_StickerIndex++;
    }

    return item;
  }

  private void ta_selectItem(TACommand command) {

    String method = command.argString(1);
    int index = 0;
    // "random" picks an index uniformly from 0 to size minus one; any other method picks index 0.
    switch (method) {

      case "random":
        index = new Random().nextInt(mTA_StickerList.size());
        break;
    }
    NSDictionary assetInfo = mTA_StickerList.get(index);
    this.onClickDecoItem(mStickerListView, assetInfo);
  }


  //endregion


  //==============================================================================================
  //region Interfaces & Classes


  public interface Delegate {
    /**
     * On done, the delegate gets the data and asset info, and playAnim is true only when the call
     * came from doneWithDoubleTap.
     */
    void StickerAddController_onCancel(StickerAddController sender);

    void StickerAddController_onDone(StickerAddController sender, DecoData deco, NSDictionary assetInfo, boolean playAnim);
  }


  //endregion


}
