/*
 * Shows the editing menu for one selected clip. It offers a row of command buttons filtered by the
 * clip's kind, move-left and move-right buttons, and from-now, to-now and split buttons whose
 * enabled state follows the playhead. Simple commands go straight to the Delegate. Time range,
 * audio, speed, background, adjustment and filter each push a sub menu controller onto the router
 * and relay its callbacks to that same Delegate, always passing this menu as the sender. Playhead
 * times and state changes that arrive through updateToTime and updateState are forwarded to
 * whichever sub menu is open. Buttons must be bound and tagged in onViewBound before
 * configureMenu, clicks or time updates use them, and switchVisualClip swaps the clip in place and
 * can reopen the last sub menu.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.editor.EditorNotiHelper;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.frame.FrameAdjust;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.utils.BGInfo;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.util.DpConverter;

/**
 * Holds the project, clip, player and delegate given to the four-argument constructor and releases
 * them in onDestroy, while view-tied state is released earlier in onDestroyView.
 */
public class ClipMenuController extends TimedControllerBase {

    /**
     * Receives every edit this menu requests. The menu never changes the project itself; it only
     * passes a command and its argument, with itself as the first parameter so the receiver can
     * call getVisualClip().
     */
    public interface Delegate {
        void ClipCmd_resizeClip(ClipMenuController vc);
        void ClipCmd_splitClip(ClipMenuController vc);
        void ClipCmd_duplicateClip(ClipMenuController vc);
        void ClipCmd_deleteClip(ClipMenuController vc);

        // clip move
        void ClipCmd_moveClip(ClipMenuController vc, int cmd);

        // clip time range
        void ClipCmd_changeTimeRange(ClipMenuController vc, int cmd);

        // clip speed
        void ClipCmd_changeClipSpeed(ClipMenuController vc, float newSpeed);

        // clip audio settings
        void ClipCmd_changeAudioSettings(ClipMenuController vc, VisualClip.AudioSettings newSettings);

        // clip background option
        void ClipCmd_changeBgOption(ClipMenuController vc, BGInfo bgOption);
        /**
         * Carries the same BGInfo as ClipCmd_changeBgOption, but is requested from the background
         * sub menu for all clips at once.
         */
        void ClipCmd_bgOptionApplyAll(ClipMenuController vc, BGInfo bgOption);

        // clip adjustments
        void ClipCmd_changeAdjustment(ClipMenuController vc, FrameAdjust adjust);

        // change filter
        void ClipCmd_changeFilter(ClipMenuController vc, float intensity, String clipFilterName);

        // show info
        void ClipCmd_showInfo(ClipMenuController vc, VisualClip clip);

        /**
         * Raised from the background, adjustment and filter sub menus, each passing on the product
         * string it has at hand.
         */
        void ClipCmd_requestIAP(ClipMenuController vc, String productID);

        /**
         * Sent by the done button and by handleBack; this controller never pops itself from the
         * router.
         */
        void ClipCmd_finish(ClipMenuController vc);
    }

    // menu height
    private final static int CLIP_TIMELINE_HEIGHT = DpConverter.dpToPx(85);
    /**
     * Added to CLIP_TIMELINE_HEIGHT (85 dp) to give mTopSpace, the empty band kept above the
     * buttons. CLIP_TIMELINE_HEIGHT alone is also handed to every sub menu constructor.
     */
    private final static int SCROLL_AREA_HEIGHT = DpConverter.dpToPx(60);

    /**
     * Key under which showSubmenuController stores the opening command bit in the sub menu
     * controller's tag.
     */
    private static final String kMENU_CODE = "menuCode";

    // CLIP MENU CMD (bit field)
    private final static int CLIP_CMD_NONE = 0x00000000;
    /**
     * Each command owns one bit, so a clip kind's menu is a mask. The same values serve as button
     * tags, which lets configureMenu test a button with a single AND and lets onBtnMenuItem switch
     * on the tag.
     */
    private final static int CLIP_CMD_RESIZE = 0x00000001;
    private final static int CLIP_CMD_TIMERANGE = 0x00000002;
    private final static int CLIP_CMD_AUDIO = 0x00000004;
    private final static int CLIP_CMD_SPEED = 0x00000008;
    private final static int CLIP_CMD_REVERSE = 0x00000010;
    private final static int CLIP_CMD_DUPLICATE = 0x00000020;
    private final static int CLIP_CMD_SPLIT = 0x00000040;
    private final static int CLIP_CMD_DELETE = 0x00000080;
    private final static int CLIP_CMD_ADJUST = 0x00000100;
    private final static int CLIP_CMD_FILTER = 0x00000200;
    private final static int CLIP_CMD_STILL_CUT = 0x00000400;
    private final static int CLIP_CMD_BG_OPTION = 0x00000800;
    private final static int CLIP_CMD_ALL = 0x0000FFFF;

