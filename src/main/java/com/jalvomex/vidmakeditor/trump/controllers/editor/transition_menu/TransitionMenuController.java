/*
 * Runs the transition editor for the boundary between a clip and the clip after it. It builds a
 * row of pack buttons, enables the prev, next, apply-all and done buttons, shows a lock panel when
 * the selected pack is unavailable, and hosts a pack-specific submenu in a child router. Every
 * edit from a pack button, the submenu or the lock panel goes through setAndNotify. That method
 * changes the transition in place, caps its duration at mMaxDuration and reports the old and new
 * values to the Delegate. onViewBound must run before any refresh, because it creates the child
 * router and the button list that updateMenuState and closeSubmenuController use.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.transition_menu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.SimpleSwapChangeHandler;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.clip.transition.VisualClipTransition;
import com.syletia.vimomodule.resourceManager.TransitionManager;
import com.syletia.vimomodule.resourceManager.TransitionPack;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.DpConverter;

import java.util.LinkedList;
import java.util.List;

public class TransitionMenuController extends TimedControllerBase {
    // The top space to show the contents of current edit clip.
    private static final int CLIP_TIMELINE_HEIGHT   = DpConverter.dpToPx(85);
    /**
     * Added to CLIP_TIMELINE_HEIGHT to size the blank area that sits above the menu.
     */
    private static final int SCROLL_AREA_HEIGHT     = DpConverter.dpToPx(60);
    /**
     * Pack button edge length in dp, converted to pixels in configureMenu.
     */
    private static final int ICON_SIZE_IN_DP        = 60;

    /**
     * Key under which each submenu stores the pack it was built for. updateSubmenuState compares
     * that pack by identity to decide whether to reuse the submenu or rebuild it.
     */
    private static final String TAG_PACK            = "pack";

    //================================================================================
    // MARK: - Public IF
    //================================================================================

    public interface Delegate {
        void ClipTransition_prev(TransitionMenuController tmc, VisualClip clip);
        void ClipTransition_next(TransitionMenuController tmc, VisualClip clip);
        void ClipTransition_applyAll(TransitionMenuController tmc, VisualClip clip, VisualClipTransition transition);
        void ClipTransition_showStore(TransitionMenuController tmc, String packageName);
        /**
         * fromTransition is a copy taken before the edit and toTransition is the edited object
         * itself. Every call in this class passes true for canMerge.
         */
        void ClipTransition_didChangeTransition(VisualClip clip,VisualClipTransition fromTransition,
                                                VisualClipTransition toTransition, boolean canMerge);
        void ClipTransition_finish();
    }

    //================================================================================
    // MARK: - ConductorBase methods
    //================================================================================

    public TransitionMenuController(Bundle bundle) {
        // Leaves the clips, the delegate and the duration bound unset; only the other constructor
        // fills them.
        super(bundle);
    }

    public TransitionMenuController(VisualClip current, VisualClip next, int clipCount, Delegate delegate) {
        super();

        mVisualClip = current;
        mNextClip = next;
        mClipCount = clipCount;
        mDelegate = delegate;

        // Edits are applied to whatever object getEndTransition returns, and updateState reads it
        // again on every refresh.
        mCurTransitionRef = current.getEndTransition();

        // Upper bound for any duration set from this menu. It is the smaller of the two clips'
        // durationFraction(0.4f) values. switchTransition recomputes it for each new clip pair.
        mMaxDuration = CMTime.Min(mVisualClip.mDisplayTimeRange.durationFraction(0.4f), mNextClip.mDisplayTimeRange.durationFraction(0.4f));

        // The submenu is created lazily by updateSubmenuState, once the selected pack is known.
        mSubmenuController = null;
    }

    @Override
    protected void onViewBound(@NonNull View view) {
        super.onViewBound(view);

        // Reserves 85 dp plus 60 dp, converted to pixels, at the top of the menu.
        mViewTopSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CLIP_TIMELINE_HEIGHT + SCROLL_AREA_HEIGHT));

        mSubRouter = getChildRouter(mContainerSubmenu);
        // Lets the root submenu's view be removed when closeSubmenuController pops it, so
        // switching to a pack without a submenu leaves the container empty.
        mSubRouter.setPopsLastView(true);

        // Must run before the refresh in onAttach, because updateMenuState walks the button list
        // created here.
        configureMenu();
    }

    @Override
    protected void onAttach(@NonNull View view) {
        super.onAttach(view);

        // Refreshes on every attach, so the buttons and submenu match the transition each time the
        // view comes back.
        update();
    }

    @Override
    protected void onDetach(@NonNull View view) {
        super.onDetach(view);
    }

    @Override
    protected void onDestroyView(@NonNull View view) {
        // The buttons belong to the destroyed view; configureMenu builds a new list on the next
        // bind.
        mBtnPackList.clear();

        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        mVisualClip = null;
        mNextClip = null;
        mCurTransitionRef = null;

        mDelegate = null;

        mPackList = null;

        super.onDestroy();
    }

    @Override
    public boolean handleBack() {
        // Back always counts as handled. While the lock menu is shown, back reverts the transition
        // to transition_none instead of closing the menu. The pack submenu is a panel of this
        // menu, so its child router is not offered the back press (it would pop the panel).
        if (mContainerLockMenu.getVisibility() == View.VISIBLE) {
            cancelLockedTransition(true);
        } else if (null != mDelegate) {
            mDelegate.ClipTransition_finish();
        }

        return true;
    }

    //================================================================================
    // MARK: - Interaction events
    //================================================================================

    @OnClick(R.id.btn_prev)
    protected void onBtnPrev() {
        if (null != mDelegate) {
            // Moving to another boundary is left to the delegate; switchTransition accepts the new
            // clip pair.
            mDelegate.ClipTransition_prev(this, mVisualClip);
        }
    }

    @OnClick(R.id.btn_next)
    protected void onBtnNext() {
        if (null != mDelegate) {
            mDelegate.ClipTransition_next(this, mVisualClip);
        }
    }

    @OnClick(R.id.btn_apply_all)
    protected void onBtnApplyAll() {
        if (null != mDelegate) {
            // Passes the transition object being edited, not a copy.
            mDelegate.ClipTransition_applyAll(this, mVisualClip, mCurTransitionRef);
        }
    }

    @OnClick(R.id.btn_done)
    protected void onBtnDone() {
        if (null != mDelegate) {
            mDelegate.ClipTransition_finish();
        }
    }

    @OnClick(R.id.btn_cancel)
    protected void onBtnCancelLock() {
        cancelLockedTransition(true);
    }

    @OnClick(R.id.btn_lock)
    protected void onBtnLock() {
        if (null != mDelegate) {
            // Opens the store for a fixed package name and then closes this menu. Both steps
            // happen only when a delegate is set.
            mDelegate.ClipTransition_showStore(this, "com.syletia.graphic_transition");
            mDelegate.ClipTransition_finish();
        }
    }

    //================================================================================
    // MARK: - TimedControllerBase Update Methods
    //================================================================================

    @Override
    protected int layoutResID() {
        return R.layout.controller_transition_menu;
    }

    @Override
    public void updateState() {
        if (isViewDestroyed())
            return;

        super.updateState();

        // Re-reading here makes the menu follow the clip's current end transition rather than the
        // one captured earlier.
        mCurTransitionRef = mVisualClip.getEndTransition();

        updateMenuState();
        updateSubmenuState();
    }

    @Override
    public void updateToTime(CMTime toTime) {
        if (isViewDestroyed())
            return;

        super.updateToTime(toTime);

        if (null != mSubmenuController) {
            // Passes the playback time on so the submenu (for example the JSON submenu's ruler)
            // stays in step.
            mSubmenuController.updateToTime(toTime);
        }
    }

    //================================================================================
    // MARK: - Etc methods
    //================================================================================

    public void switchTransition(VisualClip current, VisualClip next) {
        // A missing clip leaves the current pair and menu untouched.
        if (null == current || null == next)
            return;

        mVisualClip = current;
        mNextClip = next;
        // The clips, transition and duration bound change here.
        mCurTransitionRef = current.getEndTransition();
        mMaxDuration = CMTime.Min(mVisualClip.mDisplayTimeRange.durationFraction(0.4f), mNextClip.mDisplayTimeRange.durationFraction(0.4f));

        // The submenu was built with the old bound, so it is rebuilt by update().
        if (!isViewDestroyed()) {
            // mSubRouter exists only while the view is bound, so closing is skipped otherwise.
            closeSubmenuController();
        }

        update();
    }

    //================================================================================
    // MARK: - IBOutlet Variables
    //================================================================================

    @BindView(R.id.view_top_space)
    protected View              mViewTopSpace;
    @BindView(R.id.btn_prev)
    protected View              mBtnPrev;
    @BindView(R.id.btn_next)
    protected View              mBtnNext;
    @BindView(R.id.btn_apply_all)
    protected View              mBtnApplyAll;
    @BindView(R.id.container_sub_menu)
    protected ViewGroup         mContainerSubmenu;
    @BindView(R.id.container_trans_packs)
    protected ViewGroup         mContainerTransPacks;
    @BindView(R.id.container_lock_menu)
    protected FrameLayout       mContainerLockMenu;
    @BindView(R.id.btn_done)
    protected Button            mBtnDone;

    //================================================================================
    // MARK: - Private Variables
    //================================================================================

    private VisualClip              mVisualClip = null;
    private VisualClip              mNextClip = null;
    /**
     * Upper bound for the duration in seconds, applied in setAndNotify and handed to the JSON
     * submenu.
     */
    private CMTime                  mMaxDuration;
    /**
     * Used only to decide whether a later boundary exists for the next button.
     */
    private int                     mClipCount = 0;
    /**
     * The transition being edited; setAndNotify changes its type and duration in place.
     */
    private VisualClipTransition    mCurTransitionRef = null;

    private List<TransitionPack>    mPackList;

    /**
     * One button per pack, in pack list order. Each button's tag holds its TransitionPack.
     */
    private List<DRImageTextButton2> mBtnPackList;

    private Delegate                mDelegate = null;

    /**
     * The submenu currently pushed, or null when the pack has resource type NONE or an unknown
     * type.
     */
    private TimedControllerBase     mSubmenuController;
    private Router                  mSubRouter;

    //================================================================================
    // - Private actions defines.
    //================================================================================

    private View.OnClickListener gOnPackClicked = v -> {
        // Drops the click while an earlier interaction still holds the lock.
        if (!lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION))
            return;

        // Choosing a pack selects its first transition at that transition's default duration.
        TransitionPack pack = (TransitionPack)((DRImageTextButton2)v).getTag();
        String itemName = pack.getTransitionList().get(0).getName();
        float duration = pack.getTransitionList().get(0).getDefaultDuration();
        setAndNotify(itemName, duration, true);
    };

    //================================================================================
    // MARK: - Private methods
    //================================================================================

    private void updateMenuState() {
        if (isViewDestroyed())
            return;

        // The pack is found from the transition's item name, so button focus, the lock panel and
        // the submenu all follow mCurTransitionRef.mType.
        TransitionPack pack = TransitionManager.INSTANCE.getPackagInfoByItemName(mCurTransitionRef.mType);

        // Show/Hide buttons..
        boolean enablePrevButton = (mVisualClip.mClipIndex > 0);
        // A next boundary exists only if the clip after this one is not the last. With 5 clips,
        // index 2 gives 4 < 5, so next is enabled; index 3 gives 5 < 5, so next is disabled.
        boolean enableNextButton = (mVisualClip.mClipIndex + 2 < mClipCount);

        mBtnPrev.setEnabled(enablePrevButton);
        mBtnPrev.setAlpha(enablePrevButton ? 1.0f : VimoModuleConfig.Dim_Alpha);

        mBtnNext.setEnabled(enableNextButton);
        mBtnNext.setAlpha(enableNextButton ? 1.0f : VimoModuleConfig.Dim_Alpha);

        mBtnApplyAll.setEnabled(true);
        mBtnApplyAll.setAlpha(1.0f);

        // Update current selected transition.
        for (final DRImageTextButton2 btn : mBtnPackList) {
            TransitionPack btnPack = (TransitionPack) btn.getTag();
            // Packs are matched by name here, while updateSubmenuState matches the pack object by
            // identity.
            btn.setFocus(btnPack.getPackName().equals(pack.getPackName()));
            btn.showOverlayImage(!btnPack.isAvailable());
        }

        // An unavailable pack replaces done with the lock panel, and handleBack then reverts
        // instead of closing the menu.
        mContainerLockMenu.setVisibility(pack.isAvailable() ? View.GONE : View.VISIBLE);
        mBtnDone.setVisibility(pack.isAvailable() ? View.VISIBLE : View.GONE);
    }

    private void updateSubmenuState() {
        if (isViewDestroyed())
            return;

        TransitionPack pack = TransitionManager.INSTANCE.getPackagInfoByItemName(mCurTransitionRef.mType);

        if ((null != mSubmenuController) && (mSubmenuController.getTag(TAG_PACK) == pack)) {
            ((TransitionSubmenuInterface)mSubmenuController).setTransitionObject(mCurTransitionRef);
            mSubmenuController.updateState();
        } else {
            // Any other pack, or no submenu yet: the old submenu is popped before a new one is
            // built.
            closeSubmenuController();

            switch (pack.getResourceType()) {
                case "JSON":
                    // The JSON submenu receives mMaxDuration so its ruler stays within the same
                    // bound that setAndNotify enforces.
                    mSubmenuController = new TransitionJSONSubmenuController(pack, mCurTransitionRef, mMaxDuration, new TransitionJSONSubmenuController.Delegate() {
                        @Override
                        public void didSelectTransition(String itemName, float duration) {
                            setAndNotify(itemName, duration, true);
                        }

                        @Override
                        public void didChangeDuration(float duration) {
                            // A duration change keeps the current item and replaces only its
                            // duration.
                            setAndNotify(mCurTransitionRef.mType, duration, true);
                        }

                        @Override
                        public void isChangingDuration(float duration) {
                        }
                    });
                    break;

                case "SWF":
                    mSubmenuController = new TransitionSWFSubmenuController(pack, mCurTransitionRef, new TransitionSWFSubmenuController.Delegate() {
                        @Override
                        public void didSelectTransition(String itemName, float duration) {
                            setAndNotify(itemName, duration, true);
                        }
                    });
                    break;

                case "NONE":
                default:
                    mSubmenuController = null;
                    break;
            }

            if (null != mSubmenuController) {
                // Stores the pack identity so the next refresh can reuse this submenu.
                mSubmenuController.setTag(TAG_PACK, pack);

                mSubRouter.pushController(RouterTransaction.with(mSubmenuController)
                        .pushChangeHandler(new SimpleSwapChangeHandler())
                        .popChangeHandler(new SimpleSwapChangeHandler()));
            }
        }
    }

    private void cancelLockedTransition(boolean canMerge) {

        // Reverts to transition_none with zero duration, which the clamp in setAndNotify leaves
        // unchanged. The canMerge argument is not passed on; true is always sent.
        setAndNotify("transition_none", 0.0f, true);
    }

    private void setAndNotify(String itemName, float duration, boolean canMerge) {

        // The copy is taken before the edit so the delegate sees the previous type and duration.
        VisualClipTransition from = mCurTransitionRef.copy();

        // Apply value.
        mCurTransitionRef.mType = itemName;
        // The requested duration is capped at the bound. For example, asking for 2.0 s with
        // mMaxDuration at 1.2 s stores 1.2 s, while asking for 0.5 s stores 0.5 s.
        mCurTransitionRef.mDuration = CMTime.NewWithSeconds(Math.min(duration, mMaxDuration.getSeconds()));

        // Notify.
        if (null != mDelegate) {
            mDelegate.ClipTransition_didChangeTransition(mVisualClip, from, mCurTransitionRef, canMerge);
        }
    }

    private void closeSubmenuController() {
        // Popping is skipped when no submenu was ever pushed.
        if (mSubRouter.hasRootController()) {
            mSubRouter.popCurrentController();
        }
        mSubmenuController = null;
    }

    private void configureMenu() {
        int iconSize = DpConverter.dpToPx(ICON_SIZE_IN_DP);

        // Load package list.
        mPackList = TransitionManager.INSTANCE.getPackageList();
        mBtnPackList = new LinkedList<>();

        // Create text buttons and add to scroll view area.
        for (TransitionPack pack : mPackList) {
            DRImageTextButton2 btn = new DRImageTextButton2.Builder()
                    .withSize(iconSize, iconSize)
                    .withTitle(pack.getDisplayName())
                    .withIconResID(pack.getIconResID())
                    .withBgResID(R.drawable.icon_transition_bg_box)
                    .withOverlayResID(R.drawable.sticker_lock)
                    .withTag(pack)
                    .withOnClickListener(gOnPackClicked)
                    .build(getActivity());

            // Buttons start unlocked; updateMenuState sets the real lock overlay on the first
            // refresh.
            btn.setEnabled(true);
            btn.showOverlayImage(false);

            mContainerTransPacks.addView(btn);
            mBtnPackList.add(btn);
        }
    }
}
