package com.jalvomex.vidmakeditor.trump.controllers;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.BindView;
import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ClipTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu.ClipMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add.DecoTextAddController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu.DecoMenuController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoTimelineController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu.TransitionMenuController;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoDurationBase;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TACommand;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TAScriptEngine;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.VLTAUnit;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.VMTextEngine.VMAttrText;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.DecoHelper;
import com.syletia.vimomodule.deco.Overlay.OverlayDeco;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimomodule.deco.Overlay.caption.CaptionDecoData2;
import com.syletia.vimomodule.deco.Overlay.label.LabelActor;
import com.syletia.vimomodule.deco.Overlay.label.LabelActorData;
import com.syletia.vimomodule.deco.Overlay.text.TextDeco;
import com.syletia.vimomodule.deco.Overlay.text.TextDecoData;
import com.syletia.vimomodule.deco.filter.FxFilterData;
import com.syletia.vimomodule.deco.sound.SoundData;
import com.syletia.vimomodule.player.DecoPlayer.OverlayDecoPlayer;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.AssetCommonAccess;
import com.syletia.vimomodule.resourceManager.AssetFilterManager;
import com.syletia.vimomodule.utils.AnimationHelper;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import java.util.UUID;

/**
 * Editor screen that connects the player, the clip and deco timelines, and the clip, transition
 * and deco menus through their delegates, and runs test automation scripts.
 */