    // command - TIME RANGE
    public final static int CLIP_CMD_TIMERANGE_START_FROM_FIRST = 1;
    /**
     * Codes passed to ClipCmd_changeTimeRange. The from-now and to-now buttons send 2 and 3, and
     * the time-range sub menu can send all four.
     */
    public final static int CLIP_CMD_TIMERANGE_START_FROM_CURRENT = 2;
    public final static int CLIP_CMD_TIMERANGE_END_TO_CURRENT = 3;
    public final static int CLIP_CMD_TIMERANGE_END_TO_LAST = 4;

    // command - CLIP MOVE
    public final static int CLIP_CMD_MOVE_TO_RIGHT = 1;
    /**
     * Codes passed to ClipCmd_moveClip. They share numbers with the time-range codes, so a
     * receiver tells them apart only by which delegate method was called.
     */
    public final static int CLIP_CMD_MOVE_TO_LEFT = 2;

    // MENU FOR CLIP TYPE
    private final static int CLIP_MENU_FOR_NONE = CLIP_CMD_NONE;
    /**
     * Video clips get every command bit except reverse and still cut.
     */
    private final static int CLIP_MENU_FOR_VIDEO = (CLIP_CMD_RESIZE | CLIP_CMD_TIMERANGE | CLIP_CMD_AUDIO
                                                | CLIP_CMD_SPEED | CLIP_CMD_DUPLICATE
                                                | CLIP_CMD_DELETE | CLIP_CMD_SPLIT | CLIP_CMD_ADJUST | CLIP_CMD_FILTER
                                                | CLIP_CMD_BG_OPTION);
    /**
     * Photos lack time range, audio and speed, so configureMenu hides those three buttons for
     * them.
     */
    private final static int CLIP_MENU_FOR_PHOTO = (CLIP_CMD_RESIZE | CLIP_CMD_DUPLICATE | CLIP_CMD_SPLIT
                                                | CLIP_CMD_DELETE | CLIP_CMD_ADJUST | CLIP_CMD_FILTER
                                                | CLIP_CMD_BG_OPTION);
    /**
     * GIFs get the video mask minus audio.
     */
    private final static int CLIP_MENU_FOR_GIF = (CLIP_CMD_RESIZE | CLIP_CMD_TIMERANGE | CLIP_CMD_SPEED
                                                | CLIP_CMD_DUPLICATE | CLIP_CMD_SPLIT | CLIP_CMD_DELETE
                                                | CLIP_CMD_ADJUST | CLIP_CMD_FILTER | CLIP_CMD_BG_OPTION);
    /**
     * Blank clips keep only duplicate, split, delete and background, so resize, adjustment and
     * filter are hidden as well.
     */
    private final static int CLIP_MENU_FOR_BLANK = (CLIP_CMD_DUPLICATE | CLIP_CMD_SPLIT | CLIP_CMD_DELETE
                                                | CLIP_CMD_BG_OPTION);

    // instance data
    private Delegate mDelegate = null;
    /**
     * Player refreshed by the adjustment and filter sub menu callbacks while values are changing;
     * those callbacks require it to be non-null.
     */
    private ComplexPlayerController mPlayer;
    private Project mProject;
    private VisualClip mVisualClip;
    /**
     * Tagged command buttons built in onViewBound and walked by configureMenu; set to null in
     * onDestroyView.
     */
    private View[] mBtnList = null;

    // sub menu controller
    private TimedControllerBase mSubMenuController = null;
    /**
     * Command bit of the last sub menu opened. closeSubmenuController resets it to CLIP_CMD_NONE,
     * but switchVisualClip leaves it as is, so the matching sub menu can be reopened for a later
     * clip.
     */
    private int mLastMenuCode = 0;

    // this
    private ClipMenuController me = null;

    // menu height
    private int mTopSpace = 0;

