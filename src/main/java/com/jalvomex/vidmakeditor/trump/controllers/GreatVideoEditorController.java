/*
 * Runs the main video editing screen. On the first layout pass it builds the player, clip timeline
 * and deco timeline child controllers, then routes their delegate callbacks through this class. A
 * single edit mode, mUIState, decides which menu is open: the clip menu, the transition menu, the
 * deco menu or one of the add screens. Edits become inner ActionBase subclasses passed to
 * pushAction, which either applies an action first or only records one the caller already applied;
 * the action_* methods change the project and the action_support_* helpers refresh whichever child
 * views exist. Seeking goes through seekToTimeAndUpdate or seekToTimeAndPlay, which stop playback,
 * move the player, then post UI refreshes to the main-thread handler. Test automation commands
 * reuse the same button handlers.
 */
package com.jalvomex.vidmakeditor.trump.controllers;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.ControllerChangeType;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.dd.plist.NSDictionary;
import com.siebeprojects.samples.keyboardheight.KeyboardHeightProvider;
import com.jalvomex.swfinterface.SWFController;
import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.Answers.AnswersHelper;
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
import com.jalvomex.vidmakeditor.trump.editor.deco.DecoUXDef;
import com.jalvomex.vidmakeditor.trump.manager.action_manager.ActionManager;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.jalvomex.vidmakeditor.trump.utils.ui.PerformClickFrameLayout;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.conveter.TimePixelConverter;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.player.DecoPlayer.OverlayDecoPlayer;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.project.ProjectManager;
import com.syletia.vimoutil.FileUtil;
import com.syletia.vimoutil.event.DRLongGestureRecognizer;
import com.syletia.vimoutil.observe.ObservingService;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.util.DpConverter;
import java.util.Observable;
import java.util.Observer;
import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import androidx.core.content.ContextCompat;
import butterknife.OnLongClick;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;
import com.bluelinelabs.conductor.changehandler.SimpleSwapChangeHandler;
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.jalvomex.vidmakeditor.trump.album.AlbumController;
import com.jalvomex.vidmakeditor.trump.album.AlbumMediaItem;
import com.jalvomex.vidmakeditor.trump.controller_change_handlers.SlideFromTopChangeHandler;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.clip_menu.ClipResizeController;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoLayer2;
import com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline.DecoTimelinePageController;
import com.jalvomex.vidmakeditor.trump.controllers.export.ExportController;
import com.jalvomex.vidmakeditor.trump.controllers.utils.DialogController;
import com.jalvomex.vidmakeditor.trump.controllers.utils.ProjectHelper;
import com.jalvomex.vidmakeditor.trump.editor.EditorNotiHelper;
import com.jalvomex.vidmakeditor.trump.editor.clip.timeline.ClipTransitionView;
import com.jalvomex.vidmakeditor.trump.editor.clip.timeline.ClipView;
import com.jalvomex.vidmakeditor.trump.editor.common.item_selection.RadioSelector;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoDurationBase;
import com.jalvomex.vidmakeditor.trump.manager.action_manager.ActionBase;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TACommand;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TAScriptEngine;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.VLTAUnit;
import com.syletia.vimomodule.VMTextEngine.VMAttrText;
import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimomodule.clip.transition.VisualClipTransition;
import com.syletia.vimomodule.deco.DecoHelper;
import com.syletia.vimomodule.deco.Overlay.Actor.ActorData;
import com.syletia.vimomodule.deco.Overlay.OverlayDeco;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimomodule.deco.Overlay.caption.CaptionDecoData2;
import com.syletia.vimomodule.deco.Overlay.label.LabelActor;
import com.syletia.vimomodule.deco.Overlay.label.LabelActorData;
import com.syletia.vimomodule.deco.Overlay.mosaic.FxMosaicData;
import com.syletia.vimomodule.deco.Overlay.pip.PIPGIFData;
import com.syletia.vimomodule.deco.Overlay.pip.PIPImageData;
import com.syletia.vimomodule.deco.Overlay.template.TemplateActorData;
import com.syletia.vimomodule.deco.Overlay.text.TextDeco;
import com.syletia.vimomodule.deco.Overlay.text.TextDecoData;
import com.syletia.vimomodule.deco.filter.FxAdjustData;
import com.syletia.vimomodule.deco.filter.FxFilterData;
import com.syletia.vimomodule.deco.sound.SoundBGMData;
import com.syletia.vimomodule.deco.sound.SoundData;
import com.syletia.vimomodule.deco.sound.SoundEffectData;
import com.syletia.vimomodule.deco.sound.SoundRecordData;
import com.syletia.vimomodule.frame.ActionFrame;
import com.syletia.vimomodule.frame.FrameAdjust;
import com.syletia.vimomodule.generator.OverlayDecoRenderer;
import com.syletia.vimomodule.project.ProjectProperty;
import com.syletia.vimomodule.resourceManager.AssetCommonAccess;
import com.syletia.vimomodule.resourceManager.AssetFilterManager;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.resourceManager.DecoSoundManager2;
import com.syletia.vimomodule.utils.AnimationHelper;
import com.syletia.vimomodule.utils.BGInfo;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.time.TimeConvert;
import com.syletia.vimoutil.util.CGRange2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** 비디오 편집 화면에 대한 Controller.   1.화면에 대한 모든 관리를 담당.
 *  User로 부터 Event처리및 데이터관리는  각각 별도의 Controller가 담당.*/