public class GreatVideoEditorController extends TimedControllerBase implements ViewTreeObserver.OnGlobalLayoutListener, OverlayDecoPlayer.Listener, ComplexPlayerController.Delegate,
        ClipTimelineController.Delegate, DecoTimelineController.Delegate,
        ClipMenuController.Delegate, TransitionMenuController.Delegate, DecoMenuController.Delegate
{
    // Views

    @BindView(R.id.btn_bottom_audio)
    protected DRImageTextButton2 mBtnBottomAudio;
    @BindView(R.id.btn_bottom_filter)
    protected DRImageTextButton2 mBtnBottomFilter;
    @BindView(R.id.btn_bottom_pip)
    protected DRImageTextButton2 mBtnBottomPIP;
    @BindView(R.id.btn_bottom_sticker)
    protected DRImageTextButton2 mBtnBottomSticker;
    @BindView(R.id.btn_bottom_text)
    protected DRImageTextButton2 mBtnBottomText;
    @BindView(R.id.container_wait)
    protected ViewGroup mContainerWait;
    @BindView(R.id.scrollview_timeline)
    protected VLHScrollView mScrollViewTimeline;

    // Members

    enum EDIT_STATE
    {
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

    /**
     * Child controllers stay null until created, so the update helpers below check each one before
     * use.
     */
    private ComplexPlayerController mPlayerController = null;
    private ClipTimelineController mClipTimelineController = null;
    private DecoTimelineController mDecoTimelineController = null;

    private ClipMenuController mClipMenuController = null;
    private DecoMenuController mDecoMenuController = null;
    private TransitionMenuController mTransitionMenuController = null;

    private DecoTextAddController mTextAddController = null;

    // Project Control

    private Project mProject;

    // Deco actions

    private void action_deco_setTimeRange(UUID uuid, CMTimeRange timeRange, CMTime startCutTime)
    {
        DecoData decoData = mProject.findDecoByID(uuid);
        if (decoData == null) return;

        decoData.setTimeRange(timeRange.copy());
        // Only sound decos have a start offset, and it is set only when a cut time is given.
        if (decoData instanceof SoundData && startCutTime != null) ((SoundData)decoData).setSoundStartOffsetTime(startCutTime.copy());
        action_support_updateDecoUI(decoData);
        action_support_updateEditRangeIfNeeded(decoData);
    }

    private void action_deco_setAnimationSettings(UUID uuid, int[] animSettings)
    {
        DecoData decoData = mProject.findDecoByID(uuid);
        if (decoData == null) return;

        // animSettings holds the start type at index 0 and the end type at index 1, so it needs at
        // least two entries.
        decoData.setStartAnimationType(animSettings[0]);
        decoData.setEndAnimationType(animSettings[1]);
        action_support_updateDecoUI(decoData);
    }

    private void action_deco_setZOrder(UUID uuid, int newZOrder, boolean zoomIn)
    {
        DecoData decodata = mProject.findDecoByID(uuid);
        if (decodata == null) return;

        // The project and the overlay player both get the new z-order so that drawing order
        // matches the stored order.
        mProject.moveDeco(decodata, newZOrder);
        mPlayerController.getOverlayDecoPlayer().moveDeco(decodata, newZOrder);

        final OverlayDeco deco = mPlayerController.findOverlayDeco(decodata);
        float zoomValue = 0.1f;
        if (!zoomIn) zoomValue = -zoomValue;
        // Pulses the deco: it scales by 0.1 over 200 ms (up when moved forward, down when moved
        // back), then returns to getViewScale() in another 200 ms, so the final scale does not
        // change.
        AnimationHelper.scaleAnimation(deco.getView(), deco.getViewScale() + zoomValue, 200, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}
            @Override
            public void onAnimationEnd(Animator animator) {
                AnimationHelper.scaleAnimation(deco.getView(), deco.getViewScale(), 200, null);
            }
            @Override
            public void onAnimationCancel(Animator animator) {}
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
    }

    private void action_deco_yflip(UUID uuid, boolean yflip)
    {
        // The uuid must name an overlay deco, or the cast throws ClassCastException; a missing
        // deco gives null and returns quietly.
        OverlayDecoData decoData = (OverlayDecoData)mProject.findDecoByID(uuid);
        if (decoData == null) return;

        decoData.setYFlip(yflip);
        action_support_updateDecoUI(decoData);
    }

    private void action_deco_setTintColor(UUID uuid, ColorInfo colorInfo)
    {
        OverlayDecoData decoData = (OverlayDecoData)mProject.findDecoByID(uuid);
        if (decoData == null) return;

        switch (decoData.type())
        {
            // A label takes the tint as its text colour too; sticker and template change only the
            // tint, and other types keep their colours but are still redrawn.
            case "label":
                decoData.setTintColor2(colorInfo);
                ((LabelActorData)decoData).setTextColor(colorInfo);
                break;
            case "sticker":
            case "template":
                decoData.setTintColor2(colorInfo);
                break;
        }

        action_support_invalidateDecoIfNeeded(decoData);
    }

    private void action_deco_setTextColor(UUID uuid, int targetIndex, ColorInfo colorInfo)
    {
        OverlayDecoData decoData = (OverlayDecoData)mProject.findDecoByID(uuid);
        if (decoData == null) return;

        switch (decoData.type())
        {
            case "label":
                ((LabelActorData)decoData).setTextColor(colorInfo);
                break;
            case "caption":
                CaptionDecoData2 caption2Data = (CaptionDecoData2)decoData;
                // With a name field, targetIndex 0 colours the name and 1 the body, and any other
                // index changes nothing; without one, the body is coloured whatever the index.
                if (caption2Data.supportsName())
                {
                    switch (targetIndex)
                    {
                        case 0: caption2Data.setNameColor(colorInfo); break;
                        case 1: caption2Data.setTextColor(colorInfo); break;
                    }
                }
                else caption2Data.setTextColor(colorInfo);
                break;
        }

        action_support_invalidateDecoIfNeeded(decoData);
    }

    private void action_deco_setFont(UUID uuid, int targetIndex, String fontName)
    {
        OverlayDecoData decoData = (OverlayDecoData)mProject.findDecoByID(uuid);
        if (decoData == null) return;

        OverlayDeco deco = mPlayerController.findOverlayDeco(decoData);

        // A label's font goes to its player actor, while text and caption fonts go to the deco
        // data.
        switch (decoData.type())
        {
            case "label":
                ((LabelActor)deco).setFontName(fontName);
                break;
            case "text":
                ((TextDecoData)decoData).mAttrText.setFontNameAt(null, fontName);
                ((TextDeco)deco).setDrawMode(1);
                break;
            case "caption":
                CaptionDecoData2 caption2Data = (CaptionDecoData2)decoData;
                // Same index rule as colour: 0 is the name font, 1 the body font, and without a
                // name field only the body font changes.
                if (caption2Data.supportsName())
                {
                    switch (targetIndex)
                    {
                        case 0: caption2Data.setNameFontName(fontName); break;
                        case 1: caption2Data.setTextFontName(fontName); break;
                    }
                }
                else caption2Data.setTextFontName(fontName);
                break;
        }

        action_support_invalidateDecoIfNeeded(decoData);
    }

    private void action_deco_setFilterSettings(UUID uuid, String filterName, String displayName)
    {
        // The uuid must name a filter deco, or the cast throws.
        FxFilterData filterData = (FxFilterData)mProject.findDecoByID(uuid);
        if (filterData == null) return;

        filterData.setFilterName(filterName);
        filterData.setDisplayName(displayName);

        // A filter name found in the asset manager takes its support type from that asset; any
        // other name is marked "Free".
        if (AssetFilterManager.shared().checkFilterName(filterName))
        {
            filterData.setSupportType(AssetCommonAccess.getSupportType(AssetFilterManager.shared().assetInfoForName(filterName)));
        } else
            filterData.setSupportType("Free");

        action_support_updateDecoUI(filterData);
    }

    private void action_deco_setAttrText(UUID uuid, VMAttrText attrText)
    {
        TextDecoData textData = (TextDecoData)mProject.findDecoByID(uuid);
        if (textData == null) return;

        TextDeco textDeco = (TextDeco)mPlayerController.findOverlayDeco(textData);

        textData.mAttrText = attrText.copy();
        textDeco.setDrawMode(1);
        action_support_invalidateDecoIfNeeded(textData);
    }

    private void action_deco_updateContent(UUID uuid, NSDictionary representation)
    {
        DecoData deco = mProject.findDecoByID(uuid);
        if (deco == null) return;

        // New content can change both look and duration, so the deco is redrawn, its menus and
        // timeline refreshed, and the edit highlight recomputed.
        deco.reloadRepresentation(representation);

        action_support_invalidateDecoIfNeeded(deco);
        action_support_updateDecoUI(deco);
        action_support_updateEditRangeIfNeeded(deco);
    }

    private boolean isEditingDeco(DecoData decoData)
    {
        // Compares by reference: only the exact instance open in the deco menu counts as being
        // edited.
        return (mDecoMenuController != null && mDecoMenuController.getDecoData() == decoData);
    }

    // Action Support

    private void action_support_restoreDecoStat(Project.DecoState decoState)
    {
        if (decoState == null) return;

        for (NSDictionary representation : mProject.decoState_restore(decoState))
        {
            // Each restored deco keeps the identifier from its snapshot, so later UUID-based
            // actions still find it; a malformed "Identifier" makes UUID.fromString throw.
            UUID uuid = UUID.fromString(representation.get("Identifier").toString());

            DecoData decoData = DecoHelper.INSTANCE.createDecoDataFromAsset(representation);
            decoData.setIdentifier(uuid);

            addDecoToProject(decoData, null);
        }
    }

    private void action_support_updateDecoUI(DecoData decoData)
    {
        if (isEditingDeco(decoData)) mDecoMenuController.update();
        if (mDecoTimelineController != null) mDecoTimelineController.updateDeco(decoData);
        if (mPlayerController != null) mPlayerController.updatePlayerForDeco(decoData);
    }

    private void action_support_invalidateDecoIfNeeded(DecoData decoData)
    {
        // Data without an overlay actor in the player is left alone.
        OverlayDeco deco = mPlayerController.findOverlayDeco(decoData);
        if (deco != null)
        {
            deco.invalidate();
            deco.update();
        }
    }

    private void action_support_updateEditRangeIfNeeded(DecoData decoData)
    {
        // Only the deco open in the menu drives the clip timeline highlight and the scroll range,
        // which both follow its duration.
        if (!isEditingDeco(decoData)) return;

        DecoDurationBase duration = mDecoTimelineController.getEditDecoLayer().decoDuration(decoData);
        if (duration != null)
        {
            mClipTimelineController.setHighlightRange(duration.getTimeRange());
            mScrollViewTimeline.setScrollRange(duration.getPixelRange().copy());
        }
    }

    /**
     * A null clip refreshes the whole clip timeline; otherwise only that clip is refreshed.
     */
    private void action_support_updateClipTimeline(VisualClip invalidClip)
    {
        if (mClipTimelineController != null)
        {
            if (invalidClip != null) mClipTimelineController.updateClip(invalidClip);
            else mClipTimelineController.update();
        }
    }

    /**
     * A null deco refreshes the whole deco timeline; otherwise only that deco is refreshed.
     */
    private void action_support_updateDecoTimeline(DecoData invalidDeco)
    {
        if (mDecoTimelineController != null)
        {
            if (invalidDeco != null) mDecoTimelineController.updateDeco(invalidDeco);
            else mDecoTimelineController.update();
        }
    }

    private void action_support_updateClipMenu()
    {
        if (mClipMenuController != null) mClipMenuController.update();
    }

    private void action_support_updateTransitionMenu()
    {
        if (mTransitionMenuController != null) mTransitionMenuController.update();
    }

    private void action_support_updateDecoMenu()
    {
        if (mDecoMenuController != null) mDecoMenuController.update();
    }

    private void action_support_reloadPlayer()
    {
        if (mPlayerController != null) mPlayerController.reloadAll();
    }

    private void action_support_updatePlayer()
    {
        if (mPlayerController != null) mPlayerController.update();
    }

    // Test automation support

    @Override
    protected boolean taHandleCommands(TACommand cmd, VLTAUnit unit)
    {
        // The base controller gets the command first; commands not matched here return false.
        boolean handled = super.taHandleCommands(cmd, unit);
        if (handled) return true;

        switch (cmd.name())
        {
            case "enter":
            {
                handled = true;
                // Most commands advance the script before acting and then schedule the next step
                // after the delay in arg 1; selectMenu and gotoTime read the delay from arg 2
                // because arg 1 is their target.
                TAScriptEngine.INSTANCE.next();
                // The result of taCmdEnter replaces the earlier true, so an unknown or missing
                // target reports the command as unhandled.
                handled = taCmdEnter(cmd, unit);
                break;
            }
            case "undo":
            {
                TAScriptEngine.INSTANCE.next();
                handled = true;
                onBtnUndo();
                unit.flow_scheduleNext(cmd.argInt(1));
                break;
            }
            case "redo":
            {
                TAScriptEngine.INSTANCE.next();
                handled = true;
                onBtnRedo();
                unit.flow_scheduleNext(cmd.argInt(1));
                break;
            }
            case "selectMenu":
            {
                TAScriptEngine.INSTANCE.next();
                handled = true;
                ta_selectMenu(cmd);
                unit.flow_scheduleNext(cmd.argInt(2));
                break;
            }
            case "prevClip":
            {
                TAScriptEngine.INSTANCE.next();
                handled = true;
                onBtnPrevClip();
                unit.flow_scheduleNext(cmd.argInt(1));
                break;
            }
            case "nextClip":
            {
                TAScriptEngine.INSTANCE.next();
                handled = true;
                onBtnNextClip();
                unit.flow_scheduleNext(cmd.argInt(1));
                break;
            }
            case "gotoTime":
            {
                TAScriptEngine.INSTANCE.next();
                handled = true;
                // Percent of the project length: a 40 s project with percent 25 seeks to 10 s.
                // Values outside 0 to 100 are not clamped.
                int percent = cmd.argInt(1);
                float duration = (float)mProject.getDuration().getSeconds();
                float seconds = (duration * percent / 100);
                CMTime atTime = CMTime.NewWithSeconds(seconds);
                seekToTimeAndUpdate(atTime, false, null);
                unit.flow_scheduleNext(cmd.argInt(2));
                break;
            }
            case "gotoStart":
            {
                TAScriptEngine.INSTANCE.next();
                handled = true;
                onLongClickBtnPrevClip();
                unit.flow_scheduleNext(cmd.argInt(1));
                break;
            }
            case "gotoEnd":
            {
                TAScriptEngine.INSTANCE.next();
                handled = true;
                onLongClickBtnNextClip();
                unit.flow_scheduleNext(cmd.argInt(1));
                break;
            }
            case "forward":
            {
                TAScriptEngine.INSTANCE.next();
                handled = true;
                advanceFrame();
                unit.flow_scheduleNext(cmd.argInt(1));
                break;
            }
            case "rewind":
            {
                TAScriptEngine.INSTANCE.next();
                handled = true;
                rewindFrame();
                unit.flow_scheduleNext(cmd.argInt(1));
                break;
            }
            case "play":
            {
                TAScriptEngine.INSTANCE.next();
                handled = true;
                // onBtnPlay is called only when playback is stopped, so "play" during playback
                // leaves it running.
                if (!mPlayerController.mIsPlaying) onBtnPlay();
                unit.flow_scheduleNext(cmd.argInt(1));
                break;
            }
            case "stop":
            {
                TAScriptEngine.INSTANCE.next();
                handled = true;
                // Likewise "stop" calls onBtnPlay only while playing.
                if (mPlayerController.mIsPlaying) onBtnPlay();
                unit.flow_scheduleNext(cmd.argInt(1));
                break;
            }
            case "waitForMenu":
            {
                handled = true;
                // Advancing the script is left to ta_waitForMenu, which may hold the step until
                // the menu appears.
                handled = ta_waitForMenu(cmd, unit);
                break;
            }
            // All three leave the editor and end this unit instead of scheduling a next step.
            case "done":
            case "cancel":
            case "exit":
            {
                TAScriptEngine.INSTANCE.next();
                handled = true;
                onBtnBack();
                unit.flow_finish();
                break;
            }
            case "waitUntilReady":
                // Script advance is left to waitUntilReady, which repeats the check until the wait
                // overlay hides.
                waitUntilReady(cmd.argInt(1), unit);
                handled = true;
                break;
        }
        return handled;
    }

    // Advances the script only once the wait overlay is hidden; otherwise checks again later.
    private void waitUntilReady(int millis, VLTAUnit unit)
    {
        if (mContainerWait.getVisibility() != View.VISIBLE) TAScriptEngine.INSTANCE.next();
        unit.flow_scheduleNext(millis);
    }

    private boolean taCmdEnter(TACommand command, VLTAUnit unit)
    {
        String target = command.argString(1);
        if (target != null)
        {
            switch (target)
            {
                case "soundBGMAdd": enterSoundBGMAdd(unit); break;
                case "soundFxAdd": enterSoundFxAdd(unit); break;
                case "stickerAdd": enterStickerAdd(unit); break;
                case "labelAdd": enterLabelAdd(unit); break;
                case "textAdd": enterTextAdd(unit); break;
                case "captionAdd": enterCaptionAdd(unit); break;
                case "clipAdd":
                    onBtnClipAdd2();
                    // The clip add screen becomes the top controller, and the script continues
                    // there with a listener bound to this unit.
                    getTopController().taConfigure(defaultTAListener(unit));
                    getTopController().taStart();
                    break;
                case "projectSettings": enterProjectSettings(unit); break;
                case "export": enterExport(unit); break;
                default:
                    // An unknown target is logged and reported as unhandled.
                    taPrintCmd(command, "ERROR: unknown target screen");
                    return false;
            }
        }
        else
        {
            taPrintCmd(command, "ERROR: no enter target");
            return false;
        }
        return true;
    }

    private boolean ta_selectMenu(TACommand command)
    {
        String target = command.argString(1);
        if (target != null)
        {
            switch (target)
            {
                case "filter": onBtnBottomMenu(mBtnBottomFilter); break;
                case "text": onBtnBottomMenu(mBtnBottomText); break;
                case "sticker": onBtnBottomMenu(mBtnBottomSticker); break;
                case "pip": onBtnBottomMenu(mBtnBottomPIP); break;
                // "sound" selects the audio button.
                case "sound": onBtnBottomMenu(mBtnBottomAudio); break;
                default:
                    taPrintCmd(command, "ERROR: unknown target menu");
                    return false;
            }
        }
        else
        {
            taPrintCmd(command, "ERROR: no menu name");
            return false;
        }
        return true;
    }

    private void enterTextAdd(VLTAUnit taUnit)
    {
        enterTextAddMode(EDIT_STATE.EDIT_STATE_ADD_TEXT, mDecoTimelineController.getDecoLayerByType("text"));
        // The add controller is set up after entering text add mode; both stop and completion
        // resume the script 2000 ms later.
        mTextAddController.taConfigure(new TAControllerBase.TAListener() {
            @Override
            public void willStart(TAControllerBase controller) {
            }
            @Override
            public void didStop(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2000);
            }
            @Override
            public void didComplete(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2000);
            }
        });
        mTextAddController.taStart();
    }
}