    // view binding
    @BindView(R.id.view_top_space)
    protected View mViewTopSpace;

    @BindView(R.id.btn_done)
    protected Button mBtnDone;
    /**
     * The move buttons are enabled and dimmed only by updateClipMoveUI; onBtnMove tells them apart
     * by comparing the clicked view with mBtnMoveToLeft.
     */
    @BindView(R.id.btn_move_to_left)
    protected ViewGroup mBtnMoveToLeft;
    @BindView(R.id.btn_move_to_right)
    protected ViewGroup mBtnMoveToRight;

    // menu group 1
    @BindView(R.id.btn_resize)
    protected DRImageTextButton2 mBtnResize;

    /**
     * From-now and to-now are not in mBtnList, so configureMenu never hides them. Only
     * updateRangedButtons changes their enabled state, from the playhead.
     */
    @BindView(R.id.btn_from_now)
    protected DRImageTextButton2 mFromNowBtn;

    @BindView(R.id.btn_to_now)
    protected DRImageTextButton2 mUntilNowBtn;

    @BindView(R.id.btn_timerange)
    protected DRImageTextButton2 mBtnTimeRange;
    @BindView(R.id.btn_audio)
    protected DRImageTextButton2 mBtnAudio;
    @BindView(R.id.btn_speed)
    protected DRImageTextButton2 mBtnSpeed;
    @BindView(R.id.btn_duplicate)
    protected DRImageTextButton2 mBtnDuplicate;
    @BindView(R.id.btn_delete)
    protected DRImageTextButton2 mBtnDelete;

    // menu group 2
    @BindView(R.id.btn_split)
    protected DRImageTextButton2 mBtnSplit;
    @BindView(R.id.btn_filter_adjust)
    protected DRImageTextButton2 mBtnAdjust;
    @BindView(R.id.btn_filter_fx)
    protected DRImageTextButton2 mBtnFilter;
    @BindView(R.id.btn_bg_option)
    protected DRImageTextButton2 mBtnBgOption;

    /**
     * Only this constructor sets mTopSpace and the me reference. A controller built through the
     * Bundle constructor keeps mTopSpace at 0 and has no project, clip, player or delegate.
     */
    public ClipMenuController(Project project, VisualClip visual, ComplexPlayerController player, Delegate delegate) {
        this.mProject = project;
        this.mVisualClip = visual;
        this.mPlayer = player;
        this.mDelegate = delegate;
        this.me = this;

        mTopSpace = CLIP_TIMELINE_HEIGHT + SCROLL_AREA_HEIGHT;
    }

    public ClipMenuController(Bundle args) {
        super(args);
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);