public class GreatVideoEditorController extends TimedControllerBase implements
        ViewTreeObserver.OnGlobalLayoutListener, OverlayDecoPlayer.Listener, ComplexPlayerController.Delegate,
        ClipTimelineController.Delegate,DecoTimelineController.Delegate,ClipMenuController.Delegate,TransitionMenuController.Delegate,
        DecoMenuController.Delegate
{
    /**
     * Tag string for this controller. addClip pops back with popToTag using the same literal text,
     * so the two must stay equal if either changes.
     */
    public static final String CONTROLLER_TAG = "GreatVideoEditorController";


    /** Constants */
    private static final float MoveBounceScale = 0.1F;			///*이동 바운스 배율.
    /**
     * Request code passed to requestPermissions in checkAndEnterSoundRecordMode and matched in
     * onRequestPermissionsResult; a permission result with any other code is ignored there.
     */
    private static final int PERMISSION_REQUEST_AUDIO_RECORD = 257;

    /** Typedefs */
    //Controller 상태
    /**
     * The clip and transition modes can only be entered from EDIT_STATE_NONE, and each exit method
     * only acts in its own state, so calling enter or exit twice does nothing the second time.
     *
     * EDIT_STATE_CHANGING is a transient state during the exit animation. Only EDIT_STATE_NONE
     * allows entering deco edit mode.
     *
     * The UI modes of the editor. Deco selection from the timeline is honoured only in
     * EDIT_STATE_NONE.
     *
     * UI modes. Only NONE allows entering deco edit by touch, and only DECO records action
     * frame changes.
     */
    enum EDIT_STATE {
        EDIT_STATE_NONE,        ///< 선택된 동작 모드가 없다. 기본 상태로 처리되며 예외 동작을 위해 사용.
        /**
         * Set by exitDecoEditMode at once and replaced by EDIT_STATE_NONE only in its 200 ms
         * delayed task, so for that window enterDecoEditMode, timeline deco selection and on-video
         * deco editing all refuse to start.
         */
        EDIT_STATE_CHANGING,    ///< 동작 상태가 변화 중이다.
        /**
         * The ADD_* states are set by the add-mode entry methods without checking the previous
         * state; onBtnDecoAdd only calls those methods from EDIT_STATE_NONE. exitActorAddMode and
         * the album callbacks set EDIT_STATE_NONE again.
         */
        EDIT_STATE_ADD_STICKER, ///< 스티커 추가
        EDIT_STATE_ADD_LABEL,   ///< 라벨 추가
        EDIT_STATE_ADD_BGM,     ///< 싱글 사운드 추가
        EDIT_STATE_ADD_SOUND_FX,///<멀티 사운드 추가
        EDIT_STATE_ADD_SOUND_RECORD,///< 사운드 레코드 추가.
        EDIT_STATE_ADD_CAPTION, ///< 캡션 스티커 추가(PIP와 기타 캡션..)
        EDIT_STATE_ADD_PIP_IMAGE,///< 이미지 삽입.
        EDIT_STATE_ADD_PIP_GIF, ///< PIP GIF 삽입.
        EDIT_STATE_ADD_TEXT,    ///< 텍스트 삽입.
        /**
         * Besides deco editing, this state makes getEditRange return the edited deco's range, so
         * play and frame stepping stay inside it, and makes ClipTimeline_zoom re-apply the deco's
         * pixel range as the scroll limit.
         */
        EDIT_STATE_DECO,        ///< 데코레이션 상태.
        EDIT_STATE_CLIP,        ///< 클립 구간 편집 상태. 이동, 변경 등.
        EDIT_STATE_TRANSITION   ///< 전환 설정 상태.
    }


    /** Variables */
    private Project mProject;                 ///< 현재 Controller가 수행되고 있는 Project
    /**
     * Undo and redo history. pushAction adds to it; onBtnUndo and onBtnRedo take the returned
     * action from it and apply undoAction or doAction themselves; updateUndoUI reads canUndo and
     * canRedo to tint and enable the buttons.
     */
    private com.jalvomex.vidmakeditor.trump.manager.action_manager.ActionManager mActionManager;///<해당 ProjectEditor의 Action관리 객체.


    /** Views */
    @BindView(R.id.main_container)  protected ViewGroup mMainContainer;		///< Main Container View
    @BindView(R.id.container_wait)  protected ViewGroup mContainerWait; 	///< 기다림 화면 Container
    @BindView(R.id.container_top_menu)    protected ViewGroup mContainerTopMenu;	    ///< Top Menu Container View
    @BindView(R.id.btn_undo)        protected ImageButton    mBtnUndo;       ///*UNDO Button.
    @BindView(R.id.btn_redo)        protected ImageButton    mBtnRedo;       ///*REDO Button.

    @BindView(R.id.container_video)    protected ViewGroup mContainerVideo;		///< Video Container .
    @BindView(R.id.iv_top_export_lock) protected ImageView mIvExportLock;		///< Export Lock 아이콘 View.
    @BindView(R.id.btn_top_export)  protected ImageButton mBtnExport;		///< 내보내기 버튼.

    @BindView(R.id.container_time_panel) protected ViewGroup mContainerTimePanel;		///< Time Panel Container .
    @BindView(R.id.tv_cur_time)     protected TextView mTvCurrentTime;  ///< 현재 시간 View
    @BindView(R.id.tv_duration)     protected TextView mTvDuration; 	///< Total 시간 View
    @BindView(R.id.btn_play)        protected ImageButton    mBtnPlay;		///< 플레이 버튼.
    @BindView(R.id.btn_next_clip)     protected View mBtnNextClip;		///< Clip:다음 클립으로 이동.
    @BindView(R.id.btn_prev_clip)     protected View mBtnPrevClip;		///< Clip 이전 클립으로 이동.
    @BindView(R.id.btn_clip_add)     protected View    mBtnClipAdd;		///< 클립 추가.
    /**
     * addEvent attaches a DRLongGestureRecognizer: touch down stops playback, release steps one
     * frame, and a long press sets mIsForwarding so startAdvanceSequence keeps stepping until
     * release or cancel clears it.
     */
    @BindView(R.id.container_btn_forward)  protected PerformClickFrameLayout mBtnFwd;		///< 한프레임씩 앞으로 이동 버튼.
    /**
     * Mirror of the forward button, using mIsRewinding, startRewindSequence and rewindFrame.
     */
    @BindView(R.id.container_btn_rewind)  protected PerformClickFrameLayout mBtnRew;		///< 한프레임씩 뒤로 이동 버튼.

    @BindView(R.id.container_control_area)    protected ViewGroup mContainerControlArea;		///< Control Area Container
    @BindView(R.id.container_clip_timeline)   protected ViewGroup mContainerClipTimeline;	    ///< Clip 타임라인 Container
    @BindView(R.id.container_deco_timeline)   protected ViewGroup mContainerDecoTimeline;	    ///< Deco 타임라인 Container
    @BindView(R.id.container_bottom_menu)     protected ViewGroup mContainerBottomMenu;	    ///< Bottom Menu Container

    /**
     * Shown in place of the video container by checkAndUpdateEmptyAddUI whenever the project has
     * no visual clips, and hidden again as soon as at least one clip exists.
     */
    @BindView(R.id.container_empty_add)       protected ViewGroup mContainerEmptyAdd;	    ///< 빈 클립, 빈 데코 표시 Container.

    @BindView(R.id.container_clip_menu)       protected ViewGroup mContainerClipMenu;	    ///< Clip Menu Container View
    @BindView(R.id.container_deco_menu)       protected ViewGroup mContainerDecoMenu;	    ///< Deco Menu Container View
    @BindView(R.id.container_deco_add)        protected ViewGroup mContainerDecoAdd;	    ///< Deco Add Container View

    /**
     * These five buttons carry their page number as a String tag in the layout; configureUI turns
     * it into an Integer, and updateBtmMenuUI and onBtnBottomMenu cast it back to int, so
     * configureUI must run before either of them.
     */
    @BindView(R.id.btn_bottom_audio)  protected DRImageTextButton2 mBtnBottomAudio;
    @BindView(R.id.btn_bottom_sticker)protected DRImageTextButton2 mBtnBottomSticker;
    @BindView(R.id.btn_bottom_text) protected DRImageTextButton2 mBtnBottomText;
    @BindView(R.id.btn_bottom_pip) protected DRImageTextButton2 mBtnBottomPIP;
    @BindView(R.id.btn_bottom_filter) protected DRImageTextButton2 mBtnBottomFilter;


    /**
     * One scroll view shared by both timelines. Its horizontal offset maps to project time through
     * TimePixelConverter, and in deco edit mode its scroll range is narrowed to the edited deco's
     * pixel range.
     */
    @BindView(R.id.scrollview_timeline)       protected VLHScrollView mScrollViewTimeline;   ///< 데코/클립 타임라인에 대한 스크롤뷰.

    @BindView(R.id.view_indicator) protected SWFView	mWaitIndicator;			///< 대기 화면 상태를 보여주기 위한 View
    /**
     * Filled by configureDecoButtons with one button per layer spec. DecoTimeline_onScrollY moves
     * it vertically with the deco timeline, and updateDecoAddButtons re-evaluates each child's
     * enabled state on every time update.
     */
    @BindView(R.id.container_deco_add_buttons) protected LinearLayout mContainerDecoButtons; ///< 데코 추가 버튼 리스트.


    /** State-Variables */

    private EDIT_STATE mUIState = EDIT_STATE.EDIT_STATE_NONE;  ///< 편집 모드 상태를 나태내기 위한 변수.

    /** Controller-Variables */
    private Router mClipMenuRouter = null;
    /**
     * These three routers are fetched in configureUI with setPopsLastView(true), so
     * popCurrentController may remove their only controller; the exit methods rely on that to
     * empty the clip, deco and add containers before hiding them.
     */
    private Router mDecoMenuRouter = null;
    // Conductor Router for the deco add mode
    private Router mDecoAddRouter = null;

    /**
     * Sub controllers stay null until they are created. The update paths check each one before
     * use.
     *
     * Child controllers stay null until created, so the update helpers below check each one before
     * use.
     */
    private ComplexPlayerController mPlayerController = null;//Player Controller.
    private ClipTimelineController mClipTimelineController = null;//Clip Timeline Controller
    private DecoTimelineController mDecoTimelineController = null;//Deco Timeline Controller
    private ClipMenuController mClipMenuController = null;////Clip Menu Controller
    private DecoMenuController mDecoMenuController = null;//Deco Menu Controller
    private TransitionMenuController mTransitionMenuController = null;//Transition Controller

    /**
     * The add-screen controllers are created when their add mode is entered; updateState forwards
     * to whichever of them is non-null, and the done or cancel callbacks of most of them set the
     * field back to null.
     */
    private StickerAddController mStickerAddController = null;//Sticker 추가 Controller.
    private DecoCaptionAddController mCaptionAddController = null;//Caption 추가 Controller.
    private SoundAddController mSoundAddController = null;//사운드 추가 Controller.
    private AudioRecordController mAudioRecordingController=null;//오디오 녹음 추가.


    private DecoTextAddController mTextAddController = null;//Text 추가 Controller.

    /**
     * Non-null only while the text editor is pushed; showTextEditViewController refuses to open a
     * second editor while it is set, and hideTextEditViewController clears it.
     */
    private TextEditController2 mTextEditController2 = null;//Text 수정 Controller.


    /** Variables. */
    private Handler mUIHandler = null;                      ///< 외부 이벤트들을 처리하기 위한 Handler
    /**
     * Shared by showActionInfo and showPaidFeatureDialog; each cancels the previous toast before
     * creating a new one, so a fast series of messages replaces rather than queues.
     */
    private Toast mToast;        ///< Toast 객체

    /**
     * This is set once, in onGlobalLayout.
     *
     * Passed to the text editor on creation. It stays 0 until it is set.
     */
    private int mMenuAreaHeight = 0;	                    ///< Control Area의 높이.
    /**
     * Written only through setMagnetEnabled; no code in this class reads it back.
     */
    private boolean mMagnetEnabled = true;                  ///< Clip을 편집하는 상태에서 자석효과 유무를 저장하기 위한 Flag
    private KeyboardHeightProvider mKeyboardHeightProvider; ///< 키보드 Provider
    /**
     * Polled by the repeating runnable in startAdvanceSequence; clearing it makes the next 50 ms
     * tick return without stepping or rescheduling, which ends the loop.
     */
    private boolean mIsForwarding = false;                  ///< 오른쪽 버튼을 눌렀을 때의 상태.
    /**
     * Same role as mIsForwarding for the rewind loop in startRewindSequence.
     */
    private boolean mIsRewinding = false;                   ///< 왼쪽 버튼을 눌렀을 때의 상태.
    /**
     * Remembers whether undo was visible when a clip trim or deco drag started, so the drag end
     * restores that visibility instead of always showing the buttons.
     */
    private boolean mUndoUIStateBackup = false;		        ///< UNDO버튼 사용시, UNDO버튼의 enable체크를 위한 변수.


    /**Wait-Screen Management*/
    private static final int REW_FWD_DELAY = 50;
    /**
     * Indicator animation behind the wait overlay; built in setupWaitScreen, started and stopped
     * with the overlay, and destroyed in onDestroyView through releaseWaitScreen.
     */
    private SWFController	mWaitSwfControl = null;				///< 대기화면 처리를 위한 SWF Controller

    //데코 추가 버튼 크기.
    private static final int DECO_ADD_BTN_WIDTH = DpConverter.dpToPx(60);
    /**
     * Fixed pixel size of each deco add button, converted from dp once when the class is loaded.
     */
    private static final int DECO_ADD_BTN_HEIGHT = DpConverter.dpToPx(65);

    //컨트롤러 백업 데이터.
    private Project.DecoState  mClipEdit_beforeDecoState;         ///< 클립설정:이동 전의 데코 데이터.
    /**
     * Clip trim backup: written in ClipTimeline_willChangeClipTimeRange and read in
     * ClipTimeline_didChangeClipTimeRange to build the undo action, so these fields are meaningful
     * only between those two callbacks.
     */
    private CMTimeRange        mClipEdit_beforeClipSrcRange;      ///< 클립설정 : 이동 전의 원본 클립 범위를 저장.
    private CMTime             mClipEdit_beforeTimePos;           ///< 클립설정 : 최초 시작 위치 저장.

    /**
     * Deco drag backup: written in DecoTimeline_support_willChangeDecoTimerange and read in
     * DecoTimeline_support_didChangeDecoTimerange to build an Action_DecoUpdateContent from the
     * state before the drag.
     */
    private NSDictionary        mDecoEdit_beforeDecoState;        ///< 데코설정 : 데코설정 변경 전의 데이터.
    private CMTime              mDecoEdit_beforeTimePos;          ///< 데코설정 : 최초 시작 위치 저장.


    /** Functions */

    public GreatVideoEditorController(Project tgtProj)
    {
        // Counts this editor as an open edit of the project in ProjectManager. The undo history
        // lives only in this instance, since a fresh ActionManager is created per construction.
        mProject = tgtProj;
        ProjectManager.shared().incrementProjectEditCount(mProject.getName());
        mActionManager=new ActionManager();

    }

    /**
     * Bundle constructor for the base class; it only forwards the arguments and sets neither
     * mProject nor mActionManager.
     */
    public GreatVideoEditorController(Bundle args)
    {
        super(args);
    }

    /**
     * Runs once the layout is bound: sets the global seconds-to-pixels ratio, installs the scroll
     * and frame-step listeners, starts the keyboard height provider and the wait overlay, and
     * leaves child controller setup to onGlobalLayout, when container sizes are measured.
     */
    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);


        // Main-looper handler; player callbacks, seek completions and delayed container hides post
        // their view work through it. deactivate clears its pending messages and onDestroyView
        // drops it.
        mUIHandler = new Handler(getActivity().getMainLooper());    //Activity의 Message Loop에서 동작하도록 하기 위함. : OnGlobalLayout Listener에서 동작하기 위한 설정
        AnswersHelper.currentContentView(AnswersHelper.GREAT_VIDEO);

        // The whole project spans the default timeline width. Example: if the default width
        // converts to 600 px and the project lasts 30 s, the ratio is 20 px per second, so 1.5 s
        // sits at pixel 30.
        float s2pp = DpConverter.dpToPx(VimoModuleConfig.DefaultWidthDp) / mProject.getDuration().getSeconds();
        TimePixelConverter.shared().setSecondToPixelRatio(s2pp);
        addEvent();

        mKeyboardHeightProvider = new KeyboardHeightProvider(getActivity());
        mKeyboardHeightProvider.start(); //start listen keyboard height change event

        setupWaitScreen();
        // The overlay swallows touches and stays up until ComplexPlayer_onReady hides it.
        showWaitScreen();

        // Registered here and removed on the first onGlobalLayout, so configureUI runs once per
        // bound view.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /** Deco Timeline Controller의 이동.*/
    @Override
    public void DecoTimeline_onScrollY(DecoTimelineController ctrl, int y) {
        // Moves the add-button column opposite to the deco timeline's vertical scroll; a scroll of
        // 40 px places the column at y = -40 so each button stays beside its row.
        if(mContainerDecoButtons!=null)
            mContainerDecoButtons.setY(-y);
    }
    /**
     * First layout pass: container heights are measured now, so the control area height is
     * recorded, child controllers are built, everything is refreshed and the empty-project panel
     * is shown if needed.
     */
    @Override
    public void onGlobalLayout() {
        // Guards against a layout callback arriving after the view was destroyed.
        if(isViewDestroyed())
            return;

        // Removing the listener first keeps later layout passes from running configureUI again,
        // which would create new child controllers and re-cast the button tags.
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // Read here rather than in onViewBound because heights are zero before layout;
        // showTextEditViewController later passes this value to the text editor.
        mMenuAreaHeight = mContainerControlArea.getHeight();

        configureUI();
        update();

        checkAndUpdateEmptyAddUI();

    }

    /**
     * Re-activates the player and timeline scrolling whenever this controller enters again, for
     * example after a store, export or album screen above it is popped; activate returns at once
     * when the player is already enabled.
     */
    @Override
    protected void onChangeStarted(ControllerChangeHandler changeHandler, ControllerChangeType changeType)
    {
        super.onChangeStarted(changeHandler, changeType);

        if(changeType.isEnter) {
            activate();
        }
    }

    /**
     * Once an entering transition has finished, the clip timeline is redrawn.
     */
    @Override
    protected void onChangeEnded(ControllerChangeHandler changeHandler, ControllerChangeType changeType)
    {
        super.onChangeEnded(changeHandler, changeType);
        if(changeType.isEnter)
        {
            if(this.mClipTimelineController!=null)
                this.mClipTimelineController.update();

        }
    }

    @Override
    protected void onAttach(final View view) {
        super.onAttach(view);
    }

    @Override
    protected void onDetach(View view) {
        super.onDetach(view);
        // Saves on every detach without a preview bitmap, since generatePreview is false.
        saveProject(mProject,false);
    }

    @Override
    protected void onDestroyView(View view)
    {
        // Tear-down order: the EditorContext observers and the layout listener go first, then
        // clean() drops the scroll and touch listeners, player resources and keyboard provider,
        // then the child routers are removed before the fields are nulled.
        ObservingService.removeObserversInContext("EditorContext");

        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

        clean();
        releaseWaitScreen();


        // Removes each child router so its controllers are destroyed together with this view.
        for (Router childrouter : this.getChildRouters()) {
            removeChildRouter(childrouter);
        }

        mPlayerController = null;
        mDecoTimelineController = null;
        mClipTimelineController = null;
        mDecoMenuController = null;
        mClipMenuController = null;
        mTransitionMenuController = null;
        mStickerAddController = null;
        mTextAddController = null;
        mCaptionAddController = null;
        mSoundAddController = null;
        mAudioRecordingController = null;

        mTextEditController2 = null;

        mDecoAddRouter = null;
        mClipMenuRouter = null;
        mDecoMenuRouter = null;


        // From here on mUIHandler is null; the lambdas already posted check isViewDestroyed before
        // touching views.
        mUIHandler = null;
        mUIState = EDIT_STATE.EDIT_STATE_NONE;


        mIsForwarding = false;      //forward 해제
        mIsRewinding = false;       //Rewinding 해제


        // Releases any lock left by an unfinished mode change so a recreated view starts with
        // interaction enabled.
        unlockInteraction();

        // Temporary files are cleared on each view destruction.
        FileUtil.clearTempFolder(getApplicationContext());

        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        mProject = null;
        super.onDestroy();
    }

    /**
     * Pairs with onActivityPaused, which deactivates the media player and shows the wait overlay;
     * in this class that overlay is hidden only by ComplexPlayer_onReady.
     */
    @Override
    protected void onActivityResumed(Activity activity)
    {
        super.onActivityResumed(activity);
        if(mPlayerController!=null)
            mPlayerController.activateMediaPlayer();//다시 Activity가 복귀되면,메디아 Player를 다시 . 초기화 해준다.
    }

    @Override
    protected void onActivityPaused(Activity activity)
    {
        super.onActivityPaused(activity);
        // Only acts once the player exists. Order: stop playback, save with a preview screenshot
        // while the current frame is still available, show the wait overlay, then deactivate the
        // media player.
        if(mPlayerController!=null)
        {
            cmdStop();//플레이어가 재생 중이면, 일단 중단한다.

            saveProject(mProject,true);

            showWaitScreen();

            mPlayerController.deactivateMediaPlayer();//플레이어를 Pause한다.
        }
    }

    /** For Audio Record*/
    @Override
    public boolean shouldShowRequestPermissionRationale(String s)
    {
        return super.shouldShowRequestPermissionRationale(s);
    }
    /**
     * Continues the flow started by checkAndEnterSoundRecordMode. On a grant it enters record mode
     * on the layer with the fixed ID "layer_id_sound_record0", since the layer passed earlier is
     * not stored; on a denial or an empty result array it shows a warning dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(requestCode==PERMISSION_REQUEST_AUDIO_RECORD ) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.enterSoundRecordMode(this.mDecoTimelineController.getDecoLayerByID("layer_id_sound_record0"));

            } else {
                showWarningDialog(getResources().getString(R.string.no_permission_title),getResources().getString(R.string.no_permission_audio_record_desc));
            }

        }
    }

    /** 이벤트 추가.*/
    private void addEvent()
    {
        // Scroll delegate: a user scroll first stops playback, then every new scroll position is
        // turned into a time that seeks the player and refreshes the UI. Code elsewhere that moves
        // the timeline itself uses setScrollX_NoCallbacks.
        mScrollViewTimeline.setDelegate(new VLHScrollView.Delegate() {
            @Override
            public void willScroll(View scrollView) {
                if (mPlayerController != null && mPlayerController.mIsPlaying)
                    GreatVideoEditorController.this.cmdStop();//플레이어가 재생 중이면, 재생을 중단한다.
            }

            @Override
            public void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY)
            {


                // While playing, ComplexPlayer_onUpdateTime drives the scroll position, so scroll
                // events are not turned into seeks.
                if (mPlayerController.mIsPlaying) {
                    return;
                }

                //스크롤 위치를 시간으로 변환하여 Player와 UI를 해당 시간으로 이동.
                CMTime curTime = TimePixelConverter.shared().pixelToTime(x);

                // Example: at 20 px per second, x = 150 gives 7.5 s. The seek has no completion
                // callback, and updateToTime refreshes labels and child controllers immediately
                // afterwards.
                GreatVideoEditorController.this.mPlayerController.seekToTime(curTime,null);
                GreatVideoEditorController.this.updateToTime(curTime);
            }

            @Override
            public void didScroll(View scrollView) {
            }
        });

        // Touch down stops playback; a long press sets mIsForwarding and starts the 50 ms repeat;
        // release steps one frame and clears the flag; cancel only clears the flag.
        mBtnFwd.setOnTouchListener(new DRLongGestureRecognizer(getApplicationContext(),new DRLongGestureRecognizer.DRGestureHandler() {
            @Override
            public boolean onStart(DRLongGestureRecognizer recognizer, MotionEvent event) {
                cmdStop();
                return true;
            }

            @Override
            public boolean onLongPress(DRLongGestureRecognizer recognizer, MotionEvent event)
            {
                mIsForwarding = true;
                startAdvanceSequence();    //Forwarding 시작.
                return true;
            }

            @Override
            public boolean onFinish(DRLongGestureRecognizer recognizer, MotionEvent event)
            {
                advanceFrame();//1프레임씩 이동.

                mIsForwarding = false;      //forward 해제
                return true;
            }

            @Override
            public boolean onCancel(DRLongGestureRecognizer recognizer, MotionEvent event) {
                mIsForwarding = false;      //forward 해제
                return true;
            }
        }));

        // Same gesture handling as the forward button, driving mIsRewinding, startRewindSequence
        // and rewindFrame.
        mBtnRew.setOnTouchListener(new DRLongGestureRecognizer(getApplicationContext(),new DRLongGestureRecognizer.DRGestureHandler() {
            @Override
            public boolean onStart(DRLongGestureRecognizer recognizer, MotionEvent event) {
                cmdStop();
                return true;
            }

            @Override
            public boolean onLongPress(DRLongGestureRecognizer recognizer, MotionEvent event)
            {
                mIsRewinding = true;
                startRewindSequence();    //Rewind 시작.
                return true;
            }

            @Override
            public boolean onFinish(DRLongGestureRecognizer recognizer, MotionEvent event)
            {
                rewindFrame();//1프레임씩 이동.

                mIsRewinding = false;      //Rewind 해제
                return true;
            }

            @Override
            public boolean onCancel(DRLongGestureRecognizer recognizer, MotionEvent event) {
                mIsRewinding = false;      //Rewinding 해제
                return true;
            }
        }));



    }

    /** UI Setup. */
    private void configureUI()
    {
        // Builds the child controllers and routers once per bound view, after the first layout
        // pass has measured the containers.
        View[] views=new View[]{
                this.mBtnBottomAudio,
                this.mBtnBottomSticker,
                this.mBtnBottomText,
                this.mBtnBottomPIP,
                this.mBtnBottomFilter,
        };

        //Page를 Tag에서 뽑아오자.
        for(int i=0;i<views.length;i++)
        {
            // The layout tags arrive as Strings and become Integer page numbers; this String cast
            // only succeeds on the first call, which the one-shot layout listener guarantees.
            views[i].setTag(Integer.parseInt((String)views[i].getTag()));
        }

        //Player Controller.
        Router videoRouter = this.getChildRouter(mContainerVideo);
        // The player is created first because both timeline controllers receive it in their
        // constructors.
        this.mPlayerController = new ComplexPlayerController(mProject, this,this);
        if(!videoRouter.hasRootController())
        {
            videoRouter.setRoot(RouterTransaction.with(mPlayerController));
        }

        //Clip Timeline Controller
        Router clipTimelineRouter = getChildRouter(mContainerClipTimeline);
        // The clip timeline shares the scroll view and the player, and reports back to this
        // controller as its delegate.
        this.mClipTimelineController = new ClipTimelineController(mProject,mScrollViewTimeline,this.mPlayerController,this);
        if(!clipTimelineRouter.hasRootController())
        {
            clipTimelineRouter.setRoot(RouterTransaction.with(mClipTimelineController));
        }
        this.mClipTimelineController.showHelpTooltipsIfNecessary();


        //Deco Timeline Controller.
        Router decoTimelineRouter = getChildRouter(mContainerDecoTimeline);
        this.mDecoTimelineController = new DecoTimelineController(mProject,mPlayerController, mScrollViewTimeline,this);
        if(!decoTimelineRouter.hasRootController())
        {
            decoTimelineRouter.setRoot(RouterTransaction.with(mDecoTimelineController));
        }

        //Initial Setup Child Router.
        this.mClipMenuRouter = this.getChildRouter(mContainerClipMenu);
        this.mClipMenuRouter.setPopsLastView(true);

        this.mDecoMenuRouter = this.getChildRouter(mContainerDecoMenu);
        this.mDecoMenuRouter.setPopsLastView(true);

        this.mDecoAddRouter = this.getChildRouter(mContainerDecoAdd);
        this.mDecoAddRouter.setPopsLastView(true);




        //Bottom Menu UI 갱신.
        updateBtmMenuUI();

        //Deco Buttons.
        configureDecoButtons();

        //Observing.
        ObservingService.addObserver("EditorContext", "NotiStopPlayback", new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Any component that posts "NotiStopPlayback" in the "EditorContext" context stops
                // playback here; onDestroyView removes all observers of that context.
                GreatVideoEditorController.this.cmdStop();
            }
        });
        ObservingService.addObserver("EditorContext", "NotiDecoDeleted", new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // "NotiDecoDeleted" carries the DecoData to remove. deleteDecoData returns on
                // null, and this removal is not recorded in the undo history.
                DecoData data=(DecoData)arg;//삭제할 데코 데이터.
                GreatVideoEditorController.this.deleteDecoData(data);
            }
        });
    }

    /**
     * Creates one add button per layer spec of pages 0 to 4, in page order then layer order, and
     * appends each to the button column.
     */
    private void configureDecoButtons(){
        Context context=this.getApplicationContext();
        int count=5;

        for(int i=0;i<count;i++){

            DecoUXDef.DecoLayerSpec[] layer_list=DecoUXDef.getLayerSpecForPage(i);

            for(int j=0;j< layer_list.length;j++){
                DecoUXDef.DecoLayerSpec spec=layer_list[j];
                String title="";

                // A title resource ID of 0 or less means no caption, leaving the title as an empty
                // string.
                if(spec.mTitleResID>0)
                    title=getResources().getString(spec.mTitleResID);

                DRImageTextButton2 btnDeco=new DRImageTextButton2.Builder()
                        .withTitle(title)
                        .withTextColor(Color.WHITE)
                        .withTextSize(9)
                        .withIconResID(spec.mIconResID)
                        .withBgColor(getResources().getColor(R.color.vimo_bg_color5))
                        .withSize(DECO_ADD_BTN_WIDTH,DECO_ADD_BTN_HEIGHT)
                        .withOnClickListener(this::onBtnDecoAdd)
                        .withTag(spec)
                        .build(context);

                // The spec object itself is stored as the tag; onBtnDecoAdd and
                // updateDecoAddButtons read it back.
                btnDeco.setEnabled(spec.mAvailable);

                mContainerDecoButtons.addView(btnDeco);

                // Unavailable specs still get a disabled button that is INVISIBLE rather than
                // GONE, so it keeps its space in the column.
                btnDeco.setVisibility(spec.mAvailable? View.VISIBLE:View.INVISIBLE);

            }
        }
    }


    /** Back button event.*/
    @Override
    public boolean handleBack() {

        // System back: stop playback and save when clips exist, then let the base class handle it
        // first, for example by popping a child router. If it did not, lock interaction, delete an
        // empty project, release resources and return false so the router pops this controller.
        this.cmdStop();
        //Project 저장.
        if(mProject.visualClipListCount()>0)
        {
            saveProject(mProject,true);
        }

        boolean result = super.handleBack();

        if(result)
            return true;


        this.lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION);

        // The empty project is removed only when this controller is actually closing, not when
        // back merely closed a nested screen.
        if(mProject.visualClipListCount()==0)
            ProjectManager.shared().removeProject(this.mProject);

        clean();

        return false;
    }


    /** Btn Back*/
    @OnClick({R.id.btn_top_back_h,R.id.btn_top_back_v})
    protected void onBtnBack()
    {
        // On-screen back buttons: same save and cleanup as handleBack, but the empty project is
        // deleted straight away and the controller pops itself.
        if(!lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION))
            return;

        this.cmdStop();
        //Project 저장.
        if(mProject.visualClipListCount()>0)
        {
            saveProject(this.mProject,true);
        }
        else
        {
            //클립이 없으므로 프로젝트 삭제.
            ProjectManager.shared().removeProject(mProject);
        }

        clean(); //메모리 정리.

        getRouter().popCurrentController();

    }


    /**
     * Only the deco's UUID is kept, so the action survives the deco object being recreated by undo
     * and redo.
     *
     * Holds the deco's ID rather than the deco itself. Do and undo look up whatever deco has that
     * ID in the current project at that time.
     */
    public class Action_DecoBase extends ActionBase {
        protected UUID mDecoID;

        public Action_DecoBase(UUID decoID, CMTime beforeTime) {
            super(beforeTime);
            mDecoID = decoID;
        }

        @Override
        public ACTION_TYPE getType() {
            return ACTION_TYPE.ACTION_TYPE_DECO;
        }

        /**
         * The lookup is done on every call, so the result reflects the project as it is now. It is
         * null when there is no project or no deco with this ID.
         *
         * Returns null when no project is set or no deco has the ID. Subclasses that use this
         * treat null as "do nothing".
         */
        public DecoData getDecoData() {
            return mProject != null ? mProject.findDecoByID(mDecoID) : null;
        }
    }

    /**
     * Redo rebuilds the deco from the stored info under the same UUID, and undo deletes it by that
     * UUID. This keeps later actions that refer to the ID valid.
     *
     * The deco's representation is captured when the action is created. Redo re-adds it from that
     * snapshot under the same identifier, and undo deletes it by identifier.
     */
    // Undoable action that adds a deco described by its dictionary representation.
    public class Action_DecoAdd extends Action_DecoBase {
        private NSDictionary mDecoInfo;

        public Action_DecoAdd(UUID decoID, CMTime time, NSDictionary decoInfo) {
            super(decoID, time);
            mDecoInfo = decoInfo;
        }

        @Override
        public void doAction() {
            super.doAction();
            GreatVideoEditorController.this.action_deco_add(mDecoID, mDecoInfo);
        }

        @Override
        public void undoAction() {
            super.undoAction();
            GreatVideoEditorController.this.action_deco_delete(mDecoID);
        }

        @Override
        public String getDisplayName() {
            return GreatVideoEditorController.this.getResources().getString(R.string.action_name_deco_add);
        }
    }

    /**
     * Opens project settings. The current time and properties are copied beforehand; when
     * onComplete returns different properties, they are applied as one undoable action and the
     * settings screen is popped. onCancel does nothing here.
     */
    @OnClick(2131165436)
    protected void onBtnSettings() {
        if (!lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) {
            return;
        }

        cmdStop();

        final CMTime beforeTime = mPlayerController.getCurrentTime().copy();
        final ProjectProperty beforeProperty = mProject.getProperties().copy();

        // Reads the first clip's original size for the settings screen, so the project needs at
        // least one clip when this runs.
        VisualClip firstClip = mProject.getVisualClipAtIndex(0);
        int width = (int) firstClip.getOrgSize().width;
        int height = (int) firstClip.getOrgSize().height;

        ProjectSettingsController controller = new ProjectSettingsController(mProject.getProperties(), 1, 3, width, height,
                false, 1, new ProjectSettingsController.Delegate() {
            @Override
            public void onComplete(ProjectSettingsController settingsController, ProjectProperty property) {
                if (!beforeProperty.equals(property)) {
                    Action_ProjectChangeSettings action = new Action_ProjectChangeSettings(beforeTime, beforeProperty, property);
                    // Applied through doAction, which snapshots clip state before switching
                    // properties, so undo can also restore the clip rects.
                    pushAction(action, true);
                }
                getRouter().popCurrentController();
            }

            @Override
            public void onCancel(ProjectSettingsController settingsController) {
            }
        });

        getRouter().pushController(RouterTransaction.with(controller)
                .pushChangeHandler(new SlideFromTopChangeHandler(false))
                .popChangeHandler(new SlideFromTopChangeHandler()));
    }

    @OnClick(2131165435)
    protected void onBtnExport() {
        // With paid items the dialog asks what to do first; otherwise export opens directly.
        if (!lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) {
            return;
        }

        cmdStop();

        if (mProject.containsPaidItems()) {
            showPaidExportDialog();
        } else {
            moveToExportScreen();
        }
    }

    /**
     * Button index 0 opens the store, 1 removes all paid items as one undoable action and seeks to
     * its after time, 2 closes. The dialog is popped before either branch runs.
     */
    private void showPaidExportDialog() {
        String title = getResources().getString(R.string.common_info);
        String message = getResources().getString(R.string.editor_export_paid_desc);
        String[] buttons = {getResources().getString(R.string.store_title),
                getResources().getString(R.string.editor_export_paid_btn_remove_paid_items),
                getResources().getString(R.string.common_cancel)};

        DialogController controller = new DialogController(title, message, buttons, new DialogController.Delegate() {
            @Override
            public void onBtnClick(DialogController dialogController, int index) {
                getRouter().popCurrentController();

                if (index == 0) {
                    showStore("com.jalvomex.vidmakeditor.trump.allfeatures");
                } else if (index == 1) {
                    Action_ProjectRemoveAllPaidItems action = new Action_ProjectRemoveAllPaidItems(mPlayerController.getCurrentTime());
                    // Applied now; undo restores the clip and deco snapshots taken inside
                    // doAction.
                    pushAction(action, true);
                    seekToTimeAndUpdate(action.getAfterTime(), false, null);
                }
            }

            @Override
            public void onCancel(DialogController dialogController) {
                getRouter().popCurrentController();
            }
        });

        getRouter().pushController(RouterTransaction.with(controller)
                .pushChangeHandler(new FadeChangeHandler(false))
                .popChangeHandler(new FadeChangeHandler()));
    }

    /**
     * Saves with a preview, then deactivate stops the player and releases its codecs before the
     * export screen takes over; activate restores the player when this controller enters again.
     */
    private void moveToExportScreen() {
        saveProject(mProject, true);
        deactivate();

        ExportController controller = new ExportController(mProject);
        getRouter().pushController(RouterTransaction.with(controller)
                .pushChangeHandler(new HorizontalChangeHandler(false))
                .popChangeHandler(new HorizontalChangeHandler()));
    }

    @OnClick(2131165363)
    protected void onBtnPlay() {
        if (!lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) {
            return;
        }

        // Resets only the vertical scroll to 0; the horizontal position, and so the current time,
        // is kept.
        mScrollViewTimeline.smoothScrollTo(mScrollViewTimeline.getScrollX(), 0);

        if (mPlayerController.mIsPlaying) {
            cmdStop();
        } else {
            cmdPlay();
        }
    }

    /**
     * Long press jumps to the start of the highlighted deco range when one is set, otherwise to
     * time zero. Returning true consumes the long click, so no click follows.
     */
    @OnLongClick(2131165368)
    protected boolean onLongClickBtnPrevClip() {
        if (!lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) {
            return false;
        }

        cmdStop();

        CMTimeRange highlightRange = mClipTimelineController.getHighlightRange();
        seekToTimeAndUpdate(highlightRange != null ? highlightRange.start : CMTime.kCMTimeZero(), true, null);
        return true;
    }

    /**
     * Long press jumps to the end of the highlighted deco range when one is set, otherwise to the
     * project end.
     */
    @OnLongClick(2131165358)
    protected boolean onLongClickBtnNextClip() {
        if (!lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) {
            return false;
        }

        cmdStop();

        CMTimeRange highlightRange = mClipTimelineController.getHighlightRange();
        seekToTimeAndUpdate(highlightRange != null ? highlightRange.getEnd() : mProject.getDuration(), true, null);
        return true;
    }

    /**
     * Inside a clip, past its start with margin, this seeks to that start; already at that start
     * it seeks to the previous clip's start, and at the first clip's start nothing happens.
     */
    @OnClick(2131165368)
    protected void onBtnPrevClip() {
        if (!lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) {
            return;
        }

        cmdStop();

        CMTime currentTime = mPlayerController.getCurrentTime();
        VisualClip clip = mProject.findClipAtClipTime(currentTime);
        if (clip == null) {
            return;
        }

        // inside a clip: go to its start; at its start: go to the previous clip's start
        CMTime targetTime;
        // Example: clips start at 0 s and 5 s. At 7 s the target is 5 s; at exactly 5 s the target
        // becomes 0 s.
        if (CMTime.Compare(currentTime, clip.getClipStartTimeWithMargin()) > 0) {
            targetTime = clip.getClipStartTimeWithMargin();
        } else {
            if (clip.mClipIndex <= 0) {
                return;
            }
            targetTime = mProject.getVisualClipAtIndex(clip.mClipIndex - 1).getClipStartTimeWithMargin();
        }

        CMTimeRange highlightRange = mClipTimelineController.getHighlightRange();
        // In deco edit mode the target is clamped into the highlight range. Example: highlight 3 s
        // to 6 s turns a target of 0 s into 3 s and 8 s into 6 s.
        seekToTimeAndUpdate(highlightRange != null
                ? CMTime.Min(CMTime.Max(targetTime, highlightRange.start), highlightRange.getEnd())
                : targetTime, true, null);
    }

    /**
     * Seeks to the next clip's start with margin, or to the project end from the last clip, then
     * clamps into the highlight range as onBtnPrevClip does.
     */
    @OnClick(2131165358)
    protected void onBtnNextClip() {
        if (!lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) {
            return;
        }

        cmdStop();

        CMTime currentTime = mPlayerController.getCurrentTime();
        VisualClip clip = mProject.findClipAtClipTime(currentTime);
        if (clip == null) {
            return;
        }

        CMTime targetTime;
        if (clip.mClipIndex + 1 < mProject.visualClipListCount()) {
            targetTime = mProject.getVisualClipAtIndex(clip.mClipIndex + 1).getClipStartTimeWithMargin();
        } else {
            targetTime = mProject.getDuration();
        }

        CMTimeRange highlightRange = mClipTimelineController.getHighlightRange();
        seekToTimeAndUpdate(highlightRange != null
                ? CMTime.Min(CMTime.Max(targetTime, highlightRange.start), highlightRange.getEnd())
                : targetTime, true, null);
    }

    /**
     * Switches the deco timeline to the page in the button's Integer tag; a tap on the button that
     * already has focus does nothing. Focus itself is set by updateBtmMenuUI from the timeline's
     * current page.
     */
    @OnClick({2131165300, 2131165303, 2131165304, 2131165302, 2131165301})
    protected void onBtnBottomMenu(DRImageTextButton2 button) {
        if (!lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) {
            return;
        }

        if (button.isFocus()) {
            return;
        }

        int pageNo = (Integer) button.getTag();
        mDecoTimelineController.setCurrentPageNo(pageNo);
    }

    /**
     * Chooses the insert index from the playhead: in the first half of a clip the new clips go
     * before it, in the second half after it, and an empty project inserts at 0.
     */
    @OnClick(2131165311)
    protected void onBtnClipAdd2() {
        if (!lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) {
            return;
        }

        cmdStop();

        int clipAddIndex = 0;
        if (mProject.getVisualClipList().size() > 0) {
            CMTime currentTime = mPlayerController.getCurrentTime();
            // Takes the first of the clips findClipAtDisplayTime returns for the playhead.
            VisualClip clip = mProject.findClipAtDisplayTime(currentTime).get(0);
            if (clip == null) {
                return;
            }
            // insert before the clip when the playhead is in its first half, otherwise after it
            clipAddIndex = clip.mDisplayTimeRange.containsTimeInFirstHalf(currentTime) ? clip.mClipIndex : clip.mClipIndex + 1;
        }

        // Example: a clip at index 2 shown from 4 s to 8 s gives index 2 at playhead 5 s and index
        // 3 at playhead 7 s.
        addClip(clipAddIndex);
    }

    /**
     * Always inserts at index 0.
     */
    @OnClick(2131165323)
    protected void onBtnClipAdd() {
        if (!lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) {
            return;
        }

        addClip(0);
    }

    /**
     * Handler for the deco add buttons. It works only in EDIT_STATE_NONE and disables interaction
     * immediately; types without a branch, including "pip_video", re-enable interaction at once.
     */
    protected void onBtnDecoAdd(View view) {

        if (isUIState(EDIT_STATE.EDIT_STATE_NONE)) {
            EditorNotiHelper.disableInteraction("onBtnDecoAdd()");
        } else {
            return;
        }

        DecoUXDef.DecoLayerSpec infoDic;
        DecoLayer2 decoLayer;

        infoDic = (DecoUXDef.DecoLayerSpec) view.getTag();

        String decoType = infoDic.mDecoType;
        // The layer is found by the spec's deco type, not by its layer ID.
        decoLayer = mDecoTimelineController.getDecoLayerByType(decoType);

        switch (decoType) {
            case "sticker":
                enterActorAddMode(EDIT_STATE.EDIT_STATE_ADD_STICKER, "sticker", decoLayer);
                break;

            case "label":
                enterActorAddMode(EDIT_STATE.EDIT_STATE_ADD_LABEL, "label", decoLayer);
                break;

            case "template":
                // Adds the first entry of the template list immediately and goes straight to deco
                // edit mode, with no picker screen.
                NSDictionary info = (NSDictionary) DecoManagerFacade.Template_getList().objectAtIndex(0);
                ActorData actorData = addNewTemplateDeco(info, decoLayer);
                // The deco is already in the project, so the action is recorded without doAction;
                // its stored representation is what redo re-creates.
                pushAction(new Action_DecoAdd(actorData.identifier(), mPlayerController.getCurrentTime(), actorData.representation()), false);

                enterDecoEditMode(decoLayer, actorData);
                break;

            case "text":
                enterTextAddMode(EDIT_STATE.EDIT_STATE_ADD_TEXT, decoLayer);
                break;

            case "caption":
                enterCaptionAddMode(EDIT_STATE.EDIT_STATE_ADD_CAPTION, decoLayer);
                break;

            case "sound_bgm":
                enterBGMAddMode(decoLayer);
                break;

            case "sound_fx":
                enterSoundFXAddMode(decoLayer);
                break;

            case "sound_record":
                checkAndEnterSoundRecordMode(decoLayer);
                break;

            case "pip_image":
                enterPIPImageAddMode(decoLayer);
                break;

            case "pip_gif":
                enterPIPGIFAddMode(decoLayer);
                break;

            case "filter_fx":
                // Filter, adjust and mosaic decos are created at once from the playhead to the
                // project end, and the player is refreshed so the effect is visible before the
                // menu opens.
                FxFilterData fxFilterData = addNewFilterFXDeco(decoLayer);
                pushAction(new Action_DecoAdd(fxFilterData.identifier(), mPlayerController.getCurrentTime(), fxFilterData.representation()), false);
                action_support_updatePlayer();
                enterDecoEditMode(decoLayer, fxFilterData);
                break;

            case "filter_adjust":
                FxAdjustData fxAdjustData = addNewAdjustDeco(decoLayer);
                pushAction(new Action_DecoAdd(fxAdjustData.identifier(), mPlayerController.getCurrentTime(), fxAdjustData.representation()), false);
                action_support_updatePlayer();
                enterDecoEditMode(decoLayer, fxAdjustData);
                break;

            case "fx_mosaic":
                FxMosaicData fxMosaicData = addNewMosaicDeco(decoLayer);
                pushAction(new Action_DecoAdd(fxMosaicData.identifier(), mPlayerController.getCurrentTime(), fxMosaicData.representation()), false);
                action_support_updatePlayer();
                enterDecoEditMode(decoLayer, fxMosaicData);
                break;

            case "pip_video":
            default:
                EditorNotiHelper.enableInteraction();
                break;
        }
    }

    /**
     * Gets the action to revert from the history (null when there is none), applies undoAction
     * here, closes any open menu the action does not belong to, refreshes the views and returns
     * the playhead to the action's before time.
     */
    @OnClick(R.id.btn_undo)
    protected void onBtnUndo() {
        if (!lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) {
            return;
        }

        cmdStop();

        ActionBase action = mActionManager.undoAction();
        if (action != null) {
            action.undoAction();
            handleMenu(action);

            update();
            // Undo goes to the before time and redo to the after time, so the playhead lands where
            // the action started or ended.
            seekToTimeAndUpdate(action.getBeforeTime(), false, null);

            String actionName = getResources().getString(R.string.common_undo) + " - " + action.getDisplayName();
            showActionInfo(actionName);
        }
    }

    /**
     * Redo counterpart of onBtnUndo: applies doAction, closes unrelated menus, refreshes, seeks to
     * the after time and shows the action name.
     */
    @OnClick(R.id.btn_redo)
    protected void onBtnRedo() {
        if (!lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) {
            return;
        }

        cmdStop();

        ActionBase action = mActionManager.redoAction();
        if (action != null) {
            action.doAction();
            handleMenu(action);

            update();
            seekToTimeAndUpdate(action.getAfterTime(), false, null);

            String actionName = getResources().getString(R.string.common_redo) + " - " + action.getDisplayName();
            showActionInfo(actionName);
        }
    }



    /**
     * Short toast centered at the top, 40 dp below the edge; cancelling the previous toast keeps
     * rapid undo or redo taps from queuing messages.
     */
    private void showActionInfo(String text) {
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DpConverter.dpToPx(40));

        mToast.show();
    }

    /**
     * Closes the open menu that does not fit the action: the clip menu for a non-clip action, the
     * deco menu for a non-deco action or an action on another deco, the transition menu for a
     * non-transition action. It returns after closing the clip or deco menu.
     */
    private void handleMenu(ActionBase action) {
        if (mClipMenuController != null) {
            boolean flag = (action.getType() == ActionBase.ACTION_TYPE.ACTION_TYPE_CLIP);
            if (!flag) {
                // action is not for ClipMenuController
                exitClipEditMode(false);
                return;
            }
        }

        if (mDecoMenuController != null) {
            boolean flag = (action.getType() == ActionBase.ACTION_TYPE.ACTION_TYPE_DECO);
            if (flag) {
                DecoData decoData_a = ((Action_DecoBase) action).getDecoData();
                DecoData decoData_m = mDecoMenuController.getDecoData();

                // Identity comparison. The action looks its deco up by ID, so once a delete and
                // re-add has replaced the object, the menu's object differs and the deco menu
                // closes.
                flag = (decoData_a == decoData_m);
            }

            if (!flag) {
                // action is not for DecoMenuController
                exitDecoEditMode();
                return;
            }
        }

        if (mTransitionMenuController != null) {
            boolean flag = (action.getType() == ActionBase.ACTION_TYPE.ACTION_TYPE_TRANSITION);
            if (!flag) {
                // action is not for TransitionMenuController
                exitTransitionEditMode();
            }
        }
    }

    /**
     * Passes the flag to each child controller that exists; the add-screen controllers are not
     * included.
     */
    @Override
    public void enableInteraction(boolean flag) {
        super.enableInteraction(flag);

        if (mClipTimelineController != null) {
            mClipTimelineController.enableInteraction(flag);
        }

        if (mDecoTimelineController != null) {
            mDecoTimelineController.enableInteraction(flag);
        }

        if (mClipMenuController != null) {
            mClipMenuController.enableInteraction(flag);
        }

        if (mTransitionMenuController != null) {
            mTransitionMenuController.enableInteraction(flag);
        }

        if (mDecoMenuController != null) {
            mDecoMenuController.enableInteraction(flag);
        }

        if (mPlayerController != null) {
            mPlayerController.enableInteraction(flag);
        }
    }

    private void setMagnetEnabled(boolean enabled) {
        mMagnetEnabled = enabled;
    }

    /**
     * Puts the editor in a background state while another screen is on top: pending handler tasks
     * are dropped, scrolling is frozen and scroll events are ignored, and the player is disabled,
     * stopped and has its codecs released.
     */
    private void deactivate() {
        lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION);

        // Dropping every pending post also stops the frame-step loops and any delayed container
        // hide.
        mUIHandler.removeCallbacksAndMessages(null);

        if (mScrollViewTimeline != null) {
            mScrollViewTimeline.setScrollEnable(false);
            mScrollViewTimeline.setIgnoreScrollingEvent(true);
            mScrollViewTimeline.scrollBy(0, 0);

        }

        if (mPlayerController != null) {
            mPlayerController.setEnabled(false);

            mPlayerController.stop();
            mPlayerController.releaseCodecs();
        }
    }

    /**
     * Skips everything when the player is already enabled, so repeated enter transitions do not
     * reseek. Otherwise scrolling is re-enabled, the player enabled and the current time sought
     * again to redraw the frame.
     */
    private void activate() {
        // already activated
        if (mPlayerController != null && mPlayerController.isEnabled()) {
            return;
        }

        if (mScrollViewTimeline != null) {
            mScrollViewTimeline.setScrollEnable(true);
            mScrollViewTimeline.setIgnoreScrollingEvent(false);


        }

        if (mPlayerController != null) {
            mPlayerController.setEnabled(true);
            seekToTimeAndUpdate(mPlayerController.getCurrentTime(), false, null);
        }
    }


    /*
     * Main editor screen. Playback range, seeking and deco placement all depend on mUIState and on the
     * player's current time, so these must be kept in step.
     */