        // Sets the spacer height first, then tags the buttons; configureMenu must run last because
        // it reads those tags and the move buttons.
        mViewTopSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTopSpace));

        // Every button in the onBtnMenuItem click list is tagged here, since that handler casts
        // the tag to int.
        mBtnResize.setTag(CLIP_CMD_RESIZE);
        mBtnTimeRange.setTag(CLIP_CMD_TIMERANGE);
        mBtnAudio.setTag(CLIP_CMD_AUDIO);
        mBtnSpeed.setTag(CLIP_CMD_SPEED);
        mBtnDuplicate.setTag(CLIP_CMD_DUPLICATE);
        mBtnDelete.setTag(CLIP_CMD_DELETE);
        mBtnSplit.setTag(CLIP_CMD_SPLIT);
        mBtnBgOption.setTag(CLIP_CMD_BG_OPTION);
        mBtnAdjust.setTag(CLIP_CMD_ADJUST);
        mBtnFilter.setTag(CLIP_CMD_FILTER);
        mBtnList = new View[] {mBtnResize, mBtnTimeRange, mBtnAudio, mBtnSpeed, mBtnDuplicate, mBtnDelete, mBtnSplit, mBtnAdjust, mBtnFilter, mBtnBgOption};

        configureMenu();
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);

        // Runs the base update() each time the view is attached.
        this.update();
    }

    @Override
    protected void onDestroyView(View view) {
        // Only view-tied references are cleared here; the project, clip, player and delegate
        // survive a view rebuild and are released in onDestroy.
        mBtnList = null;
        mSubMenuController = null;

        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        mProject = null;
        mVisualClip = null;
        mPlayer = null;
        mDelegate = null;

        super.onDestroy();
    }

    @Override
    public boolean handleBack() {
        // Back is always consumed. When the base class does not handle it, the delegate is asked
        // to finish instead of the router popping this controller.
        if (super.handleBack()) {
            return true;
        }

        // finish me
        if (mDelegate != null) {
            mDelegate.ClipCmd_finish(this);
        }

        return true;
    }

    @OnClick(R.id.btn_done)
    protected void onBtnDone() {
        // Each click handler returns early while the base class reports interaction as disabled.
        if (!isInteractionEnabled()) {
            return;
        }

        if (mDelegate != null) {
            mDelegate.ClipCmd_finish(this);
        }
    }

    @OnClick({R.id.btn_move_to_left, R.id.btn_move_to_right})
    protected void onBtnMove(View v) {
        if (!isInteractionEnabled()) {
            return;
        }

        // updateClipMoveUI runs after the delegate call even without a delegate, and re-reads
        // mClipIndex, so the buttons reflect whatever index the clip has once the delegate
        // returns.
        if (mDelegate != null) {
            // Any clicked view other than the left button counts as a move to the right.
            int cmd = v.equals(mBtnMoveToLeft) ? CLIP_CMD_MOVE_TO_LEFT : CLIP_CMD_MOVE_TO_RIGHT;
            mDelegate.ClipCmd_moveClip(this, cmd);
        }

        // UI
        updateClipMoveUI();
    }

    @OnClick(R.id.btn_from_now)
    protected void onBtnFromNow() {
        if (!isInteractionEnabled()) {
            return;
        }

        if (mDelegate != null) {
            // Sends the same code as the sub menu's start-from-current. The button is enabled only
            // when updateRangedButtons found room for the minimum clip length after the playhead.
            mDelegate.ClipCmd_changeTimeRange(this, CLIP_CMD_TIMERANGE_START_FROM_CURRENT);
        }
    }

    @OnClick(R.id.btn_to_now)
    protected void onBtnToNow() {
        if (!isInteractionEnabled()) {
            return;
        }

        if (mDelegate != null) {
            // Sends the same code as the sub menu's end-to-current; enabled only when the minimum
            // length fits before the playhead.
            mDelegate.ClipCmd_changeTimeRange(this, CLIP_CMD_TIMERANGE_END_TO_CURRENT);
        }
    }

    @OnClick(R.id.btn_info)
    protected void onBtnInfo() {
        if (!isInteractionEnabled()) {
            return;
        }

        if (mDelegate != null) {
            // Passes the current clip explicitly, unlike the other commands, which leave the
            // receiver to call getVisualClip().
            mDelegate.ClipCmd_showInfo(this, mVisualClip);
        }
    }

    @OnClick({R.id.btn_resize, R.id.btn_split, R.id.btn_duplicate,
            R.id.btn_delete, R.id.btn_timerange, R.id.btn_audio,
            R.id.btn_speed, R.id.btn_filter_adjust, R.id.btn_bg_option,
            R.id.btn_filter_fx})
    protected void onBtnMenuItem(DRImageTextButton2 btn) {
        if (!isInteractionEnabled()) {
            return;
        }

        // Dispatches on the tag set in onViewBound, not on the view id. Resize, split, duplicate
        // and delete go straight to the delegate, and the other six open a sub menu.
        int tag = (int) btn.getTag();
        switch (tag) {
            case CLIP_CMD_RESIZE: {
                if (mDelegate != null) {
                    mDelegate.ClipCmd_resizeClip(this);
                }
            } break;

            case CLIP_CMD_SPLIT: {
                if (mDelegate != null) {
                    mDelegate.ClipCmd_splitClip(this);
                }
            } break;

            case CLIP_CMD_DUPLICATE: {
                if (mDelegate != null) {
                    mDelegate.ClipCmd_duplicateClip(this);
                }
            } break;

            case CLIP_CMD_DELETE: {
                if (mDelegate != null) {
                    mDelegate.ClipCmd_deleteClip(this);
                }
            } break;

            case CLIP_CMD_TIMERANGE: {
                this.handleBtnTimeRange();
            } break;

            case CLIP_CMD_AUDIO: {
                this.handleBtnAudio();
            } break;

            case CLIP_CMD_SPEED: {
                this.handleBtnSpeed();
            } break;

            case CLIP_CMD_BG_OPTION: {
                this.handleBtnBgOption();
            } break;

            case CLIP_CMD_ADJUST: {
                this.handleBtnAdjust();
            } break;

            case CLIP_CMD_FILTER: {
                this.handleBtnFilter();
            } break;
        }
    }

    private void handleBtnTimeRange() {
        // Each callback maps to one of the four public time-range codes. It passes me because
        // inside the anonymous class "this" is the sub menu delegate, not this menu.
        TimedControllerBase ctrl = new ClipTimeRangeSubmenuController(CLIP_TIMELINE_HEIGHT, mVisualClip, new ClipTimeRangeSubmenuController.Delegate() {
            @Override
            public void ClipTimeRangeCmd_onFinish() {
                closeSubmenuController();
            }

            @Override
            public void ClipTimeRangeCmd_onSetStartFromStart() {
                if (mDelegate != null) {
                    mDelegate.ClipCmd_changeTimeRange(me, CLIP_CMD_TIMERANGE_START_FROM_FIRST);
                }
            }

            @Override
            public void ClipTimeRangeCmd_onSetStartFromCurrent() {
                if (mDelegate != null) {
                    mDelegate.ClipCmd_changeTimeRange(me, CLIP_CMD_TIMERANGE_START_FROM_CURRENT);
                }
            }

            @Override
            public void ClipTimeRangeCmd_onSetEndToCurrent() {
                if (mDelegate != null) {
                    mDelegate.ClipCmd_changeTimeRange(me, CLIP_CMD_TIMERANGE_END_TO_CURRENT);
                }
            }

            @Override
            public void ClipTimeRangeCmd_onSetEndToEnd() {
                if (mDelegate != null) {
                    mDelegate.ClipCmd_changeTimeRange(me, CLIP_CMD_TIMERANGE_END_TO_LAST);
                }
            }
        });

        // Records CLIP_CMD_TIMERANGE as mLastMenuCode, which switchVisualClip checks when it
        // decides whether to reopen this sub menu.
        showSubmenuController(ctrl, CLIP_CMD_TIMERANGE);
    }

    private void handleBtnAudio() {
        TimedControllerBase ctrl = new ClipAudioSubmenuController(CLIP_TIMELINE_HEIGHT, mVisualClip, new ClipAudioSubmenuController.Delegate() {
            @Override
            public void onClipAudio_willChangeVolume(ClipAudioSubmenuController vc) {
                // Playback is stopped through EditorNotiHelper before a volume change; the new
                // settings reach the delegate only when the sub menu reports them.
                EditorNotiHelper.stopPlayback();
            }

            @Override
            public void onClipAudio_settingChanged(ClipAudioSubmenuController vc, VisualClip.AudioSettings newSettings) {
                if (mDelegate != null) {
                    mDelegate.ClipCmd_changeAudioSettings(me, newSettings);
                }
            }

            @Override
            public void onClipAudio_finish(ClipAudioSubmenuController vc) {
                closeSubmenuController();
            }
        });

        showSubmenuController(ctrl, CLIP_CMD_AUDIO);
    }

    private void handleBtnSpeed() {
        TimedControllerBase ctrl = new ClipSpeedSubmenuController(CLIP_TIMELINE_HEIGHT,  mVisualClip, new ClipSpeedSubmenuController.Delegate() {
            // Intermediate speed changes are ignored; only the value from onClipSpeed_changedSpeed
            // is forwarded.
            @Override
            public void onClipSpeed_changingSpeed(ClipSpeedSubmenuController vc) {
            }

            @Override
            public void onClipSpeed_changedSpeed(ClipSpeedSubmenuController vc, float newSpeed) {
                if (mDelegate != null) {
                    mDelegate.ClipCmd_changeClipSpeed(me, newSpeed);
                }
            }

            @Override
            public void onClipSpeed_finish(ClipSpeedSubmenuController vc) {
                closeSubmenuController();
            }
        });

        showSubmenuController(ctrl, CLIP_CMD_SPEED);
    }

    private void handleBtnBgOption() {
        TimedControllerBase ctrl = new ClipBGSubmenuController(CLIP_TIMELINE_HEIGHT, mVisualClip, new ClipBGSubmenuController.Delegate() {
            @Override
            public void BGOption_didChange(ClipBGSubmenuController vc, BGInfo newBgInfo) {
                if (mDelegate != null) {
                    mDelegate.ClipCmd_changeBgOption(me, newBgInfo);
                }
            }

            @Override
            public void BGOption_applyAll(ClipBGSubmenuController vc, BGInfo newBgInfo) {
                if (mDelegate != null) {
                    mDelegate.ClipCmd_bgOptionApplyAll(me, newBgInfo);
                }
            }

            @Override
            public void BGOption_showIAPMessage(ClipBGSubmenuController vc) {
                if (mDelegate != null) {
                    mDelegate.ClipCmd_requestIAP(me, "");
                }
            }

            @Override
            public void BGOption_onFinish(ClipBGSubmenuController vc) {
                closeSubmenuController();
            }
        });

        showSubmenuController(ctrl, CLIP_CMD_BG_OPTION);
    }

    private void handleBtnAdjust() {
        TimedControllerBase ctrl = new ClipAdjustSubmenuController(CLIP_TIMELINE_HEIGHT, mVisualClip, new ClipAdjustSubmenuController.Delegate() {
            @Override
            public void onClipAdjust_changing(ClipAdjustSubmenuController submenuController) {
                // While the adjustment changes, only the player is refreshed. The delegate hears
                // the final FrameAdjust in onClipAdjust_changed, after one more refresh.
                mPlayer.refreshClip();
            }

            @Override
            public void onClipAdjust_changed(ClipAdjustSubmenuController submenuController, FrameAdjust newAdjust) {
                mPlayer.refreshClip();

                // delegate
                if (mDelegate != null) {
                    mDelegate.ClipCmd_changeAdjustment(me, newAdjust);
                }
            }

            @Override
            public void onClipAdjust_requestIAP(ClipAdjustSubmenuController submenuController, String itemInfo) {
                if (mDelegate != null) {
                    mDelegate.ClipCmd_requestIAP(me, itemInfo);
                }
            }

            @Override
            public void onClipAdjust_finish(ClipAdjustSubmenuController submenuController, boolean submitChanges) {
                closeSubmenuController();
            }
        });

        showSubmenuController(ctrl, CLIP_CMD_ADJUST);
    }

    private void handleBtnFilter() {
        TimedControllerBase ctrl = new ClipFilterSubmenuController(CLIP_TIMELINE_HEIGHT, mVisualClip, new ClipFilterSubmenuController.Delegate() {
            @Override
            public void onClipFilter_changing(ClipFilterSubmenuController submenuController) {
                // Filter previews use mPlayer.update() rather than refreshClip(), and the filter
                // name and intensity reach the delegate only on the changed callback.
                mPlayer.update();
            }

            @Override
            public void onClipFilter_changed(ClipFilterSubmenuController submenuController, float fxIntensity, String fxName) {
                mPlayer.update();

                // delegate
                if (mDelegate != null) {
                    mDelegate.ClipCmd_changeFilter(me, fxIntensity, fxName);
                }
            }

            @Override
            public void onClipFilter_requestIAP(ClipFilterSubmenuController submenuController, String productId) {
                if (mDelegate != null) {
                    mDelegate.ClipCmd_requestIAP(me, productId);
                }
            }

            @Override
            public void onClipFilter_finish(ClipFilterSubmenuController submenuController, boolean submitChanges) {
                closeSubmenuController();
            }
        });

        showSubmenuController(ctrl, CLIP_CMD_FILTER);
    }

    // =================================================================================================
    // MARK: - read-only properties
    public VisualClip getVisualClip() {
        return mVisualClip;
    }

    public void configureMenu() {
        // The mask comes from the clip's kind, and a null clip gives CLIP_MENU_FOR_NONE, which is
        // 0.
        int menuType = menuTypeForClip(mVisualClip);
        for (int i = 0; i < mBtnList.length; i++) {
            View btn = mBtnList[i];
            int tag = (int) btn.getTag();

            // Example: a photo's mask has no bit in common with the time range, audio or speed
            // tags, so those buttons become GONE and the other seven stay visible. A mask of 0
            // hides all ten buttons.
            boolean emphasize = ((tag & menuType) != 0);
            btn.setVisibility(emphasize ? View.VISIBLE : View.GONE);
        }

        // Called last because switchVisualClip also reaches this method, and the new clip may sit
        // at a different index.
        updateClipMoveUI();
    }

    @Override
    public void updateToTime(CMTime time) {
        // Returns before touching any bound view once the view is destroyed; the base update and
        // the sub menu forwarding are skipped too.
        if (isViewDestroyed()) {
            return;
        }

        super.updateToTime(time);

        // ranged buttons
        updateRangedButtons(time);

        if (mSubMenuController != null) {
            // The open sub menu follows the same playhead time as this menu.
            mSubMenuController.updateToTime(time);
        }
    }

    @Override
    public void updateState() {
        if (isViewDestroyed()) {
            return;
        }

        super.updateState();

        if (mSubMenuController != null) {
            mSubMenuController.updateState();
        }
    }

    /**
     * Checks run in a fixed order and the first match wins, so a clip reporting both video and GIF
     * gets the video mask. An unmatched kind falls back to no commands.
     */
    private int menuTypeForClip(VisualClip clip) {
        if (clip == null) {
            return CLIP_MENU_FOR_NONE;
        }

        if (clip.isVideo()) {
            return CLIP_MENU_FOR_VIDEO;
        }

        if (clip.isGIF()) {
            return CLIP_MENU_FOR_GIF;
        }

        if (clip.isPhoto()) {
            return CLIP_MENU_FOR_PHOTO;
        }

        if (clip.isBlank()) {
            return CLIP_MENU_FOR_BLANK;
        }

        return CLIP_MENU_FOR_NONE;
    }

    private void updateClipMoveUI() {
        // Does nothing before the clip and project are set or after onDestroy has cleared them.
        if (mVisualClip == null || mProject == null) {
            return;
        }

        // disable moving past either end of the clip list
        boolean disableLeft = (mVisualClip.mClipIndex == 0);
        // Example: with 5 clips, index 0 disables left and index 4 disables right, and a single
        // clip disables both. Disabled buttons are also dimmed to VimoModuleConfig.Dim_Alpha.
        boolean disableRight = (mVisualClip.mClipIndex == (mProject.visualClipListCount() - 1));

        mBtnMoveToLeft.setEnabled(!disableLeft);
        mBtnMoveToLeft.setAlpha((disableLeft) ? VimoModuleConfig.Dim_Alpha : 1.0f);

        mBtnMoveToRight.setEnabled(!disableRight);
        mBtnMoveToRight.setAlpha((disableRight) ? VimoModuleConfig.Dim_Alpha : 1.0f);
    }

    // =================================================================================================
    // MARK: - sub menu controller
    private void showSubmenuController(TimedControllerBase ctrl, int menuCode) {
        mSubMenuController = ctrl;
        // The sub menu starts at this menu's current time, so it shows the same playhead before
        // its first updateToTime arrives.
        mSubMenuController.setCurrentTime(this.mCurrentTime);
        // The stored code is the same bit that mLastMenuCode keeps, so the sub menu carries which
        // command opened it.
        mSubMenuController.setTag(kMENU_CODE, menuCode);

        // last menu code
        mLastMenuCode = menuCode;

        // FadeChangeHandler(false) keeps this menu's view in place beneath the sub menu on push;
        // popping fades the sub menu out again.
        getRouter()
                .pushController(RouterTransaction.with(mSubMenuController)
                        .pushChangeHandler(new FadeChangeHandler(false))
                        .popChangeHandler(new FadeChangeHandler()));
    }

    private void closeSubmenuController() {
        mSubMenuController = null;
        mLastMenuCode = CLIP_CMD_NONE;

        // Pops whichever controller is on top of the router, which is the sub menu as long as
        // nothing else was pushed after it.
        getRouter().popCurrentController();
    }

    // =================================================================================================
    // MARK: - ranged buttons update
    private void updateRangedButtons(CMTime time) {
        // Both from-now and to-now are disabled whenever the playhead lies outside this clip's
        // range on the timeline.
        if (!mVisualClip.mClipTimeRange.containsTime(time)) {
            // DISABLE ALL
            mUntilNowBtn.setEnabled(false);
            mFromNowBtn.setEnabled(false);
        } else {
            // srcTime
            CMTime srcTime = mVisualClip.toSrcTime(time);

            // CHECK - mFromNowBtn
            boolean fromNowEnabled = false;
            // Example: with a source range of 2 s to 8 s and a minimum of 1 s, from-now is enabled
            // up to source time 7 s and to-now from 3 s onward, so either trim leaves at least the
            // minimum length.
            CMTime endLimit = CMTime.Sub(mVisualClip.getSourceTimeRange().getEnd(), VimoModuleConfig.CLIP_MIN_DURATION_CMTIME);

            if (CMTime.Compare(srcTime, endLimit) <= 0) {
                fromNowEnabled = true;
            }

            mFromNowBtn.setEnabled(fromNowEnabled);

            // CHECK - mUntilNowBtn
            boolean untilNowEnabled = false;
            CMTime startLimit = CMTime.Add(mVisualClip.getSourceTimeRange().start, VimoModuleConfig.CLIP_MIN_DURATION_CMTIME);

            if (CMTime.Compare(srcTime, startLimit) >= 0) {
                untilNowEnabled = true;
            }

            mUntilNowBtn.setEnabled(untilNowEnabled);
        }

        // mBtnSplit
        if (mVisualClip != null) {
            // Split is allowed only inside the clip range shrunk by this margin at both ends, and
            // only if what remains is at least one margin long.
            CMTime marginCMT = CMTime.NewWithSeconds(0.5f, 1000000000L);

            // shrink the clip range by the margin on both sides
            CMTimeRange validSplitRange = CMTimeRange.Make(mVisualClip.mClipTimeRange.start, mVisualClip.mClipTimeRange.duration);
            validSplitRange.start = CMTime.Add(validSplitRange.start, marginCMT);
            validSplitRange.duration = CMTime.Sub(validSplitRange.duration, CMTime.MulByFloat64(marginCMT, 2.0f));

            // Example with a 0.5 s margin: a clip at 10 s lasting 3 s gives a split range starting
            // at 10.5 s and lasting 2 s, so split is enabled between 10.5 s and 12.5 s. A clip
            // lasting 1.4 s leaves 0.4 s, which is below the margin, so split stays disabled
            // everywhere in it.
            if ((CMTime.Compare(validSplitRange.duration, marginCMT) >= 0)
                    && validSplitRange.containsTime(time)) {
                mBtnSplit.setEnabled(true);
            } else {
                mBtnSplit.setEnabled(false);
            }
        }
    }
    // =================================================================================================

    public void switchVisualClip(VisualClip newClip) {
        if (isViewDestroyed()) {
            return;
        }

        // A null clip, or one with the same identifier as the current clip, leaves everything
        // untouched. mVisualClip must already be set when this comparison runs.
        if (newClip == null || newClip.mIdentifier.equals(mVisualClip.mIdentifier)) {
            return;
        }

        // visual clip
        mVisualClip = newClip;

        // configure
        this.configureMenu();

        // sub menu
        if (mSubMenuController != null) {
            // Pops the open sub menu without resetting mLastMenuCode, unlike
            // closeSubmenuController, so its code survives for the check below.
            mSubMenuController = null;
            getRouter().popCurrentController();
        }

        // reopen the last sub menu if the new clip supports it
        boolean activateSubMenu = ((mLastMenuCode & this.menuTypeForClip(newClip)) != 0);
        // Example: with the audio sub menu open, switching to a photo pops it and opens nothing,
        // because the photo mask lacks CLIP_CMD_AUDIO. mLastMenuCode stays CLIP_CMD_AUDIO, so a
        // later switch to a video reopens audio. CLIP_CMD_NONE never matches, so nothing reopens
        // once a sub menu has been closed.
        if (activateSubMenu) {
            // Each reopened sub menu is built fresh from the handler and bound to the new clip,
            // since mVisualClip was replaced above.
            switch (mLastMenuCode) {
                case CLIP_CMD_TIMERANGE: {
                    this.handleBtnTimeRange();
                } break;

                case CLIP_CMD_AUDIO: {
                    this.handleBtnAudio();
                } break;

                case CLIP_CMD_SPEED: {
                    this.handleBtnSpeed();
                } break;

                case CLIP_CMD_BG_OPTION: {
                    this.handleBtnBgOption();
                } break;

                case CLIP_CMD_ADJUST: {
                    this.handleBtnAdjust();
                } break;

                case CLIP_CMD_FILTER: {
                    this.handleBtnFilter();
                } break;
            }
        }

        // update
        this.update();
    }

    // =================================================================================================
    // MARK: - view type
    @Override
    protected int layoutResID() {
        return R.layout.controller_clip_menu;
    }
}