// =================================================================================================
// ===== private functions =========================================================================

    private void removeEvent() {
        // Detaches the listeners that addEvent installed.
        if (mScrollViewTimeline != null) mScrollViewTimeline.setDelegate(null);

        mBtnFwd.setOnTouchListener(null);
        mBtnRew.setOnTouchListener(null);
    }

    private void releaseVideoResource() {
        if (mPlayerController != null) mPlayerController.releaseResource();
    }

    /**
     * Used by back handling and by onDestroyView, so it can run more than once per view.
     */
    private void clean() {

        removeEvent();

        releaseVideoResource();

        // The provider is nulled after close so a later clean() skips it.
        if(mKeyboardHeightProvider != null)
        {
            mKeyboardHeightProvider.close();
            mKeyboardHeightProvider = null;
        }
    }

    /**
     * With no clips every edit mode is closed and the empty panel replaces the video; each exit
     * method returns at once when its mode is not active.
     */
    private void checkAndUpdateEmptyAddUI() {
        if (mProject.visualClipListCount() == 0) {
            exitDecoEditMode();
            exitClipEditMode(false);
            exitTransitionEditMode();

            mContainerEmptyAdd.setVisibility(View.VISIBLE);
            mContainerVideo.setVisibility(View.INVISIBLE);
        }
        else {
            mContainerEmptyAdd.setVisibility(View.GONE);
            mContainerVideo.setVisibility(View.VISIBLE);
        }
    }

    // =========================================================================
    // ===== project manager ===================================================
    public void addClip(int addIndex) {

        // Album picker, then a temporary project from the picked media with this project's
        // properties, then a loading screen; on completion its clips are inserted at addIndex as
        // one undoable action, the playhead moves to the first inserted clip, the project is saved
        // and the router pops back to this controller.
        cmdStop();

        // Taken before the album opens, as the time undo returns to.
        final CMTime beforeTime = mPlayerController.getCurrentTime();

        AlbumController albumController = new AlbumController(AlbumController.MENU_SPEC_ALL, true, true, new AlbumController.Delegate() {
            @Override
            public void onComplete(AlbumController albumController, List<AlbumMediaItem> mediaItemList) {
                final Project tmpProject = ProjectHelper.createProject(mediaItemList, "great_video", new ProjectProperty(mProject.getProperties()));

                ProjectLoadingController loadingController = new ProjectLoadingController(tmpProject, true,  new ProjectLoadingController.Delegate() {
                    @Override
                    public void onComplete(ProjectLoadingController loadingController) {
                        // If loading produced no clips, no action is recorded and the loading
                        // screen is not popped here.
                        if (tmpProject.visualClipListCount() == 0) return;
                        Action_ClipAdd action = new Action_ClipAdd(beforeTime, tmpProject.getVisualClipList(), addIndex);
                        pushAction(action, true);

                        // Read only after pushAction has applied the insert, because the new clip
                        // exists at addIndex only then.
                        CMTime afterTime = mProject.getVisualClipAtIndex(addIndex).getClipStartTimeWithMargin();
                        action.setAfterTime(afterTime);

                        seekToTimeAndUpdate(afterTime, true, null);

                        saveProject(mProject, false);
                        // Pops every screen above the controller tagged with this literal in one
                        // step, with a simple swap instead of the screens' own animations.
                        getRouter().popToTag("GreatVideoEditorController", new SimpleSwapChangeHandler());
                    }


                    @Override
                    public void onCancel(ProjectLoadingController loadingController) { }
                });
                getRouter().pushController(RouterTransaction.with(loadingController)
                        .pushChangeHandler(new HorizontalChangeHandler(false))
                        .popChangeHandler(new HorizontalChangeHandler()));
            }

            @Override
            public void onCancel(AlbumController albumController) {
                getRouter().popCurrentController();
            }
        });

        getRouter().pushController(RouterTransaction.with(albumController)
                .pushChangeHandler(new VerticalChangeHandler(false))
                .popChangeHandler(new VerticalChangeHandler()));
    }

    // =============================================================================================
    // ===== deco add / remove ===================================================================
    @SuppressWarnings("UnusedReturnValue")
    private SoundData addNewSoundDeco(SoundData data, NSDictionary assetInfo, DecoLayer2 layer) {
        // Fills the given empty sound data from the asset dictionary, starts it at the playhead
        // and caps its length at what remains of the project.
        data.loadFromAssetInfo(assetInfo);
        data.setLayerID(layer.getIdentifier());

        CMTime start = mPlayerController.getCurrentTime();
        CMTime maxDuration = CMTime.Sub(mProject.getDuration(), start);
        // Example: a 10 s sound at playhead 25 s in a 30 s project gets 5 s; at playhead 12 s it
        // keeps its 10 s. The result is rebuilt from float seconds with timescale 1,000,000,000.
        maxDuration = CMTime.NewWithSeconds(Math.min(data.getOrgDuration().getSeconds(), maxDuration.getSeconds()), 1000000000L);
        data.setTimeRange(CMTimeRange.Make(start, maxDuration));

        addDecoToProject(data, layer);

        return data;
    }

    /**
     * Creates a zero-length recording deco at the playhead; a null layer makes addDecoToProject
     * find the layer by the deco's type.
     */
    private SoundRecordData addNewSoundRecord() {
        SoundRecordData data = new SoundRecordData();
        data.setDisplayName(getResources().getString(R.string.editor_layer_menu_sound_voice));
        data.setOrgDuration(CMTime.kCMTimeZero());
        CMTime start = mPlayerController.getCurrentTime();
        data.setTimeRange(CMTimeRange.Make(start, CMTime.kCMTimeZero()));

        addDecoToProject(data, null);

        return data;
    }

    /**
     * Spans from the playhead to the project end; the analytics event records the asset name and
     * the deco type.
     */
    private ActorData addNewTemplateDeco(NSDictionary assetInfo, DecoLayer2 layer) {
        ActorData data = (ActorData)DecoHelper.INSTANCE.createDecoDataFromAsset(assetInfo);
        data.setLayerID(layer.getIdentifier());

        CMTime start = mPlayerController.getCurrentTime();
        CMTime duration = CMTime.Sub(mProject.getDuration(), start);
        data.setTimeRange(new CMTimeRange(start, duration));

        addDecoToProject(data, layer);

        Answers.getInstance().logCustom(new CustomEvent("deco")
                .putCustomAttribute("name", DecoManagerFacade.getAssetName(assetInfo))
                .putCustomAttribute("type", data.type()));
        return data;
    }

    /**
     * Length is PIP_DEFAULT_DURATION capped by the time left, so near the end the PIP ends exactly
     * at the project end; the initial frame is set from the project aspect ratio before adding.
     */
    private void addNewPIPImageDeco(PIPImageData data, DecoLayer2 layer) {
        CMTime time = CMTime.Sub(mProject.getDuration(), mPlayerController.getCurrentTime());
        time = CMTime.Min(VimoModuleConfig.PIP_DEFAULT_DURATION, time);
        data.setLayerID(layer.getIdentifier());
        data.setTimeRange(CMTimeRange.Make(mPlayerController.getCurrentTime(), time));
        data.setupInitialActionFrameWithAspectRatio(mProject.getAspectRatio());
        addDecoToProject(data, layer);
    }

    /**
     * Same placement rules as addNewPIPImageDeco, for a GIF source.
     */
    private void addNewPIPGIFDeco(PIPGIFData data, DecoLayer2 layer) {
        CMTime time = CMTime.Sub(mProject.getDuration(), mPlayerController.getCurrentTime());
        time = CMTime.Min(VimoModuleConfig.PIP_DEFAULT_DURATION, time);
        data.setLayerID(layer.getIdentifier());
        data.setTimeRange(CMTimeRange.Make(mPlayerController.getCurrentTime(), time));
        data.setupInitialActionFrameWithAspectRatio(mProject.getAspectRatio());
        addDecoToProject(data, layer);
    }

    /**
     * Starts with an empty filter name, the "none" display name and support type "Free"; the menu
     * later replaces the filter through Action_DecoSetFilterSettings.
     */
    private FxFilterData addNewFilterFXDeco(DecoLayer2 layer) {
        final FxFilterData data = new FxFilterData();

        data.setFilterName("");
        data.setDisplayName(getResources().getString(R.string.common_none));
        data.setTimeRange(CMTimeRange.MakeFromTo(mPlayerController.getCurrentTime(), mProject.getDuration()));
        data.setSupportType("Free");
        addDecoToProject(data, layer);
        return data;
    }

    /**
     * Spans from the playhead to the project end with support type "Paid".
     */
    private FxAdjustData addNewAdjustDeco(DecoLayer2 layer) {
        final FxAdjustData data = new FxAdjustData();

        data.setDisplayName(getResources().getString(R.string.common_filter_adjust));
        data.setTimeRange(CMTimeRange.MakeFromTo(mPlayerController.getCurrentTime(), mProject.getDuration()));
        data.setSupportType("Paid");
        addDecoToProject(data, layer);
        return data;
    }

    /**
     * Spans from the playhead to the project end with support type "Paid".
     */
    private FxMosaicData addNewMosaicDeco(DecoLayer2 layer) {
        FxMosaicData data = new FxMosaicData();

        data.setDisplayName(getResources().getString(R.string.common_mosaic));
        data.setTimeRange(CMTimeRange.MakeFromTo(mPlayerController.getCurrentTime(), mProject.getDuration()));
        data.setSupportType("Paid");
        addDecoToProject(data, layer);
        return data;
    }

    /**
     * Adds to the project first, then to the timeline layer and the player. If no layer is found
     * for the deco's type, the deco stays in the project but appears on neither the timeline nor
     * the player.
     */
    private void addDecoToProject(DecoData decoData, DecoLayer2 layer) {
        mProject.addDeco(decoData);
        if (layer == null) layer = mDecoTimelineController.getDecoLayerByType(decoData.type());
        if (layer != null) {
            layer.addDeco(decoData);
            mPlayerController.addDecoIfNeeded(decoData);
        }
    }

    // =================================================================================================
    // ===== deco add, remove called by transition and clip interaction ================================
    private void deleteDecoData(DecoData deco) {
        // Removes the deco from the project, the player and its timeline layer, then releases it;
        // the object should not be used by callers afterwards.
        if (deco == null) return;

        mProject.removeDeco(deco, false);
        if (mPlayerController != null) mPlayerController.removeDeco(deco);

        DecoLayer2 layer = mDecoTimelineController.getDecoLayerByType(deco.type());
        if (layer != null) layer.removeDeco(deco);

        deco.release();
    }

    // =============================================================================================
    // ===== player manage =========================================================================

    private void setScrollX_noCallback(int x, boolean animation, Runnable completion) {
        // Moves the timeline without the scroll delegate. Animated: a 100 ms ease-in-out animator
        // steps the offset, and on end or cancel the UI is refreshed and the completion run. Not
        // animated: the move and refresh are posted to the main handler and no completion is
        // taken, which is why callers of this branch pass null.
        if (animation) {
            final ValueAnimator animator = ValueAnimator.ofInt(mScrollViewTimeline.getScrollX(), x);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(100);

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    updateToCurrentTime();

                    if (completion != null) completion.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    updateToCurrentTime();

                    if (completion != null) completion.run();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Animator updates can still fire after the view is destroyed; the guard keeps
                    // them off the scroll view.
                    if (GreatVideoEditorController.this.isViewDestroyed()) return;

                    int animX = (Integer)animation.getAnimatedValue();
                    mScrollViewTimeline.setScrollX_NoCallbacks(animX);
                }
            });

            animator.start();
        } else {
            mUIHandler.post(() -> {
                if (isViewDestroyed()) return;
                mScrollViewTimeline.setScrollX_NoCallbacks(x);
                GreatVideoEditorController.this.updateToCurrentTime();
            });
        }
    }

    /**
     * Seek to time and update ui
     * @param seekTime
     */
    private void seekToTimeAndUpdate(CMTime seekTime, boolean scrollUpdate, Runnable completion) {
        // Same as the four-argument form with isPlaying set to false.
        seekToTimeAndUpdate(seekTime, scrollUpdate, false, completion);
    }

    /**
     * Disables interaction, stops playback and seeks. With scrollUpdate false the timeline jumps
     * to the target pixel at once; with true it animates to the time the player actually reached,
     * after the seek completes. Interaction is re-enabled and the completion run only then, on the
     * main thread.
     */
    private void seekToTimeAndUpdate(CMTime seekTime, boolean scrollUpdate, boolean isPlaying, Runnable completion) {

        EditorNotiHelper.disableInteraction(".seekToTimeAndUpdate");

        cmdStop();

        if (!scrollUpdate) {
            // Example: at 20 px per second, a seek time of 2.5 s gives pixel 50.
            int pixel = (int)TimePixelConverter.shared().timeToPixel(seekTime);
            setScrollX_noCallback(pixel, false, null);
        }

        mPlayerController.seekToTime(seekTime, () -> {
            if (isViewDestroyed()) return;
            mUIHandler.post(() -> {
                if (isViewDestroyed()) return;
                if (scrollUpdate) {
                    setScrollX_noCallback((int)TimePixelConverter.shared().timeToPixel(mPlayerController.getCurrentTime()), true, () -> {
                        if (completion != null) completion.run();
                        EditorNotiHelper.enableInteraction(".seekToTimeAndUpdate");
                    });
                } else {
                    if (completion != null) completion.run();
                    EditorNotiHelper.enableInteraction(".seekToTimeAndUpdate");

                }
                // Refreshes the UI after the completion branch; in the animated branch the
                // animator end refreshes once more.
                updateToCurrentTime();
            });
        });

    }

    /**
     * Plays within range, or the whole project when range is null. A seek time that the range does
     * not contain, with a two-pixel end margin, is replaced by the range start.
     */
    private void seekToTimeAndPlay(CMTime seekTime, CMTimeRange range) {
        EditorNotiHelper.disableInteraction("GreatVideoMain.seekToTimeAndPlay");
        cmdStop();

        if (range == null) {
            range = CMTimeRange.Make(CMTime.kCMTimeZero(), mProject.getDuration());
        }


        if (!range.containsTimeWithEndMargin(seekTime, TimePixelConverter.shared().twoPixelTime())) {
            seekTime = range.start;
        }

        // Positions the timeline at the player's current time, before the seek, without scroll
        // callbacks.
        mScrollViewTimeline.setScrollX_NoCallbacks((int)TimePixelConverter.shared().timeToPixel(mPlayerController.getCurrentTime()));

        CMTimeRange finalRange = range;
        mPlayerController.seekToTime(seekTime, true, () -> {
            if (isViewDestroyed()) return;
            mUIHandler.post(() -> {
                if (isViewDestroyed()) return;

                updateToCurrentTime();

                // Playback is started only after the seek has completed and the UI has been
                // refreshed on the main thread.
                mPlayerController.play(finalRange);
                EditorNotiHelper.enableInteraction("GreatVideoMain.seekToTimeAndPlay");
            });
        });
    }

    /**
     * Plays within getEditRange, so in deco edit mode playback covers only the edited deco's time
     * range.
     */
    private void cmdPlay() {
        if (isViewDestroyed()) return;
        if (mPlayerController == null) return;

        if (mPlayerController.mIsPlaying == false) {
            seekToTimeAndPlay(mPlayerController.getCurrentTime(), getEditRange());
        }
    }

    /**
     * Stops at once; the play icon reset is posted to the main handler. Does nothing after the
     * view is destroyed or before the player exists.
     */
    private void cmdStop() {
        if (isViewDestroyed()) return;
        if (mPlayerController == null) return;
        mPlayerController.stop();

        mUIHandler.post(() -> {
            if (isViewDestroyed()) return;
            mBtnPlay.setImageResource(R.drawable.common_btn_play);
        });
    }

    /**
     * Self-rescheduling loop: each REW_FWD_DELAY ms it steps one frame and posts itself again
     * while mIsForwarding stays true; the first step comes one delay after the long press.
     */
    private void startAdvanceSequence() {
        mUIHandler.postDelayed(() -> {
            if (isViewDestroyed()) return;
            if (mIsForwarding){
                advanceFrame();
                startAdvanceSequence();
            }
        }, REW_FWD_DELAY);
    }

    /**
     * Rewind counterpart of startAdvanceSequence, polling mIsRewinding.
     */
    private void startRewindSequence() {
        mUIHandler.postDelayed(() -> {
            if (isViewDestroyed()) return;
            if (mIsRewinding){
                rewindFrame();
                startRewindSequence();
            }
        }, REW_FWD_DELAY);
    }

    /**
     * Steps forward by MEDIA_PLAY_INTERVAL_CMTIME only if the result stays strictly before the
     * edit range end. Example: with a 1/30 s step and a range ending at 10 s, a playhead at 9.98 s
     * does not move.
     */
    private void advanceFrame() {
        CMTime seekTime = mPlayerController.getCurrentTime();
        seekTime = CMTime.Add(seekTime, VimoModuleConfig.MEDIA_PLAY_INTERVAL_CMTIME);
        if (CMTime.Compare(seekTime, getEditRange().getEnd()) < 0) {
            seekToTimeAndUpdate(seekTime, false, null);
        }
    }

    /**
     * Steps back one interval only if the result is at or after the range start, so stepping can
     * land exactly on the start.
     */
    private void rewindFrame() {
        CMTime seekTime = mPlayerController.getCurrentTime();
        seekTime = CMTime.Sub(seekTime, VimoModuleConfig.MEDIA_PLAY_INTERVAL_CMTIME);
        if (CMTime.Compare(seekTime, getEditRange().start) >= 0) {
            seekToTimeAndUpdate(seekTime, false, null);
        }
    }


    /**
     * With generatePreview, the player's current frame is grabbed and the overlay decos at the
     * current time are drawn onto it, giving a thumbnail that includes them; the renderer's
     * temporary data is cleaned right after. Without it, or without a screenshot, the project is
     * updated with a null bitmap.
     */
    private void saveProject(Project project, boolean generatePreview)
    {
        Bitmap bitmap = null;

        if (generatePreview) {

            if (mPlayerController != null) bitmap = mPlayerController.getScreenShot();
            else Log.d("editor", "timing mismatch");

            if (bitmap != null) {
                final Canvas canvas = new Canvas(bitmap);
                OverlayDecoRenderer.renderOverlayDecoInProject(project, canvas, mPlayerController.getCurrentTime());
                OverlayDecoRenderer.cleanRenderTempData();
            }
        }

        ProjectManager.shared().updateProject(project, bitmap);
    }


    // =============================================================================================
    // ===== support ui ============================================================================




    private boolean isUIState(EDIT_STATE uistate) {
        return mUIState == uistate;
    }

    private void setUIState(EDIT_STATE uistate) {
        mUIState = uistate;
    }

    // =============================================================================================
    // ===== support =========================================================================
    private CMTimeRange getEditRange() {
        // In deco edit mode the edited deco's time range, otherwise 0 to the project duration;
        // this bounds playback in cmdPlay and frame stepping.
        if (isUIState(EDIT_STATE.EDIT_STATE_DECO)) {
            DecoLayer2 layer = mDecoTimelineController.getEditDecoLayer();
            return layer.getEditingDecoData().getTimeRange();
        }
        else {
            return CMTimeRange.Make(CMTime.kCMTimeZero(), mProject.getDuration());
        }

    }
    // =============================================================================================
    // ===== base action code ======================================================================
    public class Action_ClipAdd extends Action_ClipBase {
        /**
         * A random UUID fills the clip ID slot, as the action holds a list of clips. Redo inserts
         * these same clip objects at mIndex and undo removes them.
         */
        private List<VisualClip> mClipList;
        private int mIndex;

        public Action_ClipAdd(CMTime clipTimeInProject, List<VisualClip> clipList, int index) {
            super(UUID.randomUUID(), clipTimeInProject);
            mClipList = clipList;
            mIndex = index;
        }

        @Override
        public void doAction() {
            super.doAction();
            action_clip_add(mClipList, mIndex, null, null);
        }

        @Override
        public void undoAction() {
            super.undoAction();
            action_clip_delete(mClipList, null);
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_add);
        }
    }



    /**
     * Keeps the playhead if it is inside the clip; otherwise snaps to the clip's start or end with
     * margin, on the side where it was outside. autoPlay is passed as seekToTimeAndUpdate's
     * scrollUpdate flag, so it picks the animated scroll rather than starting playback.
     */
    private void moveToClip(VisualClip clip, boolean autoPlay, Runnable callback) {
        if (clip == null) return;

        CMTime seekTime = mPlayerController.getCurrentTime();

        if (CMTime.Compare(seekTime, clip.getClipStartTime()) < 0) {
            seekTime = clip.getClipStartTimeWithMargin();
        }
        else if (CMTime.Compare(seekTime, clip.getClipEndTime()) > 0) {
            seekTime = clip.getClipEndTimeWithMargin();
        }

        seekToTimeAndUpdate(seekTime, autoPlay, callback);
    }

    /**
     * Allowed only from EDIT_STATE_NONE. Hides the tooltips, top menu and clip add button, selects
     * the transition view, shows the transition menu in the clip menu container and seeks to the
     * clip's end, where the transition sits.
     */
    private void enterTransitionEditMode(VisualClip clip, ClipTransitionView transitionView)
    {
        if (!isUIState(EDIT_STATE.EDIT_STATE_NONE)) return;

        setUIState(EDIT_STATE.EDIT_STATE_TRANSITION);
        lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION);

        cmdStop();

        showHelpTooltips(false);
        showTopMenu(false);

        mBtnClipAdd.setVisibility(View.GONE);

        // Whatever getVisualClipAtIndex returns for the following index is passed to the
        // transition menu as the second clip.
        VisualClip nextClip = mProject.getVisualClipAtIndex(clip.mClipIndex + 1);

        mClipTimelineController.setEditingTransition(true);
        mClipTimelineController.setSelectedClipTransitionView(transitionView);

        mTransitionMenuController = new TransitionMenuController(
                clip, nextClip, mProject.visualClipListCount(),
                this);
        mTransitionMenuController.setCurrentTime(mPlayerController.getCurrentTime());
        mTransitionMenuController.lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION);

        mClipMenuRouter.setRoot(
                RouterTransaction.with(mTransitionMenuController)
                .pushChangeHandler(new VerticalChangeHandler(200))
                .popChangeHandler(new VerticalChangeHandler(200)));

        mContainerClipMenu.setVisibility(View.VISIBLE);

        seekToTimeAndUpdate(clip.getClipEndTime(), true, null);
    }

    /**
     * Only in transition mode. Saves without a preview, restores the timeline and menus, pops the
     * menu and hides its container after the 200 ms pop animation; the unlock in that task runs
     * even when the view is gone.
     */
    private void exitTransitionEditMode()
    {
        if (!isUIState(EDIT_STATE.EDIT_STATE_TRANSITION))
            return;

        lockInteraction();

        cmdStop();

        saveProject(mProject, false);

        mClipTimelineController.setEditingTransition(false);
        mClipTimelineController.setSelectedClipTransitionView(null);

        showHelpTooltips(true);
        showTopMenu(true);

        mBtnClipAdd.setVisibility(View.VISIBLE);

        mTransitionMenuController = null;

        mClipMenuRouter.popCurrentController();

        mUIHandler.postDelayed(() -> {
            unlockInteraction();

            if (isViewDestroyed()) return;

            mContainerClipMenu.setVisibility(View.GONE);
        }, 200);

        // The state becomes EDIT_STATE_NONE at once, before the container is hidden.
        setUIState(EDIT_STATE.EDIT_STATE_NONE);
    }

    /**
     * Only from EDIT_STATE_NONE. Hides the deco UI, turns off on-video deco editing, selects the
     * clip view and opens the clip menu with interaction locked.
     */
    private void enterClipEditMode(ClipView clipView)
    {
        if (!isUIState(EDIT_STATE.EDIT_STATE_NONE)) return;

        setUIState(EDIT_STATE.EDIT_STATE_CLIP);

        lockInteraction();

        cmdStop();

        showTopMenu(false);
        showHelpTooltips(false);
        mContainerDecoTimeline.setVisibility(View.INVISIBLE);
        mContainerDecoButtons.setVisibility(View.INVISIBLE);

        if (mPlayerController != null) {
            mPlayerController.enableDecoEdit(false);
        }

        mClipTimelineController.setEditingClip(true);
        mClipTimelineController.showTransitionViews(false);
        mClipTimelineController.setSelectedClipView(clipView);

        VisualClip clip = mClipTimelineController.getSelectVisualClip();

        mClipMenuController = new ClipMenuController(mProject, clip, mPlayerController, this);
        mClipMenuController.setCurrentTime(mPlayerController.getCurrentTime());

        mClipMenuRouter.setRoot(
                RouterTransaction.with(mClipMenuController)
                .pushChangeHandler(new VerticalChangeHandler(200))
                .popChangeHandler(new VerticalChangeHandler(200)));

        mContainerClipMenu.setVisibility(View.VISIBLE);

        // If the playhead is outside the selected clip it animates there first and unlocks when
        // that seek finishes; otherwise it unlocks immediately.
        if (!clipView.getTimeRange().containsTime(mPlayerController.getCurrentTime()))
        {
            moveToClip(clip, true, () -> unlockInteraction());
        }
        else {
            unlockInteraction();
        }
    }

    /**
     * Reverse of enterClipEditMode: restores deco UI and on-video editing, saves without a
     * preview, pops the menu and hides its container after the 200 ms pop animation.
     */
    private void exitClipEditMode(boolean keepCurrentTime)
    {
        if (!isUIState(EDIT_STATE.EDIT_STATE_CLIP)) return;

        lockInteraction();

        cmdStop();

        if (mPlayerController != null) {
            mPlayerController.enableDecoEdit(true);
        }

        mClipTimelineController.setEditingClip(false);
        mClipTimelineController.showTransitionViews(true);
        mClipTimelineController.setSelectedClipView(null);

        showHelpTooltips(true);
        showTopMenu(true);

        mContainerDecoTimeline.setVisibility(View.VISIBLE);
        mContainerDecoButtons.setVisibility(View.VISIBLE);

        saveProject(mProject, false);

        mClipMenuController = null;

        mClipMenuRouter.popCurrentController();

        mUIHandler.postDelayed(() -> {
            unlockInteraction();

            if (isViewDestroyed()) return;

            mContainerClipMenu.setVisibility(View.GONE);
        }, 200);

        setUIState(EDIT_STATE.EDIT_STATE_NONE);
    }

    /**
     * Opens the sound picker with argument 0 (enterSoundFXAddMode passes 1). Top menu, play
     * controls and clip add are hidden until exitActorAddMode.
     */
    private void enterBGMAddMode(DecoLayer2 decoLayer) {
        setUIState(EDIT_STATE.EDIT_STATE_ADD_BGM);

        cmdStop();

        showTopMenu(false);
        hidePlayControlUI();

        mBtnClipAdd.setVisibility(View.GONE);

        mSoundAddController = new SoundAddController(0, new SoundAddController.Delegate() {
            @Override
            public void onShowStore(SoundAddController controller, String audioCode) {
                showStore(audioCode);
            }

            @Override
            public void onComplete(SoundAddController controller, String audioCode) {
                mSoundAddController = null;

                // exitActorAddMode runs first because it sets EDIT_STATE_NONE, which
                // enterDecoEditMode below requires.
                exitActorAddMode();

                // A null code means nothing was picked: the mode closes and no deco is added.
                // Otherwise the sound is added at the playhead, saved, recorded without doAction
                // and opened for editing, with a paid-feature toast when it is not available.
                if (audioCode != null) {
                    NSDictionary storeInfo = DecoSoundManager2.shared().getSoundInfoFromName(audioCode);

                    SoundData decoData = addNewSoundDeco(new SoundBGMData(), storeInfo, decoLayer);

                    saveProject(mProject, false);

                    Action_DecoAdd actionAdd = new Action_DecoAdd(
                            decoData.identifier(), mPlayerController.getCurrentTime(), decoData.representation());
                    pushAction(actionAdd, false);

                    enterDecoEditMode(decoLayer, decoData);

                    if (!decoData.isAvailable()) {
                        showPaidFeatureDialog();
                    }

                    Answers.getInstance().logCustom((new CustomEvent("deco"))
                            .putCustomAttribute("name", audioCode)
                            .putCustomAttribute("type", decoData.type()));
                }
            }

            @Override
            public void onCancel(SoundAddController controller) {
                exitActorAddMode();
            }
        });

        mDecoAddRouter.setRoot(
                RouterTransaction.with(mSoundAddController)
                        .pushChangeHandler(new VerticalChangeHandler(200))
                        .popChangeHandler(new VerticalChangeHandler(200)));

        mContainerDecoAdd.setVisibility(View.VISIBLE);
    }

    /**
     * Same flow as enterBGMAddMode, with picker argument 1 and SoundEffectData.
     */
    private void enterSoundFXAddMode(DecoLayer2 decoLayer) {
        setUIState(EDIT_STATE.EDIT_STATE_ADD_SOUND_FX);

        cmdStop();

        showTopMenu(false);
        hidePlayControlUI();

        mBtnClipAdd.setVisibility(View.GONE);

        mSoundAddController = new SoundAddController(1, new SoundAddController.Delegate() {
            @Override
            public void onShowStore(SoundAddController controller, String audioCode) {
                showStore(audioCode);
            }

            @Override
            public void onComplete(SoundAddController controller, String audioCode) {
                mSoundAddController = null;

                exitActorAddMode();

                if (audioCode != null) {
                    NSDictionary storeInfo = DecoSoundManager2.shared().getSoundInfoFromName(audioCode);

                    SoundData decoData = addNewSoundDeco(new SoundEffectData(), storeInfo, decoLayer);

                    saveProject(mProject, false);

                    Action_DecoAdd actionAdd = new Action_DecoAdd(
                                    decoData.identifier(), mPlayerController.getCurrentTime(), decoData.representation());
                    pushAction(actionAdd, false);

                    enterDecoEditMode(decoLayer, decoData);

                    if (!decoData.isAvailable()) {
                        showPaidFeatureDialog();
                    }

                    Answers.getInstance().logCustom((new CustomEvent("deco"))
                            .putCustomAttribute("name", audioCode)
                            .putCustomAttribute("type", decoData.type()));
                }
            }

            @Override
            public void onCancel(SoundAddController controller) {
                exitActorAddMode();
            }
        });

        mDecoAddRouter.setRoot(
                RouterTransaction.with(mSoundAddController)
                        .pushChangeHandler(new VerticalChangeHandler(200))
                        .popChangeHandler(new VerticalChangeHandler(200)));

        mContainerDecoAdd.setVisibility(View.VISIBLE);
    }

    /**
     * The request code PERMISSION_REQUEST_AUDIO_RECORD identifies this request when the permission result is delivered.
     * Recording mode is entered directly only if RECORD_AUDIO is already granted.
     */
    private void checkAndEnterSoundRecordMode(DecoLayer2 decoLayer) {
        boolean hasPermission = (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED);

        if (hasPermission) {
            enterSoundRecordMode(decoLayer);
        }
        else {
            String[] permissions = new String[] {Manifest.permission.RECORD_AUDIO};
            requestPermissions(permissions, PERMISSION_REQUEST_AUDIO_RECORD);
        }
    }

    /**
     * Creates the zero-length recording deco first, opens it in the deco timeline's edit mode
     * without drag handles, hides undo and redo for the whole recording, and shows the recorder.
     * The recorder drives playback through its delegate.
     */
    private void enterSoundRecordMode(DecoLayer2 decoLayer) {
        setUIState(EDIT_STATE.EDIT_STATE_ADD_SOUND_RECORD);

        cmdStop();

        showTopMenu(false);

        mBtnClipAdd.setVisibility(View.GONE);
        mBtnUndo.setVisibility(View.GONE);
        mBtnRedo.setVisibility(View.GONE);

        mClipTimelineController.showTransitionViews(false);

        SoundRecordData decoData = addNewSoundRecord();

        mContainerDecoButtons.setVisibility(View.INVISIBLE);

        // Calls the deco timeline directly instead of enterDecoEditMode, so mUIState stays
        // EDIT_STATE_ADD_SOUND_RECORD and no deco menu opens.
        mDecoTimelineController.enterDecoEditMode(decoLayer, decoData);
        decoLayer.removeAdjustHandles();

        // Height handed to the recorder: layer row plus clip timeline plus time panel. Example: 60
        // + 80 + 40 px gives 180 px.
        int height = decoLayer.getHeight() + mContainerClipTimeline.getHeight() + mContainerTimePanel.getHeight();

        mAudioRecordingController = new AudioRecordController(height, decoData,
                mProject.getDuration(), new AudioRecordController.Delegate() {
            @Override
            public CMTime onPrepareRecording(AudioRecordController controller, SoundRecordData data) {
                cmdStop();
                hidePlayControlUI();

                mClipTimelineController.lockInteraction();

                mScrollViewTimeline.setScrollEnable(false);

                // Recording will start at the current playhead; play controls, clip timeline
                // touches and scrolling are locked before it is returned.
                return mPlayerController.getCurrentTime();
            }

            @Override
            public void onStartRecording(AudioRecordController controller, SoundRecordData data) {

                // Plays the whole project from the playhead (null range); ComplexPlayer_onEOS
                // calls finishRecordingEx if the project end is reached.
                seekToTimeAndPlay(mPlayerController.getCurrentTime(), null);
            }

            @Override
            public void onStopRecording(AudioRecordController controller, SoundRecordData data) {
                cmdStop();

                showPlayControlUI();
                mClipTimelineController.unlockInteraction();

                mScrollViewTimeline.setScrollEnable(true);

                // Unlocks the controls and returns the playhead to the start of what was recorded.
                seekToTimeAndUpdate(data.getTimeRange().start, true, null);
            }

            @Override
            public void onResetRecording(AudioRecordController controller, SoundRecordData data) {
                cmdStop();

                seekToTimeAndUpdate(data.getTimeRange().start, true, null);
            }

            @Override
            public void onDecoUpdate(AudioRecordController controller, SoundRecordData data) {
                // During recording only the row layout is refreshed; onComplete reloads the row
                // fully.
                decoLayer.decoDuration(data).updateLayout();
            }

            @Override
            public void onComplete(AudioRecordController controller, SoundRecordData data) {
                cmdStop();

                decoLayer.decoDuration(data).reload();

                mAudioRecordingController = null;

                exitActorAddMode();

                // The recording has been in the project since entry, so the action skips doAction;
                // exitActorAddMode ran first so enterDecoEditMode finds EDIT_STATE_NONE.
                Action_DecoAdd actionAdd = new Action_DecoAdd(data.identifier(), mPlayerController.getCurrentTime(), data.representation());
                pushAction(actionAdd, false);

                enterDecoEditMode(decoLayer, data);
            }

            @Override
            public void onCancel(AudioRecordController controller, SoundRecordData data) {
                cmdStop();

                // Removes the placeholder deco added at entry, then restores the deco buttons and
                // transition views that were hidden; the buttons are enabled again where it stood.
                deleteDecoData(data);

                mDecoTimelineController.exitEditMode();
                mContainerDecoButtons.setVisibility(View.VISIBLE);
                mClipTimelineController.showTransitionViews(true);
                mAudioRecordingController = null;

                exitActorAddMode();
                updateToCurrentTime();
            }
        });

        mAudioRecordingController.setCurrentTime(mPlayerController.getCurrentTime());

        mDecoAddRouter.setRoot(
                RouterTransaction.with(mAudioRecordingController)
                        .pushChangeHandler(new VerticalChangeHandler(200))
                        .popChangeHandler(new VerticalChangeHandler(200)));

        mContainerDecoAdd.setVisibility(View.VISIBLE);
    }

    /**
     * Pushes the photo album for one photo. Only the first picked item is used; the state returns
     * to EDIT_STATE_NONE before the deco is added so enterDecoEditMode can run, and an unreadable
     * image is only logged.
     */
    private void enterPIPImageAddMode(DecoLayer2 aLayer) {

        setUIState(EDIT_STATE.EDIT_STATE_ADD_PIP_IMAGE);

        cmdStop();

        AlbumController controller = new AlbumController(AlbumController.MENU_SPEC_PHOTO, false,false, new AlbumController.Delegate() {
            @Override
            public void onComplete(AlbumController aController, List<AlbumMediaItem> someMedia) {
                PIPImageData data = null;
                boolean valid = false;

                if(someMedia != null && someMedia.size() != 0) {
                    data = new PIPImageData(someMedia.get(0));
                    valid = data.isValid();
                }

                getRouter().popCurrentController();

                // Reset before adding, because enterDecoEditMode only works from EDIT_STATE_NONE.
                setUIState(EDIT_STATE.EDIT_STATE_NONE);

                if (valid) {

                    addNewPIPImageDeco(data, aLayer);

                    Action_DecoAdd action = new Action_DecoAdd(data.identifier(), mPlayerController.getCurrentTime(), data.representation());
                    pushAction(action,false);
                    enterDecoEditMode(aLayer, data);
                } else {
                    Log.d("dev", "이미지를 읽을 수 없습니다.");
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
     * Same as the image flow with a GIF album, except that an unreadable GIF also shows a warning
     * dialog.
     */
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
     * Shared by sticker and label adding; aAssetName is handed to StickerAddController. On done
     * the add is recorded without doAction, deco edit mode opens, a label that needs text opens
     * the text editor, the project is saved and an analytics event logged.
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

                mStickerAddController = null;

                exitActorAddMode();

                if(aData != null) {
                    Action_DecoAdd action = new Action_DecoAdd(aData.identifier(), mPlayerController.getCurrentTime(), aData.representation());
                    pushAction(action,false);

                    // The layer is looked up again by the resulting deco's type instead of reusing
                    // aLayer.
                    DecoLayer2 layer = mDecoTimelineController.getDecoLayerByType(aData.type());
                    enterDecoEditMode(layer, aData);

                    if(aData.type().equals("label")) {
                        if(aNeedTextEdit) {
                            showTextEditViewController(aData);
                        }
                    }

                    saveProject(mProject, false);

                    if(!aData.isAvailable()) {
                        showPaidFeatureDialog();
                    }

                    Answers.getInstance().logCustom(new CustomEvent("deco").putCustomAttribute("name", DecoManagerFacade.getAssetName(aDependentAsset)).putCustomAttribute("type", aData.type()));
                }
            }

            @Override
            public void StickerAddController_onCancel(StickerAddController aController) {
                mStickerAddController = null;

                exitActorAddMode();
            }
        });

        mDecoAddRouter.setRoot(RouterTransaction.with(mStickerAddController)
                .pushChangeHandler(new VerticalChangeHandler(200))
                .popChangeHandler(new VerticalChangeHandler(200)));

        mContainerDecoAdd.setVisibility(View.VISIBLE);
    }

    /**
     * Caption add flow: same shape as enterActorAddMode, with its own store request from
     * onPurchase and no analytics event.
     */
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

    /**
     * Text add flow: same shape as the caption flow; here the project is saved after the
     * paid-feature check.
     */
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
     * Common exit for the add screens: pops the add screen, restores the top menu, play controls,
     * clip add and undo/redo, and sets EDIT_STATE_NONE synchronously so a caller can enter deco
     * edit mode right after.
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
        mBtnUndo.setVisibility(View.VISIBLE);
        mBtnRedo.setVisibility(View.VISIBLE);

        setUIState(EDIT_STATE.EDIT_STATE_NONE);
    }

    /**
     * Only from EDIT_STATE_NONE. Hides menus and add buttons, puts the deco timeline into edit
     * mode for the deco, highlights its range on the clip timeline, opens the deco menu and
     * enables on-video editing only for editable decos; scrolling is then limited to the deco's
     * pixel range.
     */
    private void enterDecoEditMode(DecoLayer2 aLayer, DecoData aData) {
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

        DecoDurationBase duration = aLayer.decoDuration(aData);

        // 데코 편집 중에는 데코 추가 버튼들을 숨긴다.
        mContainerDecoButtons.setVisibility(View.INVISIBLE);

        mDecoTimelineController.enterDecoEditMode(aLayer, aData);

        mClipTimelineController.showTransitionViews(false);
        mClipTimelineController.setHighlightRange(duration.getTimeRange());

        // Example: layer row 60 px, clip timeline 80 px, time panel 40 px give a 180 px menu
        // height.
        int nTotalHeight = aLayer.getHeight() + mContainerClipTimeline.getHeight() + mContainerTimePanel.getHeight();

        mDecoMenuController = new DecoMenuController(nTotalHeight, aData, true, true,  mPlayerController, this);

        mDecoMenuController.setCurrentTime(mPlayerController.getCurrentTime());

        mDecoMenuRouter.setRoot(RouterTransaction.with(mDecoMenuController)
                .pushChangeHandler(new VerticalChangeHandler(200))
                .popChangeHandler(new VerticalChangeHandler(200)));

        mContainerDecoMenu.setVisibility(View.VISIBLE);

        if(aData.isEditable()) {
            mPlayerController.enableDecoEdit(true);
            mPlayerController.setEditDeco(aData);
        } else {
            mPlayerController.enableDecoEdit(false);
        }

        // When the playhead is outside the deco, the scroll range is opened to infinite and scroll
        // events ignored while the timeline animates to the deco start; the deco's pixel range is
        // applied once that seek completes.
        if(!aData.containsTime(mPlayerController.getCurrentTime())) {
            lockInteraction();

            mScrollViewTimeline.setIgnoreScrollingEvent(true);
            mScrollViewTimeline.setScrollRange(CGRange2.newInfiniteRange());

            seekToTimeAndUpdate(aData.getTimeRange().start, true, new Runnable() {
                @Override
                public void run() {
                    if(isViewDestroyed()) {
                        return;
                    }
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

    /**
     * Returns unless a deco menu is open. The state is EDIT_STATE_CHANGING until the 200 ms task
     * sets EDIT_STATE_NONE, so no new deco edit can start while the menu animates out.
     */
    private void exitDecoEditMode() {
        if(mDecoMenuController == null) {
            return;
        }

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

        // Stops the popping menu from calling DecoCmd_* on this controller while it animates out.
        mDecoMenuController.enableCallbacks(false);

        mDecoMenuController = null;

        mUIHandler.postDelayed(() -> {
            unlockInteraction();

            if(isViewDestroyed()) {
                return;
            }

            setUIState(EDIT_STATE.EDIT_STATE_NONE);

            mContainerDecoMenu.setVisibility(View.GONE);
        }, 200);

        // Saved last, after the player and timelines no longer hold an edited deco.
        saveProject(mProject, false);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    public void updateToCurrentTime() {

        // Uses the player's time, or zero when there is no player.
        if(isViewDestroyed()) {
            return;
        }

        updateToTime(mPlayerController != null ? mPlayerController.getCurrentTime() : CMTime.kCMTimeZero());
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////


    /*
     * Editor screen controller: bottom and top menus, undo/redo and play buttons,
     * deco add buttons, and the text edit and store screens.
     */

    /*==============================================================================================
     Action 관련 UI 업데이트
     ==============================================================================================*/
    private void updateUndoUI() {
        // Enabled buttons get the fixed tint -14237509 and disabled ones dark gray; this runs
        // after every pushAction and in updateState.
        mBtnUndo.setColorFilter(mActionManager.canUndo() ? -14237509 : Color.DKGRAY);
        mBtnUndo.setEnabled(mActionManager.canUndo());

        mBtnRedo.setColorFilter(mActionManager.canRedo() ? -14237509 : Color.DKGRAY);
        mBtnRedo.setEnabled(mActionManager.canRedo());
    }

    /**
     * Changes visibility only, not the enabled state; the drag handlers save and restore it
     * through mUndoUIStateBackup.
     */
    private void showUndoRedoUI(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        mBtnRedo.setVisibility(visibility);
        mBtnUndo.setVisibility(visibility);
    }

    /*==============================================================================================
     UI 표시
     ==============================================================================================*/
    private void updateBtmMenuUI() {
        // Focuses the bottom button whose Integer tag equals the deco timeline's current page; it
        // needs configureUI's tag conversion.
        int pageNo = mDecoTimelineController.getCurrentPageNo();
        mBtnBottomAudio.setFocus(pageNo == (int)mBtnBottomAudio.getTag());
        mBtnBottomSticker.setFocus(pageNo == (int)mBtnBottomSticker.getTag());
        mBtnBottomText.setFocus(pageNo == (int)mBtnBottomText.getTag());
        mBtnBottomPIP.setFocus(pageNo == (int)mBtnBottomPIP.getTag());
        mBtnBottomFilter.setFocus(pageNo == (int)mBtnBottomFilter.getTag());
    }

    /**
     * Also refreshes the export lock icon each time.
     */
    private void showTopMenu(boolean show) {
        if (show) {
            mContainerTopMenu.setVisibility(View.VISIBLE);
        } else {
            mContainerTopMenu.setVisibility(View.GONE);
        }
        updateExportBtn();
    }

    /**
     * Slides the bottom menu in 300 ms: shown, its top sits at control-area height minus its own
     * height; hidden, at the control-area bottom. Example: 300 px area and 100 px menu give y 200
     * or 300. Only the sticker, audio, text and PIP buttons are toggled.
     */
    private void showBottomMenu(boolean show) {
        if (show) {
            int menuBarAreaHeight = mContainerControlArea.getHeight();
            AnimationHelper.animationYPos(mContainerBottomMenu,
                    menuBarAreaHeight - mContainerBottomMenu.getHeight(), 300L, null);
        } else {
            int menuBarAreaHeight = mContainerControlArea.getHeight();
            AnimationHelper.animationYPos(mContainerBottomMenu, menuBarAreaHeight, 300L, null);
        }
        mBtnBottomSticker.setEnabled(show);
        mBtnBottomAudio.setEnabled(show);
        mBtnBottomText.setEnabled(show);
        mBtnBottomPIP.setEnabled(show);
    }

    /**
     * Restored by exitActorAddMode and by the recorder's stop callback.
     */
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
        // The time argument is not used: the player's current time, or zero without a player, is
        // what the base class and every child receive. Also refreshes the play icon, time labels
        // and add-button enablement.
        if (isViewDestroyed()) return;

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
        // Refreshes state-driven UI (undo/redo, bottom focus, export lock) and forwards
        // updateState to each child that exists, including open add screens.
        if (isViewDestroyed()) return;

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

        updateExportBtn();
    }

    /**
     * Both times are truncated to whole milliseconds before formatting.
     */
    private void updateTimeInfo() {
        if (isViewDestroyed()) return;

        CMTime currentTime = CMTime.kCMTimeZero();
        if(mPlayerController != null) {
            currentTime = mPlayerController.getCurrentTime();
        }
        mTvCurrentTime.setText(TimeConvert.timeToStringMMSS_S((long) currentTime.getMilliseconds()));
        mTvDuration.setText(TimeConvert.timeToStringMMSS((long) mProject.getDuration().getMilliseconds()));
    }

    /**
     * Pause icon while the player reports playing, play icon otherwise.
     */
    private void updatePlayButton() {
        int resId = mPlayerController.mIsPlaying ? R.drawable.common_pause : R.drawable.common_btn_play;
        mBtnPlay.setImageResource(resId);
    }

    /**
     * A button is enabled only if its spec is available, at least DECO_MIN_DURATION_CMTIME remains
     * before the project end, and the project accepts this deco type on this layer at the current
     * time.
     */
    private void updateDecoAddButtons(CMTime currentTime) {

        // 데코의 최소 duration이 남아 있어야 추가할 수 있다.
        boolean fitMinusDuration = CMTime.Compare(currentTime, CMTime.Sub(mProject.getDuration(), VimoModuleConfig.DECO_MIN_DURATION_CMTIME)) < 0;
        // Example: with a 1 s minimum in a 30 s project, every button turns disabled from 29 s on,
        // since 29 s is not strictly before 30 − 1.
        for (int vi = 0; vi < mContainerDecoButtons.getChildCount(); vi++) {
            DRImageTextButton2 button = (DRImageTextButton2) mContainerDecoButtons.getChildAt(vi);
            DecoUXDef.DecoLayerSpec spec = (DecoUXDef.DecoLayerSpec) button.getTag();
            button.setEnabled(spec.mAvailable && fitMinusDuration
                    && mProject.canAddDeco(spec.mDecoType, spec.mLayerID, currentTime));
        }
    }

    /**
     * The lock icon is visible exactly while the project contains paid items.
     */
    private void updateExportBtn() {
        boolean containsPaidItems = mProject.containsPaidItems();
        mIvExportLock.setVisibility(containsPaidItems ? View.VISIBLE : View.GONE);
    }

    /**
     * Fades the clip timeline's help tooltips in or out.
     */
    private void showHelpTooltips(boolean show) {
        if(show) {
            mClipTimelineController.helpFadeIn();
        } else {
            mClipTimelineController.helpFadeOut();
        }
    }

    /**
     * Opens the text editor for a text, label or caption deco unless one is already open. A copy
     * of the deco taken now is the undo state; edits go live to the on-screen deco, and finishing
     * records one Action_DecoSetText from that copy to a fresh copy.
     */
    private void showTextEditViewController(final DecoData decoData) {
        if (decoData != null && mTextEditController2 == null) {

            RadioSelector addOnSelector = null;
            if (decoData.type().equals("caption")) {
                CaptionDecoData2 captionDecoData = (CaptionDecoData2) decoData;
                if (captionDecoData.supportsName()) {
                    // Captions that support a name get a selector starting at index 0; textIndex 0
                    // then means the name and 1 the body.
                    addOnSelector = new RadioSelector(getApplicationContext(), captionDecoData.getSelectorItemList(), 0);
                }
            }
            final String placeholder = getResources().getString(R.string.editor_common_placeholder);
            final OverlayDeco deco = mPlayerController.findOverlayDeco(decoData);
            final DecoDurationBase durationDeco = mDecoTimelineController.getDecoLayerByType(decoData.type()).decoDuration(decoData);

            final DecoData beforeData = decoData.copy();

            mTextEditController2 = new TextEditController2(addOnSelector, mMenuAreaHeight, mKeyboardHeightProvider, new TextEditController2.Delegate() {

                // Only "text" decos use attributed text with horizontal alignment; labels and
                // captions report centered text.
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
                        tde.setDrawMode(TextDeco.DRAW_MODE_RELAYOUT);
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
                    // Text equal to the placeholder is returned as an empty string, so the editor
                    // starts empty.
                    if (ret.equals(placeholder)) {
                        ret = "";
                    }
                    return ret;
                }

                // Writes each change to the live deco: text decos through their attributed text
                // with a relayout, labels through the actor, captions to name or body by
                // textIndex. Unknown types return before any redraw.
                @Override
                public void TextEditView_changedText(TextEditController2 controller, int textIndex, int start, int before, int count, String text) {
                    switch (decoData.type()) {
                        case "text": {
                            TextDeco tde = (TextDeco) deco;
                            tde.getTextData().mAttrText.updateText(text);
                            tde.setDrawMode(TextDeco.DRAW_MODE_RELAYOUT);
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
                        default:
                            return;
                    }
                    deco.invalidate();
                    deco.update();
                    durationDeco.update();
                }

                // Closes the editor, which also saves, then records the text change; pushAction
                // applies the after copy again through doAction.
                @Override
                public void TextEditView_onFinish(TextEditController2 controller) {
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
                    // An empty text or label is given the placeholder so the deco still draws
                    // something; captions are not handled here.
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

            switch (decoData.type()) {
                case "label": { ((LabelActorData) decoData).gotoEnd(); } break;
            }

            getRouter().pushController(RouterTransaction.with(mTextEditController2)
                    .pushChangeHandler(new VerticalChangeHandler(false)));
            if (addOnSelector != null) mTextEditController2.setAddOnView(addOnSelector.getView());
        }
    }

    /**
     * Calls willFinish on the editor, pops it, clears the field so a new editor can open, then
     * saves.
     */
    private void hideTextEditViewController() {
        mTextEditController2.willFinish();
        getRouter().popCurrentController();

        mTextEditController2 = null;

        //이 시점에서 저장한다.
        saveProject(mProject, false);
    }

    /**
     * Deactivates the player while the store is on top; on completion updateState refreshes the
     * paid-item UI such as the export lock, and activate runs when this controller enters again.
     */
    private void showStore(String initialItem) {
        deactivate();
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



    /**
     * One OK button; both OK and cancel pop the dialog.
     */
    private void showWarningDialog(String title, String message) {
        String[] btnTitles = {getResources().getString(R.string.common_ok)};
        DialogController dialogController = new DialogController(title, message, btnTitles, new DialogController.Delegate() {
            @Override
            public void onBtnClick(DialogController dialogController, int index) {
                getRouter().popCurrentController();
            }

            @Override
            public void onCancel(DialogController dialogController) {
                getRouter().popCurrentController();
            }
        });

        getRouter().pushController(RouterTransaction.with(dialogController)
            .pushChangeHandler(new FadeChangeHandler(false))
            .popChangeHandler(new FadeChangeHandler()));
    }

    /**
     * Shows a top-centered toast of title and message; its background, when present, is tinted
     * with 0xFFF94753 using SRC_IN.
     */
    private void showPaidFeatureDialog() {
        if (mToast != null) {
            mToast.cancel();
        }

        String title = getResources().getString(R.string.editor_paid_feature_title);
        String msg = getResources().getString(R.string.editor_paid_feature_desc);
        mToast = Toast.makeText(getActivity(), title + " - " + msg, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DpConverter.dpToPx(40));

        if (mToast.getView().getBackground() != null) {
            mToast.getView().getBackground().setColorFilter(0xFFF94753, PorterDuff.Mode.SRC_IN);
        }

        mToast.show();
    }

    //region Player Delegate
    @Override
    public void ComplexPlayer_onReady(ComplexPlayerController complexPlayerController) {
        // The player is ready: the wait overlay is removed and the UI synced to the player's time,
        // on the main thread.
        mUIHandler.post(() -> {
            if (isViewDestroyed()) {
                return;
            }

            hideWaitScreen();
            seekToTimeAndUpdate(complexPlayerController.getCurrentTime(), false, null);
        });
    }

    @Override
    public void ComplexPlayer_onUpdateTime(ComplexPlayerController complexPlayerController, CMTime cmTime) {
        // During playback the timeline follows the player without calling the scroll delegate, so
        // no seek is triggered.
        mUIHandler.post(() -> {
            if (isViewDestroyed()) {
                return;
            }

            int x = (int) TimePixelConverter.shared().timeToPixel(mPlayerController.getCurrentTime());
            mScrollViewTimeline.setScrollX_NoCallbacks(x);
            updateToCurrentTime();
        });
    }

    @Override
    public void ComplexPlayer_didStop() {
        // Routed through cmdStop so the play icon is reset.
        mUIHandler.post(() -> {
            if (isViewDestroyed()) {
                return;
            }
            cmdStop();
        });
    }

    @Override
    public void ComplexPlayer_onEOS(ComplexPlayerController complexPlayerController) {
        // At end of stream the timeline is pinned to the clip timeline's full width and an active
        // recording is finished.
        mUIHandler.post(() -> {
            if (isViewDestroyed()) {
                return;
            }

            cmdStop();
            mScrollViewTimeline.setScrollX_NoCallbacks(mClipTimelineController.getTotalWidth());
            updateToCurrentTime();

            if (mAudioRecordingController != null) {
                mAudioRecordingController.finishRecordingEx();
            }
        });
    }

    @Override
    public void ComplexPlayer_willFinish(ComplexPlayerController complexPlayerController) {
        // Deactivates this editor when the player reports it is finishing.
        deactivate();
    }
    //endregion

    //region Clip Timeline Delegate
    @Override
    public void ClipTimeline_willChangeClipTimeRange(VisualClip clip) {
        // Start of a clip trim drag: stop, lock the clip menu, back up deco state, source range
        // and playhead for the action built in ClipTimeline_didChangeClipTimeRange, and hide undo
        // and redo.
        cmdStop();

        if (mClipMenuController != null) {
            mClipMenuController.lockInteraction();
        }

        mClipEdit_beforeDecoState = mProject.decoState_backup();
        mClipEdit_beforeClipSrcRange = clip.getSourceTimeRange();
        mClipEdit_beforeTimePos = mPlayerController.getCurrentTime();

        mUndoUIStateBackup = (mBtnUndo.getVisibility() == View.VISIBLE);
        showUndoRedoUI(false);
    }

    @Override
    public void ClipTimeline_isChangingClipTimeRange(VisualClip clip) {
        // During the drag only the time labels are refreshed.
        updateTimeInfo();
    }

    @Override
    public void ClipTimeline_didChangeClipTimeRange(VisualClip clip) {
        // The drag has already changed the clip, so the action is recorded without doAction; then
        // decos reload, the deco timeline and clip menu refresh, the scroll animates to the
        // playhead and undo visibility is restored.
        CMTime reverseClipMediaTime = mPlayerController.getCurrentTime();

        Action_ClipSetTimeRange actionClipSetTimeRange = new Action_ClipSetTimeRange(
            clip.mIdentifier, mClipEdit_beforeTimePos, reverseClipMediaTime, mClipEdit_beforeDecoState,
            mClipEdit_beforeClipSrcRange, clip.getSourceTimeRange());
        pushAction(actionClipSetTimeRange, false);

        mPlayerController.reloadDecosOnly();
        action_support_updateDecoTimeline(null);
        action_support_updateClipMenu();

        int x = (int) TimePixelConverter.shared().timeToPixel(mPlayerController.getCurrentTime());
        setScrollX_noCallback(x, true, null);
        showUndoRedoUI(mUndoUIStateBackup);

        if (mClipMenuController != null) {
            mClipMenuController.unlockInteraction();
        }
    }

    @Override
    public void ClipTimeline_selectClipView(ClipView selectedClipView) {
        // Ignored while interaction is disabled. The first tap enters clip edit mode; with the
        // menu open, a tap on another clip moves the playhead into it.
        if (!isInteractionEnabled()) {
            return;
        }

        if (mClipMenuController == null) {
            enterClipEditMode(selectedClipView);
        } else {
            if (mClipTimelineController.getSelectClipView() == selectedClipView) {
                return;
            }

            moveToClip(selectedClipView.getVisualClip(), true, null);
        }
    }

    @Override
    public void ClipTimeline_selectTransitionView(ClipTransitionView selectedTransitionView) {
        // A tap on a different transition while the transition menu is open seeks to the end of
        // that transition's clip.
        if (selectedTransitionView == null) {
            return;
        }

        if (!isInteractionEnabled()) {
            return;
        }

        if (mTransitionMenuController == null) {
            enterTransitionEditMode(selectedTransitionView.getClipView().getVisualClip(), selectedTransitionView);
        } else {
            if (selectedTransitionView == mClipTimelineController.getSelectedTransitionView()) {
                return;
            }
            CMTime clipEndTime = selectedTransitionView.getClipView().getVisualClip().getClipEndTime();
            seekToTimeAndUpdate(clipEndTime, true, null);
        }
    }

    @Override
    public void ClipTimeline_zoom(ClipTimelineController clipTimelineController) {
        // During pinch zoom, scrolling is frozen and scroll events ignored; the timeline is
        // re-positioned to the playhead at the new scale, the deco rows redrawn, and in deco edit
        // mode the scroll limit rescaled. ClipTimeline_finishedTouchEvent re-enables scrolling.
        mScrollViewTimeline.setScrollEnable(false);
        mScrollViewTimeline.setIgnoreScrollingEvent(true);

        int x = (int) TimePixelConverter.shared().timeToPixel(mPlayerController.getCurrentTime());
        setScrollX_noCallback(x, false, null);

        mDecoTimelineController.update();

        if (isUIState(EDIT_STATE.EDIT_STATE_DECO)) {
            CGRange2 range = mDecoTimelineController.getEditDecoDuration().getPixelRange();
            mScrollViewTimeline.setScrollRange(range.copy());
        }
    }

    @Override
    public void ClipTimeline_finishedTouchEvent(ClipTimelineController clipTimelineController) {
        mScrollViewTimeline.setScrollEnable(true);
        mScrollViewTimeline.setIgnoreScrollingEvent(false);
    }

    //
    // 현재 클립의 정보가 변하면 해당 클립에 대응되는 메뉴로 바꾸어야 한다.
    //
    @Override
    public void ClipTimeline_onFocusClipChanged(VisualClip newFocusClip) {
        if (newFocusClip == null) {
            return;
        }

        if (mClipMenuController != null) {
            mClipMenuController.switchVisualClip(newFocusClip);
        }
    }

    @Override
    public void ClipTimeline_onFocusTransitionChanged(VisualClip newFocusClip) {
        if (newFocusClip == null) {
            return;
        }

        // The menu switches to the transition between the focused clip and the clip after it.
        if (mTransitionMenuController != null) {
            VisualClip nextClip = mProject.getVisualClipAtIndex(newFocusClip.mClipIndex + 1);
            mTransitionMenuController.switchTransition(newFocusClip, nextClip);
        }
    }
    //endregion

    //region Transition Delegate

    @Override
    public void ClipTransition_finish() {
        exitTransitionEditMode();
    }

    @Override
    public void ClipTransition_didChangeTransition(VisualClip clip, VisualClipTransition backup, VisualClipTransition updated, boolean needPlay) {
        // Applies the new transition through an action, then previews it when needPlay is set: a
        // "none" transition only seeks to the range start, others play the range.
        cmdStop();

        pushAction(new Action_TransitionSetValue(clip.mIdentifier, clip.mClipTimeRange.getEnd(), backup, updated), true);

        // The preview begins before the cut by the part of the transition drawn inside the first
        // clip. Example: cut at 10 s, 1 s transition with 0.5 s in the first clip gives 9.5 s to
        // 10.5 s.
        CMTimeRange transitionRange = CMTimeRange.Make(clip.mClipTimeRange.getEnd(), clip.getEndTransition().mDuration);
        transitionRange.start = CMTime.Sub(transitionRange.start, clip.getEndTransition().uiDurationInBeforeClip());

        if (needPlay) {
            if (clip.getEndTransition().isNone()) {
                seekToTimeAndUpdate(transitionRange.start, false, null);
            } else {
                seekToTimeAndPlay(transitionRange.start, transitionRange);
            }
        }
    }

    @Override
    public void ClipTransition_showStore(TransitionMenuController transitionMenuController, String msg) {
        showPaidFeatureDialog();
    }

    @Override
    public void ClipTransition_applyAll(TransitionMenuController transitionMenuController, VisualClip clip, VisualClipTransition updated) {
        // Applies one transition type and duration to every clip through an action, then seeks to
        // the after time the action computed.
        if (clip == null || updated == null) {
            return;
        }

        cmdStop();

        Action_TransitionApplyAll action = new Action_TransitionApplyAll(clip.mIdentifier, clip.mClipTimeRange.getEnd(), updated.mType, updated.mDuration);
        pushAction(action, true);

        seekToTimeAndUpdate(action.getAfterTime(), true, null);
    }

    @Override
    public void ClipTransition_prev(TransitionMenuController transitionMenuController, VisualClip clip) {
        // Selects the transition of the previous clip and seeks to that clip's end; the first clip
        // has no previous one.
        if (clip == null || clip.mClipIndex <= 0) {
            return;
        }

        VisualClip prevClip = mProject.getVisualClipAtIndex(clip.mClipIndex - 1);

        mClipTimelineController.selectTransitionByClip(prevClip);
        CMTime worldTime = prevClip.mClipTimeRange.getEnd();
        seekToTimeAndUpdate(worldTime, true, null);
    }

    @Override
    public void ClipTransition_next(TransitionMenuController transitionMenuController, VisualClip clip) {
        if (clip == null) {
            return;
        }

        VisualClip nextClip = mProject.getVisualClipAtIndex(clip.mClipIndex + 1);

        mClipTimelineController.selectTransitionByClip(nextClip);
        CMTime worldTime = nextClip.mClipTimeRange.getEnd();
        seekToTimeAndUpdate(worldTime, true, null);
    }
    //endregion

    //region Main Menu
    @Override
    public void ClipCmd_showInfo(ClipMenuController clipMenuController, VisualClip clip) {
        // Shows the clip's info text in a one-button dialog.
        if (clip == null) {
            return;
        }

        cmdStop();

        String[] btnTitles = {getResources().getString(R.string.common_ok)};
        DialogController dialogController = new DialogController(getResources().getString(R.string.common_info),
            clip.info(),
            btnTitles,
            new DialogController.Delegate() {
                @Override
                public void onBtnClick(DialogController dialogController, int index) {
                    GreatVideoEditorController.this.getRouter().popCurrentController();
                }

                @Override
                public void onCancel(DialogController dialogController) {
                    GreatVideoEditorController.this.getRouter().popCurrentController();
                }
            });

        getRouter().pushController(RouterTransaction.with(dialogController)
            .pushChangeHandler(new FadeChangeHandler(false))
            .popChangeHandler(new FadeChangeHandler()));
    }

    @Override
    public void ClipCmd_moveClip(ClipMenuController clipMenuController, int direction) {
        VisualClip clip = clipMenuController.getVisualClip();

        // A move past either end records nothing and only re-enables interaction. Example: a clip
        // at index 0 with direction 2 stays; index 3 of 5 with direction 1 moves to 4.
        int from = clip.mClipIndex;
        int to = clip.mClipIndex;
        boolean needDo = false;
        // 2: move toward the start, 1: move toward the end
        if (direction == 2) {
            if (clip.mClipIndex == 0) {
                // Not moved
            } else {
                to = clip.mClipIndex - 1;
                needDo = true;
            }
        } else if (direction == 1) {
            if (clip.mClipIndex + 1 == mProject.getVisualClipList().size()) {
                // Not moved
            } else {
                to = clip.mClipIndex + 1;
                needDo = true;
            }
        }

        if (!needDo) {
            EditorNotiHelper.enableInteraction();
            return;
        }

        cmdStop();

        Action_ClipMove actionClipMove = new Action_ClipMove(clip.mIdentifier, mPlayerController.getCurrentTime(), from, to);
        pushAction(actionClipMove, true);

        seekToTimeAndUpdate(actionClipMove.getAfterTime(), false, null);
    }

    @Override
    public void ClipCmd_deleteClip(ClipMenuController clipMenuController) {
        // Records the deletion, then seeks to the clip that now occupies the removed index, or
        // stays at the old time when the last clip went. The clip menu is locked until that seek
        // completes.
        CMTime insertTime = mPlayerController.getCurrentTime();

        VisualClip clip = clipMenuController.getVisualClip();

        int from = clip.mClipIndex;

        cmdStop();

        List<VisualClip> clipList = new ArrayList<>(1);
        clipList.add(clip);
        Action_ClipDelete actionClipDel = new Action_ClipDelete(insertTime, clipList, from);
        pushAction(actionClipDel, true);

        // Read after pushAction has removed the clip, so this is the clip that followed it.
        VisualClip clipTo = mProject.getVisualClipAtIndex(from);
        if (clipTo != null) {
            insertTime = clipTo.getClipStartTimeWithMargin();
        }
        actionClipDel.setAfterTime(insertTime);

        if (mClipMenuController != null) {
            mClipMenuController.lockInteraction();
        }

        seekToTimeAndUpdate(insertTime, true, () -> {
            if (!isViewDestroyed()) {
                if (mClipMenuController != null) {
                    mClipMenuController.unlockInteraction();
                }
            }
        });
    }

    @Override
    public void ClipCmd_splitClip(ClipMenuController clipMenuController) {
        // Splits at the playhead; the action's after time is the end of the first part.
        CMTime splitTime = mPlayerController.getCurrentTime();
        VisualClip targetClip = clipMenuController.getVisualClip();

        Action_ClipSplit actionClipSplit = new Action_ClipSplit(targetClip.mIdentifier, splitTime);
        pushAction(actionClipSplit, true);

        seekToTimeAndUpdate(actionClipSplit.getAfterTime(), false, null);
    }

    @Override
    public void ClipCmd_duplicateClip(ClipMenuController clipMenuController) {
        // Inserts a copy right after the original and moves the playhead to the copy's start, read
        // once the copy is in the project.
        VisualClip targetClip = clipMenuController.getVisualClip();

        VisualClip targetClipClone = targetClip.copy();
        int insertIndex = targetClip.mClipIndex + 1;

        cmdStop();

        List<VisualClip> clipList = new ArrayList<>(1);
        clipList.add(targetClipClone);
        Action_ClipAdd actionClipAdd = new Action_ClipAdd(mPlayerController.getCurrentTime(), clipList, insertIndex);
        pushAction(actionClipAdd, true);

        // 복제 후 이동될 시간을 설정한다.
        CMTime worldTime = targetClipClone.getClipStartTimeWithMargin();
        actionClipAdd.setAfterTime(worldTime);

        seekToTimeAndUpdate(actionClipAdd.getAfterTime(), true, null);
    }

    @Override
    public void ClipCmd_resizeClip(ClipMenuController clipMenuController) {
        // Edits a copy of the clip inside a one-clip temporary project with the same properties
        // and aspect ratio, starting at the playhead's position in the clip. On completion the
        // copy's transform is applied to the original as an undoable action; cancel leaves the
        // original as it was.
        cmdStop();
        deactivate();

        VisualClip selectedClip = mClipTimelineController.getSelectVisualClip();
        VisualClip duplicatedClip = selectedClip.copy();

        Project project_TryResizeVideo = Project.createNewWithType("great_video");
        project_TryResizeVideo.addClip(duplicatedClip);
        project_TryResizeVideo.setProperties(new ProjectProperty(mProject.getProperties()));
        project_TryResizeVideo.setAspectRatio(mProject.getAspectRatio());

        CMTime relativeTime = selectedClip.mDisplayTimeRange.getRelativePosition(mPlayerController.getCurrentTime());
        VisualClip.Transform oldTransform = selectedClip.getTransform();
        ClipResizeController resizeController = new ClipResizeController(project_TryResizeVideo, relativeTime, new ClipResizeController.Delegate() {
            @Override
            public void onComplete(ClipResizeController clipResizeController) {
                GreatVideoEditorController.this.getRouter().popCurrentController();

                Action_ClipSetTransform actionSetTransform = new Action_ClipSetTransform(selectedClip.mIdentifier, mPlayerController.getCurrentTime(), oldTransform, duplicatedClip.getTransform());
                pushAction(actionSetTransform, true);

                saveProject(mProject, false);

                seekToTimeAndUpdate(mPlayerController.getCurrentTime(), false, null);
            }

            @Override
            public void onCancel(ClipResizeController clipResizeController) {
                GreatVideoEditorController.this.getRouter().popCurrentController();

                seekToTimeAndUpdate(mPlayerController.getCurrentTime(), false, null);
            }
        });

        getRouter().pushController(RouterTransaction.with(resizeController)
            .pushChangeHandler(new VerticalChangeHandler(false))
            .popChangeHandler(new VerticalChangeHandler()));
    }
    //endregion

    //region Actions
    public class Action_ClipSetTransform extends Action_ClipBase {
        /**
         * Redo and undo only set the clip transform and refresh the player.
         */
        private VisualClip.Transform mBeforeTransform;
        private VisualClip.Transform mAfterTransform;

        public Action_ClipSetTransform(UUID clipID, CMTime timeInProject, VisualClip.Transform beforeTransform, VisualClip.Transform afterTransform) {
            super(clipID, timeInProject);
            mBeforeTransform = beforeTransform.copy();
            mAfterTransform = afterTransform.copy();
        }

        @Override
        public void doAction() {
            super.doAction();

            action_clip_setTransform(mClipID, mAfterTransform);
        }

        @Override
        public void undoAction() {
            super.undoAction();

            action_clip_setTransform(mClipID, mBeforeTransform);
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_transform);
        }
    }
    //endregion





    /**
     * Replaces a deco's content with a whole dictionary in each direction.
     *
     * Both dictionaries are kept by reference, not copied. Changing them after construction
     * changes what doAction and undoAction apply.
     */
    public class Action_DecoUpdateContent extends Action_DecoBase {
        private NSDictionary mBeforeInfo;
        private NSDictionary mAfterInfo;

        public Action_DecoUpdateContent(UUID decoID, CMTime cursorTime, NSDictionary beforeInfo, NSDictionary afterInfo)
        {
            super(decoID, cursorTime);

            mBeforeInfo = beforeInfo;
            mAfterInfo = afterInfo;
        }

        public void doAction()
        {
            super.doAction();
            action_deco_updateContent(mDecoID, mAfterInfo);
        }

        public void undoAction()
        {
            super.undoAction();
            action_deco_updateContent(mDecoID, mBeforeInfo);
        }

        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_content_update);
        }
    }

    public class Action_ClipChangeAdjustmentSettings
            extends Action_ClipBase
    {
        /**
         * Undo and redo replace the clip's whole adjustment object with the stored value, then
         * refresh the player and the clip menu.
         */
        private FrameAdjust mBeforeValue;
        private FrameAdjust mAfterValue;

        public Action_ClipChangeAdjustmentSettings(UUID clipID, CMTime time, FrameAdjust beforeVal, FrameAdjust afterVal) {
            super(clipID, time);

            mBeforeValue = (FrameAdjust) beforeVal.copy();
            mAfterValue = (FrameAdjust) afterVal.copy();
        }

        @Override
        public void doAction() {
            super.doAction();

            action_clip_setAdjustmentSettings(mClipID, mAfterValue);
        }

        @Override
        public void undoAction() {
            super.undoAction();

            action_clip_setAdjustmentSettings(mClipID, mBeforeValue);
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_adjustment_change);
        }
    }

    public class Action_ClipChangeBgOption
            extends Action_ClipBase
    {
        /**
         * Replaces one clip's background info, then refreshes its timeline row and the player.
         */
        private BGInfo mBeforeBg;
        private BGInfo mAfterBg;

        public Action_ClipChangeBgOption(UUID clipID, CMTime time, BGInfo beforeBg, BGInfo afterBg) {
            super(clipID, time);

            mBeforeBg = beforeBg.copy();
            mAfterBg = afterBg.copy();
        }

        @Override
        public void doAction()
        {
            super.doAction();

            action_clip_setBackgroundOption(mClipID, mAfterBg);
        }

        @Override
        public void undoAction() {
            super.undoAction();

            action_clip_setBackgroundOption(mClipID, mBeforeBg);
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_background_change);
        }
    }

    public class Action_ClipChangeAudioSettings
            extends Action_ClipBase
    {
        /**
         * Replaces the clip's audio settings, then refreshes its timeline row and the clip menu.
         */
        private VisualClip.AudioSettings mBeforeSettings;
        private VisualClip.AudioSettings mAfterSettings;

        public Action_ClipChangeAudioSettings(UUID clipID, CMTime time, VisualClip.AudioSettings beforeSettings, VisualClip.AudioSettings afterSettings) {
            super(clipID, time);

            mBeforeSettings = beforeSettings.copy();
            mAfterSettings = afterSettings.copy();
        }

        @Override
        public void doAction() {
            super.doAction();

            action_clip_setAudioSettings(mClipID, mAfterSettings);
        }

        @Override
        public void undoAction() {
            super.undoAction();

            action_clip_setAudioSettings(mClipID, mBeforeSettings);
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_audio_change);
        }
    }


    //-------------------------------------------------------------------------------------------------------------------------------------
    //region [Actions]

    // Clip Actions

    @Override
    public void ClipCmd_changeTimeRange(ClipMenuController sender, int timeRangeType) {
        // 재생 정지 및 데코 백업
        cmdStop();
        // Backed up before the change so undo can restore decos the new clip length moves or
        // removes.
        Project.DecoState backupState = mProject.decoState_backup();

        VisualClip visualClip = sender.getVisualClip();
        CMTime playerCurTime = mPlayerController.getCurrentTime();
        CMTimeRange oldTimeRange = visualClip.getSourceTimeRange();
        CMTime playerCurTime_inSrc = visualClip.toSrcTime(playerCurTime);
        CMTimeRange newTimeRange;

        switch (timeRangeType) {
            case 1: // start from the beginning of the source
                newTimeRange = CMTimeRange.MakeFromTo(CMTime.kCMTimeZero(), oldTimeRange.getEnd());
                break;
            case 2: // start at the current time
                CMTime startTime = CMTime.Sub(playerCurTime_inSrc, visualClip.getStartTransition().overlapHalfDuration());

                // Example for case 2: playhead at source 7 s with a 0.5 s half overlap on the
                // start transition gives a new start of 6.5 s, never below 0.
                newTimeRange = CMTimeRange.MakeFromTo(CMTime.Max(CMTime.kCMTimeZero(), startTime), oldTimeRange.getEnd());
                break;
            case 3: // end at the current time
                CMTime endTime = CMTime.Add(playerCurTime_inSrc, visualClip.getEndTransition().overlapHalfDuration());

                // Example for case 3: playhead at source 7 s with a 0.5 s half overlap gives 7.5
                // s, capped at the current source end.
                newTimeRange = CMTimeRange.MakeFromTo(oldTimeRange.start, CMTime.Min(endTime, visualClip.getSourceTimeRange().getEnd()));
                break;
            case 4: // end at the end of the source
                newTimeRange = CMTimeRange.MakeFromTo(oldTimeRange.start, visualClip.fullDuration());
                break;
            default:
                oldTimeRange.copy();
                return;
        }


        // 클리 타임 레인지 변경
        mProject.beginUpdate();
        {
            visualClip.setSourceTimeRange(newTimeRange);
        }
        // Applied directly, so the action at the end is recorded without doAction.
        mProject.commitUpdate();


        CMTime timePos;
        // Case 1 keeps the same source frame at its new project time, case 2 goes to the clip's
        // new start, cases 3 and 4 keep the project time.
        switch (timeRangeType) {
            case 1:
                timePos = visualClip.toGlobalTime(playerCurTime_inSrc);
                break;
            case 2:
                timePos = visualClip.mClipTimeRange.start;
                break;
            default:
                timePos = playerCurTime.copy();
        }


        // 리로딩
        action_support_updateClipTimeline(visualClip);          // 클립 타임라인 업데이트 (위치만 변경)
        action_support_updateDecoTimeline(null);                // 데코 타임라인 업데이트
        action_support_reloadPlayer();                          // 플레이어 리로딩
        action_support_updateClipMenu();                        // 클립 메뉴 업데이트

        // 타임 세팅 및 정지
        seekToTimeAndUpdate(timePos, false, null);

        // 액션 푸시
        Action_ClipSetTimeRange action = new Action_ClipSetTimeRange(visualClip.mIdentifier,
                playerCurTime,
                timePos,
                backupState,
                oldTimeRange,
                newTimeRange);
        pushAction(action, false);
    }

    @Override
    public void ClipCmd_changeAudioSettings(ClipMenuController sender, VisualClip.AudioSettings audioSettings) {
        // Applies the new settings, then previews: a changed fade-in plays from the clip start, a
        // changed fade-out from one fade length before the clip end, otherwise from the playhead.
        VisualClip visualClip = sender.getVisualClip();
        VisualClip.AudioSettings beforeAudioSettings = visualClip.mAudioSettings.copy();

        // 액션 푸시.
        Action_ClipChangeAudioSettings action = new Action_ClipChangeAudioSettings(
                visualClip.mIdentifier,
                mPlayerController.getCurrentTime(),
                beforeAudioSettings,
                audioSettings);
        pushAction(action, true);


        // 플레이
        CMTime seekTime = null;
        // Example: clip shown 10 s to 16 s with SOUND_ANI_DURATION_CMTIME at 2 s: fade length
        // min(2, 3) = 2 s, so the fade-out preview starts at 14 s.
        if (beforeAudioSettings.mAudioFadeIn != audioSettings.mAudioFadeIn) {
            CMTime fadeDuration = CMTime.Min(VimoModuleConfig.SOUND_ANI_DURATION_CMTIME, visualClip.mDisplayTimeRange.halfDuration());
            seekTime = visualClip.mDisplayTimeRange.start;
        } else if (beforeAudioSettings.mAudioFadeOut != audioSettings.mAudioFadeOut) {
            CMTime fadeDuration = CMTime.Min(VimoModuleConfig.SOUND_ANI_DURATION_CMTIME, visualClip.mDisplayTimeRange.halfDuration());
            CMTime endTime = CMTime.Add(visualClip.mDisplayTimeRange.start, visualClip.mDisplayTimeRange.duration);
            seekTime = CMTime.Sub(endTime, fadeDuration);
        } else {
            seekTime = mPlayerController.getCurrentTime();
        }

        seekToTimeAndPlay(seekTime, null);
    }

    @Override
    public void ClipCmd_changeClipSpeed(ClipMenuController sender, float newSpeed) {
        // The action computes the after time from the speed ratio, and playback resumes from
        // there.
        cmdStop();

        VisualClip visualClip = sender.getVisualClip();

        // 액션 푸시
        Action_ClipChangeSpeed action = new Action_ClipChangeSpeed(
                visualClip.mIdentifier,
                mPlayerController.getCurrentTime(),
                visualClip.mSpeed,
                newSpeed);
        pushAction(action, true);

        // 타임 재설정 및 재생
        seekToTimeAndPlay(action.getAfterTime(), null);
    }

    @Override
    public void ClipCmd_changeBgOption(ClipMenuController sender, BGInfo bgInfo) {
        // After the change is recorded, interaction is re-enabled through EditorNotiHelper.
        VisualClip visualClip = sender.getVisualClip();

        // 재생 정지
        cmdStop();

        // 액션 푸시
        Action_ClipChangeBgOption action = new Action_ClipChangeBgOption(
                visualClip.mIdentifier,
                mPlayerController.getCurrentTime(),
                visualClip.mBgInfo,
                bgInfo);

        pushAction(action, true);

        // 터치 재활성화
        EditorNotiHelper.enableInteraction();
    }

    @Override
    public void ClipCmd_bgOptionApplyAll(ClipMenuController sender, BGInfo bgInfo) {
        // 재생 정지
        cmdStop();

        // Records one action that gives every non-blank clip a copy of this background, then
        // re-enables interaction.
        VisualClip visualClip = sender.getVisualClip();

        // 액션 푸시
        Action_ClipApplyAllBgOption action = new Action_ClipApplyAllBgOption(
                visualClip.mIdentifier,
                mPlayerController.getCurrentTime(),
                bgInfo.copy());
        pushAction(action, true);

        // 터치 재활성화
        EditorNotiHelper.enableInteraction();
    }

    @Override
    public void ClipCmd_changeFilter(ClipMenuController sender, float filterIdx, String filterName) {
        cmdStop();

        VisualClip visualClip = sender.getVisualClip();

        // 액션 푸시
        Action_ClipChangeFilterSettings action = new Action_ClipChangeFilterSettings(
                visualClip.mIdentifier,
                mPlayerController.getCurrentTime(),
                filterIdx,
                filterName,
                visualClip.mFilterStrength,
                visualClip.mFilterName);
        pushAction(action, true);
    }

    @Override
    public void ClipCmd_changeAdjustment(ClipMenuController sender, FrameAdjust value) {
        cmdStop();

        VisualClip visualClip = sender.getVisualClip();

        // 액션 푸시
        Action_ClipChangeAdjustmentSettings action = new Action_ClipChangeAdjustmentSettings(
                visualClip.mIdentifier,
                mPlayerController.getCurrentTime(),
                value,
                (FrameAdjust) visualClip.mAdjust.copy());
        pushAction(action, true);
    }

    @Override
    public void ClipCmd_requestIAP(ClipMenuController sender, String productID) {
        showPaidFeatureDialog();
    }

    @Override
    public void ClipCmd_finish(ClipMenuController sender) {
        exitClipEditMode(true);
    }

    // Deco Timeline

    @Override
    public void DecoTimeline_onChangeDecoGroup(int groupType) {
        // Keeps the bottom button focus on the deco timeline's current page.
        updateBtmMenuUI();
    }

    @Override
    public void DecoTimeline_onSelectDeco(DecoTimelineController sender,
                                          DecoTimelinePageController pageController,
                                          DecoLayer2 decoLayer,
                                          DecoDurationBase decoContainer)
    {
        if (!isUIState(EDIT_STATE.EDIT_STATE_NONE)) {
            return;
        }

        enterDecoEditMode(decoLayer, decoContainer.getDecoData());
    }

    @Override
    public void DecoTimeline_onSelectActionFrame(DecoTimelineController sender,
                                                 DecoTimelinePageController pageController,
                                                 CMTime selectedTime)
    {
        // 스크롤 잠금
        mScrollViewTimeline.setScrollEnable(false);
        // Scrolling is frozen while the timeline animates to the selected keyframe time and
        // restored in the seek's completion.
        mScrollViewTimeline.setIgnoreScrollingEvent(true);

        // 재생 정지
        cmdStop();

        // 플레이어 타이머 조정
        seekToTimeAndUpdate(selectedTime, true, () -> {
            // 스크롤 잠금 해제
            if (isViewDestroyed()) return;
            mScrollViewTimeline.setIgnoreScrollingEvent(false);
            mScrollViewTimeline.setScrollEnable(true);
        });
    }

    @Override
    public void DecoTimeline_willChangeDecoDuration(DecoTimelineController sender,
                                                    DecoTimelinePageController pageController,
                                                    DecoLayer2 decoLayer,
                                                    DecoDurationBase durationBase)
    {
        // Start of a deco duration drag; the shared helper stops playback and takes the undo
        // snapshot.
        DecoData decoData = durationBase.getDecoData();

        // 스크롤뷰 인터랙션 막기.
        DecoTimeline_support_willChangeDecoTimerange(decoData);
    }

    @Override
    public void DecoTimeline_isChangingDecoStartTime(DecoTimelineController sender,
                                                     DecoDurationBase durationBase)
    {
        // While the start handle moves, the row and edit range follow and the player shows the
        // deco's first frame; the end-handle variant below shows its last frame.
        DecoData decoData = durationBase.getDecoData();

        // 편집 가능 시간 업데이트
        action_support_updateDecoTimeline(decoData);
        action_support_updateEditRangeIfNeeded(decoData);

        // 플레이어 시간 업데이트
        mPlayerController.seekToTime(decoData.getTimeRange().start, null);
    }

    @Override
    public void DecoTimeline_isChangingDecoEndTime(DecoTimelineController sender,
                                                   DecoDurationBase durationBase)
    {
        DecoData decoData = durationBase.getDecoData();

        // 편집 가능 시간 업데이트
        action_support_updateDecoTimeline(decoData);
        action_support_updateEditRangeIfNeeded(decoData);

        // 플레이어 시간 업데이트
        mPlayerController.seekToTime(decoData.getTimeRange().getEnd(), null);
    }

    @Override
    public void DecoTimeline_didChangeDecoDuration(DecoTimelineController sender,
                                                   DecoTimelinePageController pageController,
                                                   DecoLayer2 decoLayer,
                                                   DecoDurationBase durationBase,
                                                   boolean doReloadPlayer)
    {
        // Records the drag as one content action, refreshes the row and reseeks to the current
        // time with an animated scroll.
        DecoData decoData = durationBase.getDecoData();

        // 스크롤뷰 인터랙션 풀기
        DecoTimeline_support_didChangeDecoTimerange(decoData);

        action_support_updateDecoTimeline(decoData);

        // 시간 업데이트
        seekToTimeAndUpdate(mPlayerController.getCurrentTime(), true, null);
    }

    @Override
    public void DecoTimeline_willMoveDecoDuration(DecoTimelineController sender,
                                                  DecoDurationBase durationBase)
    {
        // Start of a whole-deco move: snapshot, then show the deco's first frame.
        DecoData decoData = durationBase.getDecoData();

        // 스크롤뷰 인터랙션 막기.
        DecoTimeline_support_willChangeDecoTimerange(decoData);


        // 플레이어 시간 업데이트
        mPlayerController.seekToTime(decoData.getTimeRange().start, null);
    }

    @Override
    public void DecoTimeline_isMovingDecoDuration(DecoTimelineController sender,
                                                  DecoDurationBase durationBase)
    {
        DecoData decoData = durationBase.getDecoData();

        // 편집 가능 시간 업데이트 (the range is read from the deco's view, so the view moves first)
        action_support_updateDecoTimeline(decoData);
        action_support_updateEditRangeIfNeeded(decoData);

        // 플레이어 시간 업데이트
        mPlayerController.seekToTime(decoData.getTimeRange().start, null);
    }

    @Override
    public void DecoTimeline_didMoveDecoDuration(DecoTimelineController sender,
                                                 DecoDurationBase durationBase)
    {
        // The playhead ends at the deco's new start.
        DecoData decoData = durationBase.getDecoData();

        // 스크롤뷰 인터랙션 풀기.
        DecoTimeline_support_didChangeDecoTimerange(decoData);

        // 시간 업데이트
        seekToTimeAndUpdate(decoData.getTimeRange().start, true, null);
    }

    /**
     * Shared start of a deco drag: stops playback and scrolling, locks the deco menu, hides undo
     * and redo while remembering their visibility, and snapshots the deco and the playhead.
     */
    private void DecoTimeline_support_willChangeDecoTimerange(DecoData decoData)
    {
        // 재생 정지
        cmdStop();

        // 스크롤뷰 정지
        mScrollViewTimeline.setScrollEnable(false);

        // 데코 메뉴, 언두 버튼 비활성화
        if (mDecoMenuController != null) mDecoMenuController.lockInteraction();

        mUndoUIStateBackup = mBtnUndo.getVisibility() == View.VISIBLE;
        showUndoRedoUI(false);

        // 데코 정보 백업
        mDecoEdit_beforeDecoState = decoData.representation();
        mDecoEdit_beforeTimePos = mPlayerController.getCurrentTime().copy();
    }

    /**
     * Records the drag as an Action_DecoUpdateContent from the snapshot to the deco's present
     * representation without doAction, since the drag already changed it; the after time is the
     * playhead at drag end.
     */
    private void DecoTimeline_support_didChangeDecoTimerange(DecoData decoData)
    {
        CMTime currentTime = mPlayerController.getCurrentTime();

        // 액션 푸시
        Action_DecoUpdateContent action = new Action_DecoUpdateContent(decoData.identifier(),
                mDecoEdit_beforeTimePos,
                mDecoEdit_beforeDecoState,
                decoData.representation());
        pushAction(action, false);

        // 시간 복구
        action.setAfterTime(currentTime);

        // 언두 버튼 비춰주기, 데코 메뉴 컨트롤 허용
        if (mDecoMenuController != null) mDecoMenuController.unlockInteraction();

        mScrollViewTimeline.setScrollEnable(true);
        showUndoRedoUI(mUndoUIStateBackup);
    }

    // Deco Menu

    @Override
    public void DecoCmd_finish(DecoMenuController menu) {
        exitDecoEditMode();
    }

    /**
     * Applied through the action, whose delete also closes deco edit mode and the text editor when
     * this deco is open.
     */
    @Override
    public void DecoCmd_deleteDeco(DecoMenuController menu, DecoData decoData) {
        // 재생 정지
        cmdStop();

        // 액션 푸시
        Action_DecoDelete action = new Action_DecoDelete(
                decoData.identifier(),
                mPlayerController.getCurrentTime(),
                decoData.representation());
        pushAction(action, true);
    }

    /**
     * The new deco's ID is chosen here and kept in the action, so redo after undo re-creates the
     * second part under the same ID.
     */
    @Override
    public void DecoCmd_split(DecoMenuController menu, DecoData preSplitDeco) {
        // 재생 정지
        cmdStop();

        // 분할 시킬 아이디
        UUID newDecoID = UUID.randomUUID();

        // 액션 푸시
        Action_DecoSplit action = new Action_DecoSplit(
                preSplitDeco.identifier(),
                newDecoID,
                mPlayerController.getCurrentTime());
        pushAction(action, true);

        // 데코 편집 상태 탈출
        exitDecoEditMode();
    }

    /**
     * As with split, the copy's ID is fixed here so redo restores it under the same ID.
     */
    @Override
    public void DecoCmd_duplicate(DecoMenuController menu, DecoData preDuplicateDeco) {
        // 재생 정지
        cmdStop();

        // 만들 데코 아이디
        UUID newDecoID = UUID.randomUUID();

        // 액션 푸시
        Action_DecoDuplicate action = new Action_DecoDuplicate(
                preDuplicateDeco.identifier(),
                newDecoID,
                mPlayerController.getCurrentTime());
        pushAction(action, true);

        // 데코 편집 상태 탈출
        exitDecoEditMode();
    }

    /**
     * Records the keyframe on or off switch as an undoable action and applies it.
     */
    @Override
    public void DecoCmd_changeActionFrameSwitch(DecoMenuController menu,
                                                DecoData decoData,
                                                boolean actionFrameEnabledBeforeChange,
                                                boolean actionFrameEnabledAfterChange) {
        cmdStop();

        // 액션 푸시
        Action_DecoEnableActionFrames action = new Action_DecoEnableActionFrames(
                decoData.identifier(),
                mPlayerController.getCurrentTime(),
                actionFrameEnabledBeforeChange,
                actionFrameEnabledAfterChange);
        pushAction(action, true);
    }

    /**
     * A null frame on either side makes the action remove the keyframe at its stored time instead
     * of setting one.
     */
    @Override
    public void DecoCmd_setActionFrame(DecoMenuController menu,
                                       DecoData decoData,
                                       CMTime actionFrameTime,
                                       ActionFrame beforeActionFrame,
                                       ActionFrame afterActionFrame) {
        cmdStop();

        // 액션 푸시
        Action_DecoSetActionFrame action = new Action_DecoSetActionFrame(
                decoData.identifier(),
                actionFrameTime,
                beforeActionFrame,
                afterActionFrame);

        pushAction(action, true);
    }

    /**
     * Live refresh while a keyframe is being changed; nothing is recorded until
     * DecoCmd_setActionFrame.
     */
    @Override
    public void DecoCmd_changingActionFrame(DecoMenuController menu, DecoData decoData, CMTime actionFrameTime, ActionFrame actionFrame) {
        action_support_updateDecoTimeline(decoData);
        action_support_updatePlayer();
    }

    /**
     * Both action times are startTime; undo restores the whole representation taken here, and no
     * sound start offset is passed.
     */
    @Override
    public void DecoCmd_setTimeRange(DecoMenuController menu,
                                     DecoData decoData,
                                     CMTime startTime,
                                     CMTimeRange timeRange) {
        cmdStop();

        // 액션 푸시
        Action_DecoSetTimeRange action = new Action_DecoSetTimeRange(
                decoData.identifier(),
                startTime,
                startTime,
                decoData.representation(),
                timeRange,
                null);

        pushAction(action, true);
    }

    @Override
    public void DecoCmd_setAnimationSettings(DecoMenuController menu,
                                             DecoData decoData,
                                             boolean animationTargetIn,
                                             int animationType,
                                             boolean isAnimationTypeTransformation,
                                             boolean animationEnabled) {
        cmdStop();

        // Index 0 holds the in animation, 1 the out animation.
        int animationState_typeIndex = animationTargetIn ? 0 : 1;
        int[] animationState = decoData.getAnimationState();
        int[] newAnimationState = animationState.clone();
        // Enabling ORs the type bits in; disabling XORs them, which clears bits that are set.
        // Example: state 0b0110 with type 0b0010 disabled gives 0b0100; type 0b1000 enabled gives
        // 0b1110.
        newAnimationState[animationState_typeIndex] = animationEnabled
                ? animationType | animationState[animationState_typeIndex]
                : animationType ^ animationState[animationState_typeIndex];


        // 액션 푸시
        Action_DecoSetAnimationSettings action = new Action_DecoSetAnimationSettings(
                decoData.identifier(),
                mPlayerController.getCurrentTime(),
                animationState,
                newAnimationState);

        pushAction(action, true);

        // 애니메이션 적용된 결과를 보기 위한 시간 세팅 및 TimeContraint 설정
        CMTimeRange newTimeRangeForAnimation;
        // Preview: the in animation plays its default length from the deco start, the out
        // animation the same length before the end. Example: deco 2 s to 8 s with 1 s gives 2–3 s
        // or 7–8 s; both action times are the preview start.
        if (animationTargetIn) {
            newTimeRangeForAnimation = CMTimeRange.Make(decoData.getTimeRange().start,
                    decoData.defaultAnimationDuration());
        } else {
            CMTime animationStart = CMTime.Sub(decoData.getTimeRange().getEnd(), decoData.defaultAnimationDuration());
            newTimeRangeForAnimation = CMTimeRange.Make(animationStart, decoData.defaultAnimationDuration());
        }

        action.setBeforeTime(newTimeRangeForAnimation.start);
        action.setAfterTime(newTimeRangeForAnimation.start);
        seekToTimeAndPlay(newTimeRangeForAnimation.start, newTimeRangeForAnimation);
    }

    @Override
    public void DecoCmd_setZOrder(DecoMenuController menu, DecoData decoData, int zOrderCmd) {
        // 재생 정지
        cmdStop();

        // Position in the list of decos of the same type. Command 0 moves to the last index, 1 to
        // index 0, 2 one step up and 3 one step down, clamped. Example: 5 decos at index 2 give 4,
        // 0, 3 and 1.
        List<DecoData> decoList = mProject.decoDataListByType(decoData.type());
        int decoIdx = decoList.indexOf(decoData);
        int newDecoIdx;

        switch (zOrderCmd) {
            case 0:
                newDecoIdx = decoList.size() - 1;
                break;
            case 1:
                newDecoIdx = 0;
                break;
            case 2:
                newDecoIdx = Math.min(decoIdx + 1, decoList.size() - 1);
                break;
            case 3:
                newDecoIdx = Math.max(decoIdx - 1, 0);
                break;
            default:
                newDecoIdx = decoIdx;
        }

        // 엑션 푸시
        Action_DecoSetZOrder action = new Action_DecoSetZOrder(
                decoData.identifier(),
                mPlayerController.getCurrentTime(),
                decoIdx,
                newDecoIdx);

        pushAction(action, true);
    }

    /**
     * Records the vertical flip change as an undoable action and applies it.
     */
    @Override
    public void DecoCmd_yflip(DecoMenuController menu, DecoData data, boolean yInvertStart, boolean yInvertEnd) {
        // 재생 정지
        cmdStop();

        // 액션 푸시
        Action_DecoYFlip action = new Action_DecoYFlip(
                data.identifier(),
                mPlayerController.getCurrentTime(),
                yInvertStart,
                yInvertEnd);

        pushAction(action, true);
    }

    /**
     * Live tint preview while the colour picker moves; nothing is recorded here.
     */
    @Override
    public void DecoCmd_changingTintColor(DecoMenuController menu, DecoData data, ColorInfo newColor) {
        // 데코 업데이트
        action_deco_setTintColor(data.identifier(), newColor);
    }

    /**
     * Records the final tint change from the colour before the picker opened.
     */
    @Override
    public void DecoCmd_changedTintColor(DecoMenuController menu, DecoData data, ColorInfo beforeColor, ColorInfo afterColor) {
        // 재생 정지
        cmdStop();

        // 액션 푸시
        Action_DecoSetTintColor action = new Action_DecoSetTintColor(
                data.identifier(),
                mPlayerController.getCurrentTime(),
                beforeColor,
                afterColor);

        pushAction(action, true);
    }

//endregion


    public class Action_DecoSetTextColor extends Action_DecoBase {
        /**
         * On captions that support a name, mSelector 0 targets the name and 1 the body; labels
         * ignore it.
         */
        private int             mSelector;
        private ColorInfo mBeforeColor;
        private ColorInfo mAfterColor;

        public Action_DecoSetTextColor(UUID decoID, CMTime timeBefore, int selector, ColorInfo before, ColorInfo after)
        {
            super(decoID, timeBefore);
            mSelector     = selector;
            mBeforeColor  = before.copy();
            mAfterColor   = after.copy();
        }

        @Override
        public void doAction() {
            super.doAction();
            action_deco_setTextColor(mDecoID, mSelector, mAfterColor);
        }

        @Override
        public void undoAction()
        {
            super.undoAction();
            action_deco_setTextColor(mDecoID, mSelector, mBeforeColor);
        }

        @Override
        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_text_color);
        }
    }

    public class Action_DecoSetFont extends Action_DecoBase {
        /**
         * mSelector chooses name or body on captions, as in Action_DecoSetTextColor.
         */
        private int mSelector;
        private String mBeforeFont;
        private String mAfterFont;

        public Action_DecoSetFont(UUID decoID, CMTime cursorTime, int selector, String beforeFont, String afterFont)
        {
            super(decoID, cursorTime);
            mSelector = selector;
            mBeforeFont = beforeFont;
            mAfterFont = afterFont;
        }

        public void doAction()
        {
            super.doAction();
            action_deco_setFont(mDecoID, mSelector, mAfterFont);
        }

        public void undoAction()
        {
            super.undoAction();
            action_deco_setFont(mDecoID, mSelector, mBeforeFont);
        }

        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_font);
        }
    }

    public class Action_DecoSetAttrText extends Action_DecoBase {
        /**
         * Redo and undo replace the deco's whole attributed text with a copy and relayout it.
         */
        protected VMAttrText mBeforeAttrText;
        protected VMAttrText mAfterAttrText;

        public Action_DecoSetAttrText(UUID decoID, CMTime timeBefore, VMAttrText before, VMAttrText after) {
            super(decoID, timeBefore);
            mBeforeAttrText = before.copy();
            mAfterAttrText = after.copy();
        }

        @Override
        public void doAction() {
            super.doAction();
            action_deco_setAttrText(mDecoID, mAfterAttrText);
        }

        @Override
        public void undoAction() {
            super.undoAction();
            action_deco_setAttrText(mDecoID, mBeforeAttrText);
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_attr_text);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Wait screen
    /////////////////////////////
    private void setupWaitScreen()
    {
        // The overlay consumes all touches while visible, blocking the editor until the player is
        // ready; the indicator animation repeats.
        mContainerWait.setOnTouchListener((view, motionEvent) -> true);
        mWaitSwfControl = SWFController.build(DecoManagerFacade.getIndicatorMovie(), null)
                .withRepeat(true)
                .withTargetView(mWaitIndicator);
    }
    private void showWaitScreen()
    {
        mContainerWait.setVisibility(View.VISIBLE);
        if(mWaitSwfControl != null) mWaitSwfControl.start();
    }
    private void hideWaitScreen()
    {
        if(mWaitSwfControl != null) mWaitSwfControl.stop();
        mContainerWait.setVisibility(View.GONE);
    }
    private void releaseWaitScreen()
    {
        if(mWaitSwfControl != null)
        {
            mWaitSwfControl.destroy();
            mWaitSwfControl = null;
        }
    }

    /**
     * Central history entry. With doAction true the change is applied here; with false the caller
     * has already changed the model (drags, add screens, menu trims) and it is only recorded. The
     * undo buttons refresh after each push.
     */
    private void pushAction(ActionBase action, boolean doAction)
    {
        if(doAction)
            action.doAction();
        mActionManager.addAction(action);

        updateUndoUI();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Action Actual Handler
    ///////////////////////////
    private void action_clip_add(List<VisualClip> clips, int clipIndex,
                                 Project.DecoState afterDecoState, VisualClipTransition clipTransition)
    {
        // Inserts the clips between beginUpdate and commitUpdate, optionally restores the
        // transition on the clip before the insert point, restores decos from a backup when given,
        // then rebuilds the timeline rows, player and menus.
        mProject.beginUpdate();
        mProject.addClipListRaw(clips, clipIndex);

        // Needs a clip before the insert point, so nothing happens at index 0.
        if(clipTransition != null && clipIndex > 0)
        {
            VisualClip prevVisualClip = mProject.getVisualClipAtIndex(clipIndex - 1);
            mProject.setTransitionRaw(prevVisualClip, clipTransition.mType, clipTransition.mDuration);
        }
        mProject.commitUpdate();

        if(afterDecoState != null)
            action_support_restoreDecoStat(afterDecoState);
        mClipTimelineController.addClipViewFromVisualClipList(clips, clipIndex, true);

        action_support_reloadPlayer();
        action_support_updateDecoTimeline(null);
        action_support_updateClipMenu();
        checkAndUpdateEmptyAddUI();
    }

    private void action_clip_delete(List<VisualClip> clips, Project.DecoState afterDecoState)
    {
        // Deselects before the views are removed, so no removed view stays selected; the empty
        // panel appears if no clips remain.
        mProject.removeClipList(clips);

        // setup deco
        if(afterDecoState != null)
            action_support_restoreDecoStat(afterDecoState);
        // remove clip
        mClipTimelineController.setSelectedClipView(null);
        mClipTimelineController.removeClipViewFromVisualClipList(clips, false);

        action_support_reloadPlayer();
        action_support_updateDecoTimeline(null);
        action_support_updateClipMenu();
        checkAndUpdateEmptyAddUI();
    }

    private void action_clip_setTransform(UUID clipID, VisualClip.Transform newTransform)
    {
        // Each clip setter looks the clip up by ID and returns silently when it no longer exists.
        VisualClip visualClip = mProject.findVisualClipById(clipID);
        if(visualClip == null) return;

        visualClip.setTransform(newTransform);
        action_support_updatePlayer();
    }

    private void action_clip_setBackgroundOption(UUID clipID, BGInfo background)
    {
        VisualClip visualClip = mProject.findVisualClipById(clipID);
        if(visualClip == null) return;

        visualClip.mBgInfo = background.copy();
        action_support_updateClipTimeline(visualClip);
        action_support_updatePlayer();
    }

    private void action_clip_setAudioSettings(UUID clipID, VisualClip.AudioSettings audioSetting)
    {
        VisualClip visualClip = mProject.findVisualClipById(clipID);
        if(visualClip == null) return;

        visualClip.mAudioSettings = audioSetting.copy();
        action_support_updateClipTimeline(visualClip);
        action_support_updateClipMenu();
    }

    private void action_clip_setFilterSettings(UUID clipID, String filterEffect, float strength)
    {
        VisualClip visualClip = mProject.findVisualClipById(clipID);
        if(visualClip == null) return;

        visualClip.mFilterName     = filterEffect;
        visualClip.mFilterStrength = strength;
        action_support_updatePlayer();
        action_support_updateClipMenu();
    }

    private void action_clip_setAdjustmentSettings(UUID clipID, FrameAdjust newAdjust)
    {
        VisualClip visualClip = mProject.findVisualClipById(clipID);
        if(visualClip == null) return;

        visualClip.mAdjust = (FrameAdjust) newAdjust.copy();
        action_support_updatePlayer();
        action_support_updateClipMenu();
    }

    private void action_deco_add(UUID decoID, NSDictionary decoInfo)
    {
        // Does nothing when a deco with this ID already exists, so a redo cannot add it twice.
        // Otherwise the deco is rebuilt from its dictionary and given the stored ID.
        DecoData decoData = mProject.findDecoByID(decoID);
        if(decoData != null) return;

        decoData = DecoHelper.INSTANCE.createDecoDataFromAsset(decoInfo);
        if(decoData != null)
        {
            decoData.setIdentifier(decoID);
            addDecoToProject(decoData, null);
            action_support_updatePlayer();
        }
    }

    private void action_deco_delete(UUID decoID)
    {
        // When the removed deco is the one being edited, the text editor and deco edit mode close
        // as well.
        DecoData decoData = mProject.findDecoByID(decoID);
        if(decoData == null) return;

        deleteDecoData(decoData);
        if(isEditingDeco(decoData))
        {
            if(mTextEditController2 != null)
                hideTextEditViewController();
            exitDecoEditMode();
        }
        action_support_updatePlayer();
    }

    private void action_deco_enableActionFrames(UUID decoID, boolean enable)
    {
        // Switches keyframe mode, updates the open deco menu when it shows this deco, then
        // refreshes menu, row and player.
        DecoData decoData = mProject.findDecoByID(decoID);
        if(decoData == null) return;

        // 1. Enable/disable action frame
        decoData.setMultiActionFrame(enable);
        // 2. Update deco menu if needed
        if(isEditingDeco(decoData))
            mDecoMenuController.action_applyActionFrameEnabled();
        // 3. Update UI
        action_support_updateDecoUI(decoData);
    }

    private void action_deco_setActionFrame(UUID decoID, CMTime timeOffset, ActionFrame frame)
    {
        // A copy of the frame is stored; a null frame removes the keyframe at timeOffset.
        DecoData decoData = mProject.findDecoByID(decoID);
        if(decoData == null) return;

        if(frame != null)
            decoData.setActionFrame(frame.copy());
        else
            decoData.removeActionFrameAtTime(timeOffset);
        action_support_updateDecoUI(decoData);
    }

    /**
     * Live text colour preview while typing or picking; nothing is recorded here.
     */
    @Override
    public void DecoCmd_changingTextColor(DecoMenuController sender, DecoData deco, int selector, ColorInfo partialTypingColor) {
        action_deco_setTextColor(deco.identifier(), selector, partialTypingColor);
    }

    @Override
    public void DecoCmd_changedTextColor(DecoMenuController sender, DecoData deco, int selector, ColorInfo oldColor, ColorInfo newColor) {
        cmdStop();
        Action_DecoSetTextColor action = new Action_DecoSetTextColor(
                deco.identifier(), mPlayerController.getCurrentTime(), selector, oldColor, newColor);
        pushAction(action, true);
    }

    @Override
    public void DecoCmd_changedFont(DecoMenuController sender, DecoData deco, int selector, String oldFont, String newFont) {
        cmdStop();
        Action_DecoSetFont action = new Action_DecoSetFont(
                deco.identifier(), mPlayerController.getCurrentTime(), selector, oldFont, newFont);
        pushAction(action, true);
    }

    @Override
    public void DecoCmd_setTemplate(DecoMenuController sender, DecoData deco, NSDictionary newDecoInfo) {
        cmdStop();

        // Builds the new content from a copy reloaded with the new template, carrying over
        // keyframe mode, both animation types and the time range, so switching template keeps
        // timing and motion; then plays the deco's range.
        TemplateActorData newDeco = (TemplateActorData) deco.copy();
        newDeco.reloadRepresentation(newDecoInfo);
        newDeco.setMultiActionFrame(deco.getMultiActionFrame());
        newDeco.setStartAnimationType(deco.getStartAnimationType());
        newDeco.setEndAnimationType(deco.getEndAnimationType());
        newDeco.setTimeRange(deco.getTimeRange().copy());

        NSDictionary oldDecoInfo = deco.representation();
        NSDictionary newDecoInfoML = newDeco.representation();
        Action_DecoUpdateContent action = new Action_DecoUpdateContent(
                deco.identifier(), mPlayerController.getCurrentTime(), oldDecoInfo, newDecoInfoML);
        pushAction(action, true);
        seekToTimeAndPlay(deco.getTimeRange().start, deco.getTimeRange());
    }

    @Override
    public void DecoCmd_setFilterSettings(DecoMenuController sender, DecoData deco, String key, String value) {
        cmdStop();

        // The old filter name and display name are the undo values; key and value become the new
        // name and display name.
        FxFilterData fxFilterDeco = (FxFilterData) deco;
        String oldFilterName = fxFilterDeco.getFilterName();
        String oldFilterDisplayName = fxFilterDeco.getDisplayName();

        Action_DecoSetFilterSettings action = new Action_DecoSetFilterSettings(deco.identifier(),
                                                                               mPlayerController.getCurrentTime(), oldFilterName, oldFilterDisplayName, key, value);
        pushAction(action, true);
    }

    @Override
    public void DecoCmd_setAttrText(DecoMenuController sender, DecoData deco, VMAttrText before, VMAttrText after) {
        cmdStop();
        Action_DecoSetAttrText action = new Action_DecoSetAttrText(
                deco.identifier(), mPlayerController.getCurrentTime(), before, after);
        pushAction(action, true);
    }

    @Override
    public void DecoCmd_setMosaicRadius(DecoMenuController sender, DecoData deco, float radius) {
        // The radius before the change is read inside the action's doAction.
        cmdStop();

        Action_DecoSetMosaicRadius action = new Action_DecoSetMosaicRadius(deco.identifier(),
                                                                           mPlayerController.getCurrentTime(), radius);
        pushAction(action, true);
    }

    @Override
    public void DecoCmd_setMosaicSettings(DecoMenuController sender, DecoData deco, int oldSettings, int type) {
        cmdStop();

        Action_DecoSetMosaicSettings action = new Action_DecoSetMosaicSettings(deco.identifier(),
                                                                               mPlayerController.getCurrentTime(), oldSettings, type);
        pushAction(action, true);
    }

    @Override
    public void DecoCmd_usePaidFeature(DecoMenuController sender, DecoData deco) {
        showPaidFeatureDialog();
    }

    /**
     * Opens the text editor for the deco the menu shows.
     */
    @Override
    public void DecoCmd_showTextEditor(DecoMenuController sender, DecoData deco) {
        showTextEditViewController(deco);
    }

    /**
     * Refreshes menu, row and player for the deco and keeps the edit range on it.
     */
    @Override
    public void DecoCmd_updateDeco(DecoMenuController sender, DecoData deco){
        action_support_updateDecoUI(deco);
        action_support_updateEditRangeIfNeeded(deco);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Overlay deco player listener
    ///////////////////////////
    @Override
    public void OverlayDecoPlayer_onBeginEditSession()
    {
        // Undo and redo are hidden while an edit on the video is in progress and shown again when
        // it finishes.
        showUndoRedoUI(false);
    }

    @Override
    public void OverlayDecoPlayer_onFinishEditSession()
    {
        showUndoRedoUI(true);
    }

    /**
     * A touch on a deco on the video enters deco edit mode only from EDIT_STATE_NONE; the return
     * value reports whether that happened.
     */
    @Override
    public boolean OverlayDecoPlayer_willEditOverlayDeco(OverlayDecoPlayer player, OverlayDeco overlayDeco, MotionEvent event) {
        // editing state check
        if(!isUIState(EDIT_STATE.EDIT_STATE_NONE))
            return false;
        // enter deco edit mode
        DecoData decoData = overlayDeco.getDecoData();
        enterDecoEditMode(mDecoTimelineController.getDecoLayerByType(decoData.type()), decoData);
        return true;
    }

    /**
     * Mosaic decos also refresh the player for this deco while their keyframe changes.
     */
    @Override
    public void OverlayDecoPlayer_isChangingActionFrame(OverlayDecoPlayer player, final DecoData decoData) {
        action_support_updateDecoTimeline(decoData);
        if(decoData.isType("fx_mosaic"))
        {
            mPlayerController.updatePlayerForDeco(decoData);
        }
    }

    @Override
    public void OverlayDecoPlayer_didChangeActionFrames(OverlayDecoPlayer player, DecoData decoData, final NSDictionary beforeSnapshot) {
        // Recorded only in deco edit mode, from the snapshot the player took before the change,
        // without doAction.
        if(!isUIState(EDIT_STATE.EDIT_STATE_DECO))
        {
            return;
        }
        pushAction(new Action_DecoUpdateContent(decoData.identifier(), mPlayerController.getCurrentTime(),
                                       beforeSnapshot, decoData.representation()), false);

        action_support_invalidateDecoIfNeeded(decoData);
        action_support_updateDecoUI(decoData);
    }

    /**
     * In the label, caption or text add modes a double tap finishes the add screen; otherwise a
     * double tap on a text, label or caption deco opens deco edit mode and the text editor.
     */
    @Override
    public void OverlayDecoPlayer_onDoubleTapOverlayDeco(OverlayDecoPlayer player, OverlayDeco overlayDeco) {
        if (isUIState(EDIT_STATE.EDIT_STATE_ADD_LABEL)) {
            EditorNotiHelper.disableInteraction("OverlayDecoPlayer_onDoubleTapOverlayDeco");
            if(mStickerAddController != null)
                mStickerAddController.doneWithDoubleTap();
        }
        else if (isUIState(EDIT_STATE.EDIT_STATE_ADD_CAPTION)) {
            EditorNotiHelper.disableInteraction("OverlayDecoPlayer_onDoubleTapOverlayDeco");
            if(mCaptionAddController != null)
                mCaptionAddController.doneWithDoubleTap();
        }
        else if (isUIState(EDIT_STATE.EDIT_STATE_ADD_TEXT)) {
            EditorNotiHelper.disableInteraction("OverlayDecoPlayer_onDoubleTapOverlayDeco");
            if(mTextAddController != null)
                mTextAddController.doneWithDoubleTap();
        }
        else {
            // check support type
            DecoData decoData = overlayDeco.getDecoData();
            switch (decoData.type()) {
                case "text":
                case "caption":
                case "label": {
                    // enter edit mode
                    EditorNotiHelper.disableInteraction("OverlayDecoPlayer_onDoubleTapOverlayDeco");
                    enterDecoEditMode(mDecoTimelineController.getDecoLayerByType(decoData.type()), decoData);

                    showTextEditViewController(overlayDeco.getDecoData());
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void OverlayDecoPlayer_onDeleteOverlayDeco(OverlayDecoPlayer player, DecoData decoData) {
        // In deco edit mode the delete is an undoable action; in other modes the deco is removed
        // without history and the add screen's current selection is cleared.
        if(isUIState(EDIT_STATE.EDIT_STATE_DECO)) // delete deco in edit mode
        {
            Action_DecoDelete action = new Action_DecoDelete(
                    decoData.identifier(), mPlayerController.getCurrentTime(), decoData.representation());
            pushAction(action, true);
        }
        else
        {
            // just delete deco
            deleteDecoData(decoData);
            // reset deco action state
            switch (mUIState) {
                case EDIT_STATE_ADD_STICKER:
                case EDIT_STATE_ADD_LABEL:
                    if(mStickerAddController != null)
                        mStickerAddController.cancelCurrentSelection();
                    break;
                case EDIT_STATE_ADD_TEXT:
                    if(mTextAddController != null)
                        mTextAddController.cancelCurrentSelection();
                    break;
                case EDIT_STATE_ADD_CAPTION:
                    if(mCaptionAddController != null)
                        mCaptionAddController.cancelCurrentSelection();
                    break;
            }
        }
    }

    /**
     * Opens clip edit mode for the clip at the playhead when no clip menu is open.
     */
    @Override
    public void OverlayDecoPlayer_onTapScreen(OverlayDecoPlayer player) {
        // The tap is ignored when lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION) returns false.
        if(!lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) return;
        cmdStop();
        // check visual clip
        CMTime currentTime = mPlayerController.getCurrentTime();
        VisualClip visualClip = mProject.findClipAtClipTime(currentTime);
        ClipView clipView = mClipTimelineController.findClipViewByVisualClip(visualClip);
        if(clipView == null) return;
        if(mClipMenuController == null)
            enterClipEditMode(clipView);
    }



    // Deco actions

    private void action_deco_setTimeRange(UUID uuid, CMTimeRange timeRange, CMTime startCutTime)
    {
        // For sound decos a non-null start cut also moves the playback offset inside the sound.
        DecoData decoData = mProject.findDecoByID(uuid);
        if (decoData == null) return;

        decoData.setTimeRange(timeRange.copy());
        if (decoData instanceof SoundData && startCutTime != null) ((SoundData)decoData).setSoundStartOffsetTime(startCutTime.copy());
        action_support_updateDecoUI(decoData);
        action_support_updateEditRangeIfNeeded(decoData);
    }

    private void action_deco_setAnimationSettings(UUID uuid, int[] animSettings)
    {
        // animSettings[0] is the start animation type and [1] the end type.
        DecoData decoData = mProject.findDecoByID(uuid);
        if (decoData == null) return;

        decoData.setStartAnimationType(animSettings[0]);
        decoData.setEndAnimationType(animSettings[1]);
        action_support_updateDecoUI(decoData);
    }

    private void action_deco_setZOrder(UUID uuid, int newZOrder, boolean zoomIn)
    {
        // Moves the deco in both the project and the overlay player, then plays a 200 ms pop on
        // its view.
        DecoData decodata = mProject.findDecoByID(uuid);
        if (decodata == null) return;

        mProject.moveDeco(decodata, newZOrder);
        mPlayerController.getOverlayDecoPlayer().moveDeco(decodata, newZOrder);

        final OverlayDeco deco = mPlayerController.findOverlayDeco(decodata);
        // Grows by 0.1 when moving to a higher index, shrinks otherwise, then animates back.
        // Example: view scale 1.0 moving up goes 1.1 then 1.0.
        float zoomValue = 0.1f;
        if (!zoomIn) zoomValue = -zoomValue;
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
        // Sets the vertical flip, then refreshes menu, row and player.
        OverlayDecoData decoData = (OverlayDecoData)mProject.findDecoByID(uuid);
        if (decoData == null) return;

        decoData.setYFlip(yflip);
        action_support_updateDecoUI(decoData);
    }

    private void action_deco_setTintColor(UUID uuid, ColorInfo colorInfo)
    {
        // Labels take the colour as tint and as text colour, stickers and templates only as tint;
        // other types are not changed but still redrawn.
        OverlayDecoData decoData = (OverlayDecoData)mProject.findDecoByID(uuid);
        if (decoData == null) return;

        switch (decoData.type())
        {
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
        // Captions with a name: index 0 sets the name colour and 1 the body colour, other indexes
        // nothing; captions without a name always set the body.
        OverlayDecoData decoData = (OverlayDecoData)mProject.findDecoByID(uuid);
        if (decoData == null) return;

        switch (decoData.type())
        {
            case "label":
                ((LabelActorData)decoData).setTextColor(colorInfo);
                break;
            case "caption":
                CaptionDecoData2 caption2Data = (CaptionDecoData2)decoData;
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
        // Labels set the font on the on-screen actor, text decos on the attributed text with a
        // null range and a relayout, captions by index as for colour.
        OverlayDecoData decoData = (OverlayDecoData)mProject.findDecoByID(uuid);
        if (decoData == null) return;

        OverlayDeco deco = mPlayerController.findOverlayDeco(decoData);

        switch (decoData.type())
        {
            case "label":
                ((LabelActor)deco).setFontName(fontName);
                break;
            case "text":
                ((TextDecoData)decoData).mAttrText.setFontNameAt(null, fontName);
                ((TextDeco)deco).setDrawMode(TextDeco.DRAW_MODE_RELAYOUT);
                break;
            case "caption":
                CaptionDecoData2 caption2Data = (CaptionDecoData2)decoData;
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
        // Names known to AssetFilterManager take their support type from the asset info; any other
        // name is marked "Free".
        FxFilterData filterData = (FxFilterData)mProject.findDecoByID(uuid);
        if (filterData == null) return;

        filterData.setFilterName(filterName);
        filterData.setDisplayName(displayName);

        if (AssetFilterManager.shared().checkFilterName(filterName))
        {
            filterData.setSupportType(AssetCommonAccess.getSupportType(AssetFilterManager.shared().assetInfoForName(filterName)));
        } else
            filterData.setSupportType("Free");

        action_support_updateDecoUI(filterData);
    }

    private void action_deco_setAttrText(UUID uuid, VMAttrText attrText)
    {
        // Replaces the attributed text with a copy and relayouts the on-screen deco.
        TextDecoData textData = (TextDecoData)mProject.findDecoByID(uuid);
        if (textData == null) return;

        TextDeco textDeco = (TextDeco)mPlayerController.findOverlayDeco(textData);

        textData.mAttrText = attrText.copy();
        textDeco.setDrawMode(TextDeco.DRAW_MODE_RELAYOUT);
        action_support_invalidateDecoIfNeeded(textData);
    }

    private void action_deco_updateContent(UUID uuid, NSDictionary representation)
    {
        // Reloads the whole deco from a dictionary, then redraws it and refreshes menu, row,
        // player and edit range.
        DecoData deco = mProject.findDecoByID(uuid);
        if (deco == null) return;

        deco.reloadRepresentation(representation);

        action_support_invalidateDecoIfNeeded(deco);
        action_support_updateDecoUI(deco);
        action_support_updateEditRangeIfNeeded(deco);
    }

    private boolean isEditingDeco(DecoData decoData)
    {
        // Identity comparison with the deco the open menu holds.
        return (mDecoMenuController != null && mDecoMenuController.getDecoData() == decoData);
    }

    // Action Support

    private void action_support_restoreDecoStat(Project.DecoState decoState)
    {
        // decoState_restore returns the representations to re-create; each is rebuilt and added
        // under the ID in its "Identifier" entry, so actions holding that ID find it again.
        if (decoState == null) return;

        for (NSDictionary representation : mProject.decoState_restore(decoState))
        {
            UUID uuid = UUID.fromString(representation.get("Identifier").toString());

            DecoData decoData = DecoHelper.INSTANCE.createDecoDataFromAsset(representation);
            decoData.setIdentifier(uuid);

            addDecoToProject(decoData, null);
        }
    }

    private void action_support_updateDecoUI(DecoData decoData)
    {
        // Refreshes the deco menu only when it shows this deco; row and player refresh when they
        // exist.
        if (isEditingDeco(decoData)) mDecoMenuController.update();
        if (mDecoTimelineController != null) mDecoTimelineController.updateDeco(decoData);
        if (mPlayerController != null) mPlayerController.updatePlayerForDeco(decoData);
    }

    private void action_support_invalidateDecoIfNeeded(DecoData decoData)
    {
        // Only decos shown on the player are redrawn.
        OverlayDeco deco = mPlayerController.findOverlayDeco(decoData);
        if (deco != null)
        {
            deco.invalidate();
            deco.update();
        }
    }

    private void action_support_updateEditRangeIfNeeded(DecoData decoData)
    {
        // Keeps the clip timeline highlight and the scroll limit on the edited deco after its
        // range changes.
        if (!isEditingDeco(decoData)) return;

        DecoDurationBase duration = mDecoTimelineController.getEditDecoLayer().decoDuration(decoData);
        if (duration != null)
        {
            mClipTimelineController.setHighlightRange(duration.getTimeRange());
            mScrollViewTimeline.setScrollRange(duration.getPixelRange().copy());
        }
    }

    private void action_support_updateClipTimeline(VisualClip invalidClip)
    {
        // A clip refreshes only its row; null refreshes the whole clip timeline.
        if (mClipTimelineController != null)
        {
            if (invalidClip != null) mClipTimelineController.updateClip(invalidClip);
            else mClipTimelineController.update();
        }
    }

    private void action_support_updateDecoTimeline(DecoData invalidDeco)
    {
        // A deco refreshes only its row; null refreshes the whole deco timeline.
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
        // reloadAll follows structural changes such as clip lists, speeds, ranges and transitions,
        // while update below follows visual setting changes.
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
        // Handles commands the base class did not. Most cases advance the script, call the handler
        // a tap would, and schedule the next step after the delay in the command's last argument;
        // waitForMenu and waitUntilReady decide themselves when to advance.
        boolean handled = super.taHandleCommands(cmd, unit);
        if (handled) return true;

        switch (cmd.name())
        {
            case "enter":
            {
                handled = true;
                TAScriptEngine.INSTANCE.next();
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
                // Example: 40 percent of a 25 s project gives 10 s.
                int percent = cmd.argInt(1);
                float duration = mProject.getDuration().getSeconds();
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
                // play and stop press the toggle only when the player state differs.
                if (!mPlayerController.mIsPlaying) onBtnPlay();
                unit.flow_scheduleNext(cmd.argInt(1));
                break;
            }
            case "stop":
            {
                TAScriptEngine.INSTANCE.next();
                handled = true;
                if (mPlayerController.mIsPlaying) onBtnPlay();
                unit.flow_scheduleNext(cmd.argInt(1));
                break;
            }
            case "waitForMenu":
            {
                handled = true;
                handled = ta_waitForMenu(cmd, unit);
                break;
            }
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
        // Maps a target name to an add mode or screen and starts the test run on it; unknown or
        // missing names print an error and return false.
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
                    getTopController().taConfigure(defaultTAListener(unit));
                    getTopController().taStart();
                    break;
                case "projectSettings": enterProjectSettings(unit); break;
                case "export": enterExport(unit); break;
                default:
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
        // Selects a bottom menu page by name through the same handler as a tap.
        String target = command.argString(1);
        if (target != null)
        {
            switch (target)
            {
                case "filter": onBtnBottomMenu(mBtnBottomFilter); break;
                case "text": onBtnBottomMenu(mBtnBottomText); break;
                case "sticker": onBtnBottomMenu(mBtnBottomSticker); break;
                case "pip": onBtnBottomMenu(mBtnBottomPIP); break;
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

    /**
     * Uses the controller that enterTextAddMode just created; both finish callbacks schedule the
     * next step 2 s later.
     */
    private void enterTextAdd(VLTAUnit taUnit)
    {
        enterTextAddMode(EDIT_STATE.EDIT_STATE_ADD_TEXT, mDecoTimelineController.getDecoLayerByType("text"));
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


    /*
     * Controller of the video editor screen: automated test hooks that open and configure menus and
     * add-modes, and the undoable actions that change a deco (overlay item) such as its text, color,
     * font, mosaic or flip state.
     */

    private void enterCaptionAdd(VLTAUnit taUnit){
        // Caption variant: both finish callbacks schedule the next step 2 s later.
        enterCaptionAddMode(EDIT_STATE.EDIT_STATE_ADD_CAPTION, mDecoTimelineController.getDecoLayerByType("caption"));
        mCaptionAddController.taConfigure(new TAControllerBase.TAListener() {
            @Override
            public void willStart(TAControllerBase controller) {

            }

            @Override
            public void didStop(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2 * 1000);

            }

            @Override
            public void didComplete(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2 * 1000);

            }
        });
        mCaptionAddController.taStart();
    }

    /**
     * Sticker variant using the controller enterActorAddMode created.
     */
    private void enterStickerAdd(VLTAUnit taUnit){
        enterActorAddMode(EDIT_STATE.EDIT_STATE_ADD_STICKER, "sticker", mDecoTimelineController.getDecoLayerByType("sticker"));
        mStickerAddController.taConfigure(new TAControllerBase.TAListener() {
            @Override
            public void willStart(TAControllerBase controller) {

            }

            @Override
            public void didStop(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2 * 1000);
            }

            @Override
            public void didComplete(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2 * 1000);

            }
        });
        mStickerAddController.taStart();
    }

    /**
     * Label variant using the same sticker add controller.
     */
    private void enterLabelAdd(VLTAUnit taUnit){
        enterActorAddMode(EDIT_STATE.EDIT_STATE_ADD_LABEL, "label", mDecoTimelineController.getDecoLayerByType("label"));
        mStickerAddController.taConfigure(new TAControllerBase.TAListener() {
            @Override
            public void willStart(TAControllerBase controller) {

            }

            @Override
            public void didStop(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2 * 1000);
            }

            @Override
            public void didComplete(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2 * 1000);

            }
        });
        mStickerAddController.taStart();
    }

    private void enterSoundBGMAdd(VLTAUnit taUnit){
        enterBGMAddMode(mDecoTimelineController.getDecoLayerByType("sound_bgm"));

        // The sound controller is read from the add router's backstack, where enterBGMAddMode set
        // it as root.
        TAControllerBase controller = (TAControllerBase)mDecoAddRouter.getBackstack().get(0).controller();

        controller.taConfigure(new TAControllerBase.TAListener() {
            @Override
            public void willStart(TAControllerBase controller) {

            }

            @Override
            public void didStop(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2 * 1000);
            }

            @Override
            public void didComplete(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2 * 1000);

            }
        });
        controller.taStart();
    }

    private void enterSoundFxAdd(VLTAUnit taUnit){
        enterSoundFXAddMode(mDecoTimelineController.getDecoLayerByType("sound_fx"));

        // Same lookup as enterSoundBGMAdd for the sound effect picker.
        TAControllerBase controller = (TAControllerBase)mDecoAddRouter.getBackstack().get(0).controller();

        controller.taConfigure(new TAControllerBase.TAListener() {
            @Override
            public void willStart(TAControllerBase controller) {

            }

            @Override
            public void didStop(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2 * 1000);
            }

            @Override
            public void didComplete(TAControllerBase controller) {
                taUnit.flow_scheduleNext(2 * 1000);

            }
        });
        controller.taStart();
    }

    private void enterExport(VLTAUnit taUnit) {
        // Starts the test run on whichever controller is on top after the export button handler.
        onBtnExport();
        getTopController().taConfigure(defaultTAListener(taUnit));
        getTopController().taStart();
    }

    private void enterProjectSettings(VLTAUnit taUnit)
    {
        // Starts the test run on the settings screen that onBtnSettings pushed.
        onBtnSettings();
        getTopController().taConfigure(defaultTAListener(taUnit));
        getTopController().taStart();
    }

    // Starts the test run of the named menu if it is open, otherwise checks again after the given delay.
    private boolean ta_waitForMenu(TACommand cmd, VLTAUnit taUnit) {

        String targetMenu = cmd.argString(1);
        int timeOut = cmd.argInt(2);

        TAControllerBase targetController = null;
        switch (targetMenu) {
            case "decoMenu":
                targetController = mDecoMenuController;
                break;
            case "clipMenu":
                targetController = mClipMenuController;
                break;
            case "transitionMenu":
                targetController = mTransitionMenuController;
                break;
            // An unknown menu name advances the script with an error and schedules the next step
            // after 1 s.
            default:
                taPrintCmd(cmd, "ERROR: unknown target");
                TAScriptEngine.INSTANCE.next();
                taUnit.flow_scheduleNext(1 * 1000);
                return false;
        }
        if (targetController != null) {
            TAScriptEngine.INSTANCE.next();
            targetController.taConfigure(defaultTAListener(taUnit));
            targetController.taStart();
        } else {
            taUnit.flow_scheduleNext(timeOut);
        }
        return true;
    }

    @Override
    protected int layoutResID() {
        // Layout inflated for this controller.
        return R.layout.controller_great_video_editor;
    }

    @Override
    protected boolean taEnabled() {
        return true;
    }

    @Override
    protected String taTestName() {
        return "GreatVideoMain";
    }

    /**
     * Redo sets the after flip state and undo the before state.
     */
    public class Action_DecoYFlip extends Action_DecoBase {
        protected boolean mBeforeState;
        protected boolean mAfterState;

        public Action_DecoYFlip(UUID decoID, CMTime cursorTime, boolean beforeState, boolean afterState)
        {
            super(decoID, cursorTime);
            mBeforeState = beforeState;
            mAfterState = afterState;
        }

        public void doAction()
        {
            super.doAction();
            action_deco_yflip(mDecoID, mAfterState);
        }

        public void undoAction()
        {
            super.undoAction();
            action_deco_yflip(mDecoID, mBeforeState);
        }

        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_yflip);
        }
    }

    /**
     * Redo and undo set both the filter name and display name, then recompute the support type.
     */
    public class Action_DecoSetFilterSettings extends Action_DecoBase {
        private String mBeforeFilter;
        private String mBeforeDisplayName;
        private String mAfterFilter;
        private String mAfterDisplayName;

        public Action_DecoSetFilterSettings(UUID decoID, CMTime cursorTime, String beforeFilter, String beforeDisplayName, String afterFilter, String afterDisplayName)
        {
            super(decoID, cursorTime);
            mBeforeFilter = beforeFilter;
            mBeforeDisplayName = beforeDisplayName;
            mAfterFilter = afterFilter;
            mAfterDisplayName = afterDisplayName;
        }

        public void doAction()
        {
            super.doAction();
            action_deco_setFilterSettings(mDecoID, mAfterFilter, mAfterDisplayName);
        }

        public void undoAction()
        {
            super.undoAction();
            action_deco_setFilterSettings(mDecoID, mBeforeFilter, mBeforeDisplayName);
        }

        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_filter_change);
        }
    }

    /**
     * Redo and undo apply the stored colours through action_deco_setTintColor.
     */
    public class Action_DecoSetTintColor extends Action_DecoBase {
        private ColorInfo mBeforeColor;
        private ColorInfo mAfterColor;

        public Action_DecoSetTintColor(UUID decoID, CMTime cursorTime, ColorInfo beforeColor, ColorInfo afterColor)
        {
            super(decoID, cursorTime);
            mBeforeColor = beforeColor.copy();
            mAfterColor = afterColor.copy();
        }

        public void doAction()
        {
            super.doAction();
            action_deco_setTintColor(mDecoID, mAfterColor);
        }

        public void undoAction()
        {
            super.undoAction();
            action_deco_setTintColor(mDecoID, mBeforeColor);
        }

        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_tint_color);
        }
    }

    /**
     * applyText copies only the text fields from a snapshot: label text, caption name and body, or
     * a text deco's attributed text with a relayout; the deco's other properties are left as they
     * are.
     */
    public class Action_DecoSetText extends Action_DecoBase {
        private DecoData mBeforeDecoData;
        private DecoData mAfterDecoData;

        public Action_DecoSetText(UUID decoID, CMTime cursorTime, DecoData beforeDecoData, DecoData afterDecoData)
        {
            super(decoID, cursorTime);
            mBeforeDecoData = beforeDecoData.copy();
            mAfterDecoData = afterDecoData.copy();
        }

        public void doAction()
        {
            super.doAction();
            applyText(mAfterDecoData);
        }

        public void undoAction()
        {
            super.undoAction();
            applyText(mBeforeDecoData);
        }

        private void applyText(DecoData decoSource)
        {
            OverlayDecoData deco = (OverlayDecoData) mProject.findDecoByID(mDecoID);
            if (deco == null)
                return;

            switch(deco.type()) {
                case "label": {
                    LabelActorData labelDeco = (LabelActorData)deco;
                    LabelActorData labelDecoSource = (LabelActorData)decoSource;

                    labelDeco.setText(labelDecoSource.getText());

                    break;
                }

                case "caption": {
                    CaptionDecoData2 captionDeco = (CaptionDecoData2)deco;
                    CaptionDecoData2 captionDecoSource = (CaptionDecoData2)decoSource;

                    captionDeco.setNameText(captionDecoSource.getNameText());
                    captionDeco.setText(captionDecoSource.getText());

                    break;
                }

                case "text": {
                    TextDecoData textDeco = (TextDecoData)deco;
                    TextDecoData textDecoSource = (TextDecoData)decoSource;
                    TextDeco textOverlay = (TextDeco)mPlayerController.findOverlayDeco(deco);

                    textDeco.mAttrText = textDecoSource.mAttrText.copy();
                    textDeco.notifyTextChanged();

                    textOverlay.setDrawMode(TextDeco.DRAW_MODE_RELAYOUT);

                    break;
                }
            }

            if(mDecoTimelineController != null)
            {
                mDecoTimelineController.updateDeco(deco);
            }

            action_support_invalidateDecoIfNeeded(deco);
        }

        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_text);
        }
    }


    /**
     * The before radius is read from the deco on each doAction, so undo restores the value from
     * just before the latest redo.
     */
    public class Action_DecoSetMosaicRadius extends Action_DecoBase {
        protected float mBeforeRadius;
        protected float mAfterRadius;

        public Action_DecoSetMosaicRadius(UUID decoID, CMTime cursorTime, float afterRadius)
        {
            super(decoID, cursorTime);
            mAfterRadius = afterRadius;
        }

        public void doAction()
        {
            super.doAction();
            FxMosaicData deco = (FxMosaicData)getDecoData();
            if (deco == null)
                return;
            mBeforeRadius = deco.getMosaicRadius();
            deco.setMosaicRadius(mAfterRadius);

            action_support_updateDecoUI(deco);
        }

        public void undoAction()
        {
            super.undoAction();
            FxMosaicData deco = (FxMosaicData)getDecoData();
            if (deco == null)
                return;
            deco.setMosaicRadius(mBeforeRadius);

            action_support_updateDecoUI(deco);
        }

        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_mosaic_settings);
        }
    }

    /**
     * Before type and shape are read on each doAction, as in Action_DecoSetMosaicRadius.
     */
    public class Action_DecoSetMosaicSettings extends Action_DecoBase {
        protected int mBeforeType;
        protected int mBeforeShape;
        protected int mAfterType;
        protected int mAfterShape;

        public Action_DecoSetMosaicSettings(UUID decoID, CMTime cursorTime, int afterType, int afterShape)
        {
            super(decoID, cursorTime);

            mAfterType = afterType;
            mAfterShape = afterShape;
        }

        public void doAction()
        {
            super.doAction();

            FxMosaicData deco = (FxMosaicData)getDecoData();
            if(deco == null)
                return;

            mBeforeType = deco.getMosaicType();
            mBeforeShape = deco.getMosaicShape();

            deco.setMosaicType(mAfterType);
            deco.setMosaicShape(mAfterShape);

            action_support_updateDecoUI(deco);
        }

        public void undoAction()
        {
            super.undoAction();

            FxMosaicData deco = (FxMosaicData)getDecoData();
            if(deco == null)
                return;

            deco.setMosaicType(mBeforeType);
            deco.setMosaicShape(mBeforeShape);

            action_support_updateDecoUI(deco);
        }

        public String getDisplayName()
        {
            return getResources().getString(R.string.action_name_deco_mosaic_settings);
        }
    }



    /**
     * Base for clip actions; the clip is looked up by mClipID when the action runs.
     */
    public class Action_ClipBase extends ActionBase {
        public Action_ClipBase(UUID uuid, CMTime time) {
            super(time);
            mClipID = uuid;
        }

        @Override
        public ACTION_TYPE getType() {
            return ACTION_TYPE.ACTION_TYPE_CLIP;
        }

        //  variable
        protected UUID mClipID = null;
    }

    public class Action_ClipApplyAllBgOption extends Action_ClipBase {
        public Action_ClipApplyAllBgOption(UUID uuid, CMTime time, BGInfo afterBg) {
            super(uuid, time);
            mAfterBg = afterBg.copy();
        }

        public void doAction() {
            super.doAction();

            // Rebuilt on each doAction, keyed by clip ID, holding each non-blank clip's background
            // before the change.
            mBeforeBgInfo = new HashMap<>();

            for (VisualClip clip : mProject.getVisualClipList()) {
                // Blank clips are skipped both when applying and, since they are never stored,
                // when restoring.
                if(clip.isBlank())
                    continue;

                mBeforeBgInfo.put(clip.mIdentifier, clip.mBgInfo.copy());
                clip.mBgInfo = mAfterBg.copy();
            }

            updateUI();
        }

        public void undoAction() {
            super.undoAction();
            for (Map.Entry<UUID, BGInfo> info : mBeforeBgInfo.entrySet()) {
                VisualClip clip = mProject.findVisualClipById(info.getKey());
                clip.mBgInfo = info.getValue().copy();
            }

            updateUI();
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_background_change);
        }

        private void  updateUI() {
            action_support_updatePlayer();
            action_support_updateClipTimeline(null);
            action_support_updateClipMenu();
        }

        //  variable
        private Map<UUID, BGInfo> mBeforeBgInfo = null;
        private BGInfo		mAfterBg = null;
    };

    /**
     * Redo and undo set both the filter name and strength, then refresh the player and clip menu.
     */
    public class Action_ClipChangeFilterSettings extends Action_ClipBase {
        public Action_ClipChangeFilterSettings(UUID uuid, CMTime time,
                                               float beforeRatio, String beforeName, float afterRatio, String afterName) {
            super(uuid, time);
            mBeforeRatio = beforeRatio;
            mBeforeName = beforeName;
            mAfterRatio = afterRatio;
            mAfterName = afterName;
        }

        public void doAction() {
            super.doAction();

            action_clip_setFilterSettings(mClipID, mAfterName, mAfterRatio);
        }

        public void undoAction() {
            super.undoAction();

            action_clip_setFilterSettings(mClipID, mBeforeName, mBeforeRatio);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_filter_change);
        }

        //  variable
        private float mBeforeRatio;
        private String mBeforeName;
        private float mAfterRatio;
        private String mAfterName;
    }

    /**
     * Base for transition actions; mClipID is the clip whose end transition is changed.
     */
    public class Action_TransitionBase extends ActionBase {
        public Action_TransitionBase(UUID uuid, CMTime time) {
            super(time);
            mClipID = uuid;
        }

        @Override
        public ACTION_TYPE getType() {
            return ACTION_TYPE.ACTION_TYPE_TRANSITION;
        }

        //  variable
        protected UUID mClipID = null;
    }

    /**
     * The deco state is backed up on the first doAction only and restored by undo; the after time
     * is the clip's end after the change.
     */
    public class Action_TransitionSetValue extends Action_TransitionBase {
        public Action_TransitionSetValue(UUID uuid, CMTime time, VisualClipTransition before, VisualClipTransition after) {
            super(uuid, time);
            mBeforeTransition  = before.copy();
            mAfterTransition = after.copy();
        }

        public void doAction() {
            super.doAction();

            VisualClip clip = mProject.findVisualClipById(mClipID);
            if(clip == null)
                return;

            // Kept from the first run, so later redos do not overwrite the backup.
            if(mBeforeDecoState == null)
                // backup
                mBeforeDecoState = mProject.decoState_backup();

            // reset
            mProject.setTransition(clip, mAfterTransition.mType, mAfterTransition.mDuration);

            action_support_updateClipTimeline(clip);

            // reload decos
            action_support_updateDecoTimeline(null);

            // reload preview layer
            action_support_reloadPlayer();

            action_support_updateTransitionMenu();

            mAfterTime = clip.mClipTimeRange.getEnd().copy();
        }

        public void undoAction() {
            super.undoAction();
            VisualClip clip = mProject.findVisualClipById(mClipID);
            if (clip == null)
                return;

            mProject.setTransition(clip, mBeforeTransition.mType, mBeforeTransition.mDuration);

            // restore deco state
            action_support_restoreDecoStat(mBeforeDecoState);

            // update clip timeline ui
            action_support_updateClipTimeline(clip);

            // reload decos
            action_support_updateDecoTimeline(null);

            // reload preview layer
            action_support_reloadPlayer();

            action_support_updateTransitionMenu();
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_transition_set);
        }

        //  variable
        private Project.DecoState mBeforeDecoState = null;
        private VisualClipTransition mBeforeTransition;
        private VisualClipTransition mAfterTransition;
    };


   /**
    * The first doAction snapshots the decos and all transitions; undo restores the whole
    * transition snapshot.
    */
   public class Action_TransitionApplyAll extends Action_TransitionBase {
        public Action_TransitionApplyAll(UUID uuid, CMTime time, String type, CMTime duration) {
            super(uuid, time);
            mAfterType = type;
            mAfterDuration = duration.copy();
        }

        public void doAction() {
            super.doAction();

            VisualClip clip = mProject.findVisualClipById(mClipID);
            if(clip == null)
                return;

            if(mBeforeDecoState == null) {
                // backup
                mBeforeDecoState = mProject.decoState_backup();
                mBeforeTransitionState = mProject.transitionState_snapshot();
            }

            // reset
            mProject.changeTransitionAll(VisualClipTransition.createWithType(mAfterType, mAfterDuration));

            mAfterTime = clip.mClipTimeRange.getEnd().copy();

            action_support_updateClipTimeline(null);

            // reload decos
            action_support_updateDecoTimeline(null);

            // reload preview layer
            action_support_reloadPlayer();

            action_support_updateTransitionMenu();
        }

        public void undoAction() {
            super.undoAction();

            mProject.transitionState_restore(mBeforeTransitionState);
            // restore deco state
            action_support_restoreDecoStat(mBeforeDecoState);

            // update clip timeline ui
            action_support_updateClipTimeline(null);

            // reload decos
            action_support_updateDecoTimeline(null);

            // reload preview layer
            action_support_reloadPlayer();

            action_support_updateTransitionMenu();
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_transition_apply_all);
        }

        //  variable
        private Project.DecoState mBeforeDecoState = null;
        private Map<UUID, VisualClipTransition> mBeforeTransitionState = null;
        private String mAfterType;
        private CMTime mAfterDuration;
    };

    /**
     * Redo deletes by ID; undo re-creates the deco from the stored dictionary under the same ID.
     */
    public class Action_DecoDelete extends Action_DecoBase {
        public Action_DecoDelete(UUID uuid, CMTime time, NSDictionary decoInfo) {
            super(uuid, time);

            mDecoInfo = decoInfo;
        }

        public void doAction() {
            super.doAction();

            action_deco_delete(mDecoID);
        }

        public void undoAction() {
            super.undoAction();

            action_deco_add(mDecoID, mDecoInfo);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_delete);
        }

        //  variable
        private NSDictionary    mDecoInfo;
    }

    /**
     * Splits at the action's before time: the original ends there and a copy under mAddDecoID
     * starts one timescale unit later, keeping the original end.
     */
    public class Action_DecoSplit extends Action_DecoBase {
        public Action_DecoSplit(UUID uuid, UUID newDecoID, CMTime time) {
            super(uuid, time);

            mAddDecoID = newDecoID;
        }

        public void doAction() {
            super.doAction();

            DecoData decoData = mProject.findDecoByID(mDecoID);
            if(decoData == null)
                return;
            mBeforeDecoState = decoData.representation();

            DecoData newDeco = decoData.copy();
            newDeco.setIdentifier(mAddDecoID);

            // set action frames
            ActionFrame lastActionFrame = null;
            if (decoData.getMultiActionFrame()) {
                lastActionFrame = decoData.genActionFrame(mBeforeTime, true);
            }

            // Example: deco 2 s to 10 s split at 6 s with timescale 600 gives 2–6 s and 6 + 1/600
            // s to 10 s.
            decoData.setTimeRange(CMTimeRange.MakeFromTo(decoData.getTimeRange().start, mBeforeTime));
            CMTime newstart = mBeforeTime.copy();
            newstart.value++;
            newDeco.setTimeRange(CMTimeRange.MakeFromTo(newstart, newDeco.getTimeRange().getEnd()));

            // With keyframes on, a frame generated at the split time ends the first part and,
            // retimed, starts the second, so the motion continues across the cut.
            if (null != lastActionFrame) {
                decoData.setActionFrame(lastActionFrame);
                ActionFrame firstActionFrame = lastActionFrame.copy();
                firstActionFrame.mTime = newstart.copy();
                newDeco.setActionFrame(firstActionFrame);
            }

            // for audio
            if (decoData instanceof SoundData) {
                // The second sound part starts later in the sound by the first part's length; the
                // end animation of the first part and the start animation of the second are then
                // cleared.
                SoundData newSoundData = (SoundData)newDeco;
                newSoundData.setSoundStartOffsetTime(CMTime.Add(newSoundData.getSoundStartOffsetTime(), decoData.getTimeRange().duration));
            }

            // change deco animation type
            decoData.setEndAnimationType(0);
            newDeco.setStartAnimationType(0);

            addDecoToProject(newDeco, null);

            action_support_updateDecoUI(decoData);
            action_support_updateDecoUI(newDeco);
        }

        public void undoAction() {
            super.undoAction();

            // Undo deletes the second part and restores the original from the snapshot taken in
            // doAction.
            action_deco_delete(mAddDecoID);

            action_deco_updateContent(mDecoID, mBeforeDecoState);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_split);
        }

        //  variable
        protected UUID mAddDecoID = null;

        protected NSDictionary	mBeforeDecoState = null;
    }

    /**
     * Adds copy() of the original under the preset ID; undo deletes it.
     */
    public class Action_DecoDuplicate extends Action_DecoBase {
        public Action_DecoDuplicate(UUID uuid, UUID duplicateDecoID, CMTime time) {
            super(uuid, time);

            mAddDecoID = duplicateDecoID;
        }

        public void doAction() {
            super.doAction();

            DecoData decoData = mProject.findDecoByID(mDecoID);
            if(decoData == null)
                return;

            DecoData newDeco = decoData.copy();
            newDeco.setIdentifier(mAddDecoID);
            addDecoToProject(newDeco, null);

            action_support_updateDecoUI(newDeco);
        }

        public void undoAction() {
            super.undoAction();

            action_deco_delete(mAddDecoID);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_duplicate);
        }

        //  variable
        protected UUID mAddDecoID = null;
    }

    /**
     * Before and after frames are copied on construction; doAction and undoAction pass the after
     * and before time as the keyframe time.
     */
    public class Action_DecoSetActionFrame extends Action_DecoBase {
        public Action_DecoSetActionFrame(UUID uuid, CMTime time, ActionFrame before, ActionFrame after) {
            super(uuid, time);
            mBeforeValue = (before != null)? before.copy(): null;
            mAfterValue = (after != null)? after.copy(): null;
        }

        public void doAction() {
            super.doAction();
            action_deco_setActionFrame(mDecoID, mAfterTime, mAfterValue);
        }

        public void undoAction() {
            super.undoAction();
            action_deco_setActionFrame(mDecoID, mBeforeTime, mBeforeValue);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_set_action_frame);
        }

        //  variable
        private ActionFrame	mBeforeValue;
        private ActionFrame	mAfterValue;
    }

    /**
     * Redo and undo set the keyframe mode flag.
     */
    public class Action_DecoEnableActionFrames extends Action_DecoBase {
        public Action_DecoEnableActionFrames(UUID uuid, CMTime time, boolean before, boolean after) {
            super(uuid, time);
            mBeforeState = before;
            mAfterState = after;
        }

        public void doAction() {
            super.doAction();
            action_deco_enableActionFrames(mDecoID, mAfterState);
        }

        public void undoAction() {
            super.undoAction();
            action_deco_enableActionFrames(mDecoID, mBeforeState);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_enable_action_frame);
        }

        //  variable
        private boolean	mBeforeState;
        private boolean	mAfterState;
    }

    /**
     * Redo sets the range and the optional sound offset; undo reloads the full representation
     * captured before the change.
     */
    public class Action_DecoSetTimeRange extends Action_DecoBase {
        public Action_DecoSetTimeRange(UUID uuid, CMTime time0,
                                       CMTime after, NSDictionary beforeDecoState,
                                       CMTimeRange afterTimeRange, CMTime afterSoundStartOffsetTime) {
            super(uuid, time0);
            mAfterTime = after.copy();
            mBeforeDecoState = beforeDecoState;
            mAfterRange = afterTimeRange.copy();
            mAfterStartOffset = (afterSoundStartOffsetTime != null)? afterSoundStartOffsetTime.copy():null;
        }

        public void doAction() {
            super.doAction();
            action_deco_setTimeRange(mDecoID, mAfterRange, mAfterStartOffset);
        }

        public void undoAction() {
            super.undoAction();
            action_deco_updateContent(mDecoID, mBeforeDecoState);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_time_range_change);
        }

        //  variable
        private NSDictionary	mBeforeDecoState;
        private CMTimeRange		mAfterRange;
        private CMTime			mAfterStartOffset;
    }

    /**
     * Both state arrays are cloned, so the caller's arrays can change without affecting the
     * history.
     */
    public class Action_DecoSetAnimationSettings extends Action_DecoBase {
        public Action_DecoSetAnimationSettings(UUID uuid, CMTime time, int[] beforeState, int[] afterState) {
            super(uuid, time);

            mBeforeState = beforeState.clone();
            mAfterState = afterState.clone();
        }

        public void doAction() {
            super.doAction();

            action_deco_setAnimationSettings(mDecoID, mAfterState);
        }

        public void undoAction() {
            super.undoAction();

            action_deco_setAnimationSettings(mDecoID, mBeforeState);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_animation_change);
        }

        //  variable
        private int[]	mBeforeState;
        private int[]	mAfterState;
    }

    /**
     * The pop animation grows when the new index is higher than the old one, both on redo and on
     * undo.
     */
    public class Action_DecoSetZOrder extends Action_DecoBase {
        public Action_DecoSetZOrder(UUID uuid, CMTime time, int beforePos, int afterPos) {
            super(uuid, time);
            mBeforePos = beforePos;
            mAfterPos = afterPos;
        }

        public void doAction() {
            super.doAction();

            action_deco_setZOrder(mDecoID, mAfterPos, mAfterPos > mBeforePos);
        }

        public void undoAction() {
            super.undoAction();

            action_deco_setZOrder(mDecoID, mBeforePos, mBeforePos > mAfterPos);
        }

        public String getDisplayName() {
            return getResources().getString(R.string.action_name_deco_zorder_change);
        }

        //  variable
        protected int mBeforePos;
        protected int mAfterPos;
    }


    /**************************************************************************************************/
    // region - class for clip

    public class Action_ClipDelete extends Action_ClipBase {
        /**
         * The first doAction snapshots the end transition of the clip before the index and the
         * decos; undo re-inserts the clips and restores both.
         */
        private int mIndex;
        private List<VisualClip> mClipList;
        private VisualClipTransition mBeforePrevTrans;
        private Project.DecoState mBeforeDecoState;

        public Action_ClipDelete(CMTime beforeTime, List<VisualClip> clipList, int index) {
            super(UUID.randomUUID(), beforeTime);
            mIndex = index;
            mClipList = clipList;
            mBeforePrevTrans = null;
            mBeforeDecoState = null;
        }

        @Override
        public void doAction() {
            super.doAction();
            if (mBeforePrevTrans == null && mIndex > 0) {
                mBeforePrevTrans = mProject.getVisualClipAtIndex(mIndex - 1).getEndTransition().copy();
            }
            if (mBeforeDecoState == null) {
                mBeforeDecoState = mProject.decoState_backup();
            }
            action_clip_delete(mClipList, null);
        }

        @Override
        public void undoAction() {
            super.undoAction();
            action_clip_add(mClipList, mIndex, mBeforeDecoState, mBeforePrevTrans);
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_delete);
        }
    }

    /**
     * Movie clips split their source range at the playhead's source time; other clips split their
     * display length from source zero. The first part's end transition is set to none, while the
     * added part keeps the original's. Undo removes the added clip and restores the source range
     * and end transition.
     */
    public class Action_ClipSplit extends Action_ClipBase {
        private VisualClip mBeforeClip = null;
        private VisualClip mAddClip = null;

        public Action_ClipSplit(UUID clipID, CMTime beforeTime) {
            super(clipID, beforeTime);
        }

        @Override
        public void doAction() {
            super.doAction();

            int index;
            VisualClip clip = mProject.findVisualClipById(mClipID);
            if (clip == null)
                return;
            index = clip.mClipIndex + 1;

            // Both copies come from the first doAction, so a redo reinserts the same added clip
            // object.
            if (mBeforeClip == null) {
                mBeforeClip = clip.copy();
            }
            if (mAddClip == null) {
                mAddClip = clip.copy();
            }

            if (clip.isMovieClip()) {
                CMTimeRange sourceTimeRange = clip.getSourceTimeRange();
                CMTime splitTime2 = clip.toSrcTime(mBeforeTime);
                clip.setSourceTimeRange(CMTimeRange.MakeFromTo(sourceTimeRange.start, splitTime2));
                mAddClip.setSourceTimeRange(CMTimeRange.MakeFromTo(splitTime2, sourceTimeRange.getEnd()));
            } else {
                // Example: a clip shown 4 s to 10 s split at 7 s gives two source ranges of 0 to 3
                // s.
                CMTime splitTime1 = CMTime.Sub(mBeforeTime, clip.mDisplayTimeRange.start);
                CMTime splitTime2 = CMTime.Sub(clip.mDisplayTimeRange.duration, splitTime1);
                clip.setSourceTimeRange(CMTimeRange.Make(CMTime.kCMTimeZero(), splitTime1));
                mAddClip.setSourceTimeRange(CMTimeRange.Make(CMTime.kCMTimeZero(), splitTime2));
            }

            clip.setEndTransition(VisualClipTransition.createTransitionNone());

            mProject.beginUpdateWithoutRelationBackup();
            {
                mProject.addClipRaw(mAddClip, index);
            }
            mProject.commitUpdate();

            mClipTimelineController.addClipViewFromVisualClip(mAddClip, index, false);
            mAfterTime = clip.getClipEndTime().copy();
            action_support_updateClipTimeline(null);
            action_support_updateDecoTimeline(null);
            action_support_reloadPlayer();
            action_support_updateClipMenu();
        }

        @Override
        public void undoAction() {
            super.undoAction();

            VisualClip clip = mProject.findVisualClipById(mClipID);
            if (clip == null)
                return;

            mProject.beginUpdateWithoutRelationBackup();
            {
                if (mAddClip != null) {
                    mProject.removeClipRaw(mAddClip);
                }
                clip.setSourceTimeRange(mBeforeClip.getSourceTimeRange());
                clip.setEndTransition(mBeforeClip.getEndTransition().copy());
            }
            mProject.commitUpdate();

            mClipTimelineController.removeClipViewFromVisualClip(mAddClip, false);
            action_support_updateClipTimeline(null);
            action_support_updateDecoTimeline(null);
            action_support_reloadPlayer();
            action_support_updateClipMenu();
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_split);
        }
    }

    /**
     * The first doAction snapshots transitions and decos; redo only moves the clip, undo moves it
     * back and restores both snapshots. The after time is the moved clip's start with margin.
     */
    public class Action_ClipMove extends Action_ClipBase {
        private int mBeforeIndex;
        private int mAfterIndex;
        private Project.DecoState mBeforeDecoState;
        private Map<UUID, VisualClipTransition> mBeforeTransState;

        public Action_ClipMove(UUID clipID, CMTime beforeTime, int beforeIndex, int afterIndex) {
            super(clipID, beforeTime);
            mBeforeIndex = beforeIndex;
            mAfterIndex = afterIndex;
            mBeforeDecoState = null;
            mBeforeTransState = null;
        }

        @Override
        public void doAction() {
            super.doAction();

            if (mBeforeTransState == null) {
                mBeforeTransState = mProject.transitionState_snapshot();
            }
            if (mBeforeDecoState == null) {
                mBeforeDecoState = mProject.decoState_backup();
            }

            VisualClip clip = changePosition(mAfterIndex, null, null);
            if (clip != null){
                mAfterTime = clip.getClipStartTimeWithMargin().copy();
            }
        }

        @Override
        public void undoAction() {
            super.undoAction();

            changePosition(mBeforeIndex, mBeforeTransState, mBeforeDecoState);
        }

        private VisualClip changePosition(int index, Map<UUID, VisualClipTransition> transState, Project.DecoState decoState) {
            VisualClip clip = mProject.findVisualClipById(mClipID);
            if (clip == null)
                return null;

            mProject.moveClip(clip, index);
            if (transState != null) {
                mProject.transitionState_restore(transState);
            }
            if (decoState != null) {
                action_support_restoreDecoStat(decoState);
            }
            mClipTimelineController.changeClipPosition(clip, index);
            action_support_reloadPlayer();

            action_support_updateDecoTimeline(null);
            action_support_updateClipMenu();
            return clip;
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_move);
        }
    }

    /**
     * Created after the change, and both call sites record it without doAction. Undo restores the
     * old source range and the deco state backed up before the change; redo re-applies only the
     * new range.
     */
    public class Action_ClipSetTimeRange extends Action_ClipBase {
        private Project.DecoState mBeforeDecoState;
        private CMTimeRange mBeforeSrcRange;
        private CMTimeRange mAfterSrcRange;

        public Action_ClipSetTimeRange(UUID clipID, CMTime beforeTime, CMTime afterTime, Project.DecoState decoState, CMTimeRange beforeSrcRange, CMTimeRange afterSrcRange) {
            super(clipID, beforeTime);
            mBeforeDecoState = decoState;
            mBeforeSrcRange = beforeSrcRange.copy();
            mAfterSrcRange = afterSrcRange.copy();
            mAfterTime = afterTime.copy();
        }

        @Override
        public void doAction() {
            super.doAction();

            setTimeRange(mAfterSrcRange, null);
        }

        @Override
        public void undoAction() {
            super.undoAction();

            setTimeRange(mBeforeSrcRange, mBeforeDecoState);
        }

        private void setTimeRange(CMTimeRange range, Project.DecoState decoState) {
            VisualClip clip = mProject.findVisualClipById(mClipID);
            if (clip == null)
                return;

            mProject.beginUpdate();
            clip.setSourceTimeRange(range.copy());
            mProject.commitUpdate();

            if (decoState != null) {
                action_support_restoreDecoStat(decoState);
            }

            action_support_updateClipTimeline(clip);
            action_support_updateDecoTimeline(null);
            action_support_reloadPlayer();
            action_support_updateClipMenu();
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_time_range_change);
        }
    }

    /**
     * The deco backup is taken on the first doAction and restored by undo; the after time maps the
     * playhead onto the new speed.
     */
    public class Action_ClipChangeSpeed extends Action_ClipBase {
        private float mBeforeSpeed;
        private float mAfterSpeed;
        private Project.DecoState mBeforeDecoState;

        public Action_ClipChangeSpeed(UUID clipID, CMTime beforeTime, float beforeSpeed, float afterSpeed) {
            super(clipID, beforeTime);
            mBeforeSpeed = beforeSpeed;
            mAfterSpeed = afterSpeed;
            mBeforeDecoState = null;
        }

        @Override
        public void doAction() {
            super.doAction();

            VisualClip clip = mProject.findVisualClipById(mClipID);
            if (clip == null)
                return;

            if (mBeforeDecoState == null) {
                mBeforeDecoState = mProject.decoState_backup();
            }

            mProject.beginUpdate();
            clip.mSpeed = mAfterSpeed;
            mProject.commitUpdate();

            mAfterTime = computeTargetTime(clip, mBeforeSpeed, mAfterSpeed);
            action_support_updateClipTimeline(clip);
            action_support_updateDecoTimeline(null);
            action_support_reloadPlayer();
            action_support_updateClipMenu();
        }

        @Override
        public void undoAction() {
            super.undoAction();

            VisualClip clip = mProject.findVisualClipById(mClipID);
            if (clip == null)
                return;

            mProject.beginUpdate();
            clip.mSpeed = mBeforeSpeed;
            mProject.commitUpdate();

            action_support_restoreDecoStat(mBeforeDecoState);
            action_support_updateClipTimeline(clip);
            action_support_updateDecoTimeline(null);
            action_support_reloadPlayer();
            action_support_updateClipMenu();
        }

        // Maps the current play position inside the clip onto the clip's new speed
        private CMTime computeTargetTime(VisualClip clip, float beforeSpeed, float afterSpeed) {
            CMTime playTime;

            if (clip.mDisplayTimeRange.containsTimeWithEndMargin(mPlayerController.getCurrentTime(), TimePixelConverter.shared().twoPixelTime())) {
                playTime = CMTime.Sub(mPlayerController.getCurrentTime(), clip.mDisplayTimeRange.start);
            } else {
                playTime = CMTime.kCMTimeZero();
            }

            // Example: clip shown from 10 s, playhead 14 s, speed 1 to 2: offset 4 s times 1/2 = 2
            // s, after time 12 s. A playhead outside the clip maps to the clip start.
            return CMTime.Add(clip.mDisplayTimeRange.start, CMTime.MulByFloat64(playTime, beforeSpeed / afterSpeed));
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_clip_speed_change);
        }
    }

    // endregion
    /**************************************************************************************************/

    /**************************************************************************************************/
    // region - class for project
    public class Action_ProjectBase extends ActionBase {
        /**
         * Base for project-wide actions.
         */
        public Action_ProjectBase(CMTime beforeTime) {
            super(beforeTime);
        }

        @Override
        public ACTION_TYPE getType() {
            return ACTION_TYPE.ACTION_TYPE_PROJECT;
        }
    }

    /**
     * The clip state is snapshotted on the first doAction because a changed aspect ratio resets
     * clip rects; undo applies the old properties, then restores that snapshot.
     */
    public class Action_ProjectChangeSettings extends Action_ProjectBase {
        private Map<UUID, VisualClip> mBeforeClipState = null;
        private ProjectProperty mBeforeProperty;
        private ProjectProperty mAfterProperty;

        public Action_ProjectChangeSettings(CMTime beforeTime, ProjectProperty beforeProperty, ProjectProperty afterProperty) {
            super(beforeTime);
            this.mBeforeProperty = beforeProperty.copy();
            this.mAfterProperty = afterProperty.copy();
        }

        @Override
        public void doAction() {
            super.doAction();

            if (mBeforeClipState == null) {
                mBeforeClipState = mProject.clipState_snapshot();
            }

            applySettings(mAfterProperty);
            updateUI();
        }

        @Override
        public void undoAction() {
            super.undoAction();

            applySettings(mBeforeProperty);
            if (mBeforeClipState != null)
                mProject.clipState_restore(mBeforeClipState);
            updateUI();
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_project_settings_change);
        }

        private void applySettings(ProjectProperty settings) {
            float oldAspectRatio = mProject.getAspectRatio();
            mProject.setProperties(settings.copy());
            mProject.updateAspectRatio();

            // Example: switching 16:9 to 1:1 changes the ratio and resets the rects; a change that
            // keeps the ratio leaves them as they are.
            if (oldAspectRatio != mProject.getAspectRatio()) {
                mProject.resetToDefaultRects();
            }
        }

        /**
         * Shows the wait overlay and relayouts the player; the overlay stays until
         * ComplexPlayer_onReady.
         */
        private void updateUI() {
            action_support_updateClipTimeline(null);
            if (mPlayerController != null) {
                showWaitScreen();
                mPlayerController.layoutIfNeeded();
            }
        }
    }

    /**
     * The first doAction snapshots clips and decos; undo restores the clips and re-creates the
     * removed decos from the deco backup.
     */
    public class Action_ProjectRemoveAllPaidItems extends Action_ProjectBase {
        private Project.DecoState mBeforeDecoState = null;
        private Map<UUID, VisualClip> mBeforeClipState = null;

        public Action_ProjectRemoveAllPaidItems(CMTime beforeTime) {
            super(beforeTime);
        }

        @Override
        public void doAction() {
            super.doAction();

            if (mBeforeClipState == null) {
                mBeforeClipState = mProject.clipState_snapshot();
            }
            if (mBeforeDecoState == null) {
                mBeforeDecoState = mProject.decoState_backup();
            }

            removePaidItems();
            updateUI();
        }

        @Override
        public void undoAction() {
            super.undoAction();

            if (mBeforeClipState != null) {
                mProject.clipState_restore(mBeforeClipState);
            }
            action_support_restoreDecoStat(mBeforeDecoState);

            updateUI();
        }

        @Override
        public String getDisplayName() {
            return getResources().getString(R.string.action_name_project_remove_paid_items);
        }

        /**
         * removePaidItems fills the list with the decos it removed, so each can be taken off the
         * player and its timeline row.
         */
        private void removePaidItems() {
            List<DecoData> removedDecoList = new LinkedList<DecoData>();
            mProject.removePaidItems(removedDecoList);

            for (DecoData deco : removedDecoList) {
                if (mPlayerController != null) {
                    mPlayerController.removeDeco(deco);
                }
                if (mDecoTimelineController != null) {
                    DecoLayer2 decoLayerView = mDecoTimelineController.getDecoLayerByType(deco.type());
                    if (decoLayerView != null) {
                        decoLayerView.removeDeco(deco);
                    }
                }
            }
        }

        /**
         * Refreshes every menu and timeline, runs a full update, then reloads and updates the
         * player.
         */
        private void updateUI() {
            action_support_updateClipTimeline(null);
            action_support_updateDecoTimeline(null);
            action_support_updateClipMenu();
            action_support_updateDecoMenu();
            action_support_updateTransitionMenu();

            update();

            action_support_reloadPlayer();
            action_support_updatePlayer();
        }
    }

    // endregion
    /**************************************************************************************************/



}
