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

/** 비디오 편집 화면에 대한 Controller.   1.화면에 대한 모든 관리를 담당.
 *  User로 부터 Event처리및 데이터관리는  각각 별도의 Controller가 담당.*/
public class GreatVideoEditorController extends TimedControllerBase implements
        ViewTreeObserver.OnGlobalLayoutListener, OverlayDecoPlayer.Listener, ComplexPlayerController.Delegate,
        ClipTimelineController.Delegate,DecoTimelineController.Delegate,ClipMenuController.Delegate,TransitionMenuController.Delegate,
        DecoMenuController.Delegate
{
    public static final String CONTROLLER_TAG = "GreatVideoEditorController";


    /** Constants */
    private static final float MoveBounceScale = 0.1F;			///*이동 바운스 배율.
    /**
     * This request code is checked in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_AUDIO_RECORD = 257;

    /** Typedefs */
    //Controller 상태
    enum EDIT_STATE {
        EDIT_STATE_NONE,        ///< 선택된 동작 모드가 없다. 기본 상태로 처리되며 예외 동작을 위해 사용.
        EDIT_STATE_CHANGING,    ///< 동작 상태가 변화 중이다.
        EDIT_STATE_ADD_STICKER, ///< 스티커 추가
        EDIT_STATE_ADD_LABEL,   ///< 라벨 추가
        EDIT_STATE_ADD_BGM,     ///< 싱글 사운드 추가
        EDIT_STATE_ADD_SOUND_FX,///<멀티 사운드 추가
        EDIT_STATE_ADD_SOUND_RECORD,///< 사운드 레코드 추가.
        EDIT_STATE_ADD_CAPTION, ///< 캡션 스티커 추가(PIP와 기타 캡션..)
        EDIT_STATE_ADD_PIP_IMAGE,///< 이미지 삽입.
        EDIT_STATE_ADD_PIP_GIF, ///< PIP GIF 삽입.
        EDIT_STATE_ADD_TEXT,    ///< 텍스트 삽입.
        EDIT_STATE_DECO,        ///< 데코레이션 상태.
        EDIT_STATE_CLIP,        ///< 클립 구간 편집 상태. 이동, 변경 등.
        EDIT_STATE_TRANSITION   ///< 전환 설정 상태.
    }


    /** Variables */
    private Project mProject;                 ///< 현재 Controller가 수행되고 있는 Project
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
    @BindView(R.id.container_btn_forward)  protected PerformClickFrameLayout mBtnFwd;		///< 한프레임씩 앞으로 이동 버튼.
    @BindView(R.id.container_btn_rewind)  protected PerformClickFrameLayout mBtnRew;		///< 한프레임씩 뒤로 이동 버튼.

    @BindView(R.id.container_control_area)    protected ViewGroup mContainerControlArea;		///< Control Area Container
    @BindView(R.id.container_clip_timeline)   protected ViewGroup mContainerClipTimeline;	    ///< Clip 타임라인 Container
    @BindView(R.id.container_deco_timeline)   protected ViewGroup mContainerDecoTimeline;	    ///< Deco 타임라인 Container
    @BindView(R.id.container_bottom_menu)     protected ViewGroup mContainerBottomMenu;	    ///< Bottom Menu Container

    @BindView(R.id.container_empty_add)       protected ViewGroup mContainerEmptyAdd;	    ///< 빈 클립, 빈 데코 표시 Container.

    @BindView(R.id.container_clip_menu)       protected ViewGroup mContainerClipMenu;	    ///< Clip Menu Container View
    @BindView(R.id.container_deco_menu)       protected ViewGroup mContainerDecoMenu;	    ///< Deco Menu Container View
    @BindView(R.id.container_deco_add)        protected ViewGroup mContainerDecoAdd;	    ///< Deco Add Container View

    @BindView(R.id.btn_bottom_audio)  protected DRImageTextButton2 mBtnBottomAudio;
    @BindView(R.id.btn_bottom_sticker)protected DRImageTextButton2 mBtnBottomSticker;
    @BindView(R.id.btn_bottom_text) protected DRImageTextButton2 mBtnBottomText;
    @BindView(R.id.btn_bottom_pip) protected DRImageTextButton2 mBtnBottomPIP;
    @BindView(R.id.btn_bottom_filter) protected DRImageTextButton2 mBtnBottomFilter;


    @BindView(R.id.scrollview_timeline)       protected VLHScrollView mScrollViewTimeline;   ///< 데코/클립 타임라인에 대한 스크롤뷰.

    @BindView(R.id.view_indicator) protected SWFView	mWaitIndicator;			///< 대기 화면 상태를 보여주기 위한 View
    @BindView(R.id.container_deco_add_buttons) protected LinearLayout mContainerDecoButtons; ///< 데코 추가 버튼 리스트.


    /** State-Variables */

    private EDIT_STATE mUIState = EDIT_STATE.EDIT_STATE_NONE;  ///< 편집 모드 상태를 나태내기 위한 변수.

    /** Controller-Variables */
    private Router mClipMenuRouter = null;
    private Router mDecoMenuRouter = null;
    private Router mDecoAddRouter = null;

    private ComplexPlayerController mPlayerController = null;//Player Controller.
    private ClipTimelineController mClipTimelineController = null;//Clip Timeline Controller
    private DecoTimelineController mDecoTimelineController = null;//Deco Timeline Controller
    private ClipMenuController mClipMenuController = null;////Clip Menu Controller
    private DecoMenuController mDecoMenuController = null;//Deco Menu Controller
    private TransitionMenuController mTransitionMenuController = null;//Transition Controller

    private StickerAddController mStickerAddController = null;//Sticker 추가 Controller.
    private DecoCaptionAddController mCaptionAddController = null;//Caption 추가 Controller.
    private SoundAddController mSoundAddController = null;//사운드 추가 Controller.
    private AudioRecordController mAudioRecordingController=null;//오디오 녹음 추가.


    private DecoTextAddController mTextAddController = null;//Text 추가 Controller.

    private TextEditController2 mTextEditController2 = null;//Text 수정 Controller.


    /** Variables. */
    private Handler mUIHandler = null;                      ///< 외부 이벤트들을 처리하기 위한 Handler
    private Toast mToast;        ///< Toast 객체

    /**
     * This is set once, in onGlobalLayout.
     */
    private int mMenuAreaHeight = 0;	                    ///< Control Area의 높이.
    private boolean mMagnetEnabled = true;                  ///< Clip을 편집하는 상태에서 자석효과 유무를 저장하기 위한 Flag
    private KeyboardHeightProvider mKeyboardHeightProvider; ///< 키보드 Provider
    private boolean mIsForwarding = false;                  ///< 오른쪽 버튼을 눌렀을 때의 상태.
    private boolean mIsRewinding = false;                   ///< 왼쪽 버튼을 눌렀을 때의 상태.
    private boolean mUndoUIStateBackup = false;		        ///< UNDO버튼 사용시, UNDO버튼의 enable체크를 위한 변수.


    /**Wait-Screen Management*/
    private static final int REW_FWD_DELAY = 50;
    private SWFController	mWaitSwfControl = null;				///< 대기화면 처리를 위한 SWF Controller

    //데코 추가 버튼 크기.
    private static final int DECO_ADD_BTN_WIDTH = DpConverter.dpToPx(60);
    private static final int DECO_ADD_BTN_HEIGHT = DpConverter.dpToPx(65);

    //컨트롤러 백업 데이터.
    private Project.DecoState  mClipEdit_beforeDecoState;         ///< 클립설정:이동 전의 데코 데이터.
    private CMTimeRange        mClipEdit_beforeClipSrcRange;      ///< 클립설정 : 이동 전의 원본 클립 범위를 저장.
    private CMTime             mClipEdit_beforeTimePos;           ///< 클립설정 : 최초 시작 위치 저장.

    private NSDictionary        mDecoEdit_beforeDecoState;        ///< 데코설정 : 데코설정 변경 전의 데이터.
    private CMTime              mDecoEdit_beforeTimePos;          ///< 데코설정 : 최초 시작 위치 저장.


    /** Functions */

    public GreatVideoEditorController(Project tgtProj)
    {
        mProject = tgtProj;
        // The edit count is keyed by project name and is counted once per editor instance.
        ProjectManager.shared().incrementProjectEditCount(mProject.getName());
        mActionManager=new ActionManager();

    }

    /**
     * Only the Project constructor sets mProject and mActionManager. onViewBound needs mProject to
     * be set.
     */
    public GreatVideoEditorController(Bundle args)
    {
        super(args);
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);


        // Posts run on the Activity's main looper, where the global-layout callback also runs.
        mUIHandler = new Handler(getActivity().getMainLooper());    //Activity의 Message Loop에서 동작하도록 하기 위함. : OnGlobalLayout Listener에서 동작하기 위한 설정
        AnswersHelper.currentContentView(AnswersHelper.GREAT_VIDEO);

        // The whole project duration is mapped onto the default timeline width. For example, if
        // that width came to 900 px and the project lasted 30 s, one second would span 30 px, and
        // a scroll offset of 450 px would map back to 15 s. A zero duration gives no usable ratio.
        float s2pp = DpConverter.dpToPx(VimoModuleConfig.DefaultWidthDp) / mProject.getDuration().getSeconds();
        TimePixelConverter.shared().setSecondToPixelRatio(s2pp);
        // The ratio has to be set before the scroll listener is installed, because onScrollChanged
        // converts offsets with it.
        addEvent();

        mKeyboardHeightProvider = new KeyboardHeightProvider(getActivity());
        mKeyboardHeightProvider.start(); //start listen keyboard height change event

        setupWaitScreen();
        showWaitScreen();

        // The layout listener is added last, after the wait screen is shown, and configuration is
        // deferred until the view is measured.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /** Deco Timeline Controller의 이동.*/
    @Override
    public void DecoTimeline_onScrollY(DecoTimelineController ctrl, int y) {
        // The deco add buttons move opposite to the deco timeline's vertical scroll, so they stay
        // aligned with their layers.
        if(mContainerDecoButtons!=null)
            mContainerDecoButtons.setY(-y);
    }
    @Override
    public void onGlobalLayout() {
        if(isViewDestroyed())
            return;

        // The listener removes itself on the first layout pass, so the child controllers are built
        // only once.
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // The height is read here rather than in onViewBound, because views measure 0 until the
        // first layout pass.
        mMenuAreaHeight = mContainerControlArea.getHeight();

        // configureUI creates the child controllers, so it must run before update() and the
        // empty-state check.
        configureUI();
        update();

        checkAndUpdateEmptyAddUI();

    }

    @Override
    protected void onChangeStarted(ControllerChangeHandler changeHandler, ControllerChangeType changeType)
    {
        super.onChangeStarted(changeHandler, changeType);

        // activate() runs only when this controller enters, not when it leaves.
        if(changeType.isEnter) {
            activate();
        }
    }

    @Override
    protected void onChangeEnded(ControllerChangeHandler changeHandler, ControllerChangeType changeType)
    {
        super.onChangeEnded(changeHandler, changeType);
        if(changeType.isEnter)
        {
            // The clip timeline exists only after the first layout pass, so it may still be null
            // here.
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
        saveProject(mProject,false);
    }

    @Override
    protected void onDestroyView(View view)
    {
        // This drops the observers registered under "EditorContext" in configureUI, so they no
        // longer call into this controller after its views are gone.
        ObservingService.removeObserversInContext("EditorContext");

        // The layout listener is removed again in case the first layout pass never happened.
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

        clean();
        releaseWaitScreen();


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


        mUIHandler = null;
        // The edit state returns to its default, so a rebuilt view starts with no mode.
        mUIState = EDIT_STATE.EDIT_STATE_NONE;


        mIsForwarding = false;      //forward 해제
        mIsRewinding = false;       //Rewinding 해제


        // This releases any lock set by the back handlers, so it does not outlive the view.
        unlockInteraction();

        // Temp files are cleared only after the child controllers and routers are released.
        FileUtil.clearTempFolder(getApplicationContext());

        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        // mProject is cleared only after the view is destroyed, since onDestroyView saves and
        // cleans up with it in place.
        mProject = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResumed(Activity activity)
    {
        super.onActivityResumed(activity);
        // This can run before configureUI has created the player, hence the null check.
        if(mPlayerController!=null)
            mPlayerController.activateMediaPlayer();//다시 Activity가 복귀되면,메디아 Player를 다시 . 초기화 해준다.
    }

    @Override
    protected void onActivityPaused(Activity activity)
    {
        super.onActivityPaused(activity);
        if(mPlayerController!=null)
        {
            // The order is to stop playback, save, show the wait screen, and then release the
            // media player.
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
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The code must match the one the audio-record permission was requested with. A cancelled
        // request gives empty arrays and falls to the warning.
        if(requestCode==PERMISSION_REQUEST_AUDIO_RECORD ) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Recording mode is entered with the deco layer of ID "layer_id_sound_record0".
                this.enterSoundRecordMode(this.mDecoTimelineController.getDecoLayerByID("layer_id_sound_record0"));

            } else {
                showWarningDialog(getResources().getString(R.string.no_permission_title),getResources().getString(R.string.no_permission_audio_record_desc));
            }

        }
    }

    /** 이벤트 추가.*/
    private void addEvent()
    {
        mScrollViewTimeline.setDelegate(new VLHScrollView.Delegate() {
            @Override
            public void willScroll(View scrollView) {
                // A user-started scroll stops playback first, so the following scroll changes are
                // treated as seeks.
                if (mPlayerController != null && mPlayerController.mIsPlaying)
                    GreatVideoEditorController.this.cmdStop();//플레이어가 재생 중이면, 재생을 중단한다.
            }

            @Override
            public void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY)
            {


                // While the player is playing, scroll changes do not seek. Otherwise the offset is
                // turned into a time, and both the player and the UI move to it.
                if (mPlayerController.mIsPlaying) {
                    return;
                }

                //스크롤 위치를 시간으로 변환하여 Player와 UI를 해당 시간으로 이동.
                CMTime curTime = TimePixelConverter.shared().pixelToTime(x);

                GreatVideoEditorController.this.mPlayerController.seekToTime(curTime,null);
                GreatVideoEditorController.this.updateToTime(curTime);
            }

            @Override
            public void didScroll(View scrollView) {
            }
        });

        mBtnFwd.setOnTouchListener(new DRLongGestureRecognizer(getApplicationContext(),new DRLongGestureRecognizer.DRGestureHandler() {
            @Override
            public boolean onStart(DRLongGestureRecognizer recognizer, MotionEvent event) {
                cmdStop();
                return true;
            }

            @Override
            public boolean onLongPress(DRLongGestureRecognizer recognizer, MotionEvent event)
            {
                // The flag is set before the sequence starts and is cleared again on finish or
                // cancel.
                mIsForwarding = true;
                startAdvanceSequence();    //Forwarding 시작.
                return true;
            }

            @Override
            public boolean onFinish(DRLongGestureRecognizer recognizer, MotionEvent event)
            {
                // Finishing a press steps one more frame. Cancelling only clears the flag, without
                // stepping.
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

        mBtnRew.setOnTouchListener(new DRLongGestureRecognizer(getApplicationContext(),new DRLongGestureRecognizer.DRGestureHandler() {
            @Override
            public boolean onStart(DRLongGestureRecognizer recognizer, MotionEvent event) {
                cmdStop();
                return true;
            }

            @Override
            public boolean onLongPress(DRLongGestureRecognizer recognizer, MotionEvent event)
            {
                // The flag is set before rewinding starts and is cleared on finish or cancel.
                mIsRewinding = true;
                startRewindSequence();    //Rewind 시작.
                return true;
            }

            @Override
            public boolean onFinish(DRLongGestureRecognizer recognizer, MotionEvent event)
            {
                // Finishing steps back one frame. Cancelling only clears the flag.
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
            // Each tag starts as a page-number string and is replaced by its Integer here. A
            // second run of configureUI would therefore fail on the String cast, and a non-numeric
            // tag makes parseInt throw NumberFormatException.
            views[i].setTag(Integer.parseInt((String)views[i].getTag()));
        }

        //Player Controller.
        Router videoRouter = this.getChildRouter(mContainerVideo);
        this.mPlayerController = new ComplexPlayerController(mProject, this,this);
        // If the router already has a root, it is kept, and the new instance is not attached to
        // it.
        if(!videoRouter.hasRootController())
        {
            videoRouter.setRoot(RouterTransaction.with(mPlayerController));
        }

        //Clip Timeline Controller
        Router clipTimelineRouter = getChildRouter(mContainerClipTimeline);
        // The clip and deco timelines receive the player controller, so the player must be created
        // first.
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
        // This lets the last controller in the menu container be popped, leaving the container
        // empty.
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
                GreatVideoEditorController.this.cmdStop();
            }
        });
        ObservingService.addObserver("EditorContext", "NotiDecoDeleted", new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                DecoData data=(DecoData)arg;//삭제할 데코 데이터.
                // The notification argument is expected to be the DecoData that was removed.
                GreatVideoEditorController.this.deleteDecoData(data);
            }
        });
    }

    private void configureDecoButtons(){
        Context context=this.getApplicationContext();
        // Pages 0 to 4 are walked, and the buttons of every page go into the same container.
        int count=5;

        for(int i=0;i<count;i++){

            DecoUXDef.DecoLayerSpec[] layer_list=DecoUXDef.getLayerSpecForPage(i);

            for(int j=0;j< layer_list.length;j++){
                DecoUXDef.DecoLayerSpec spec=layer_list[j];
                String title="";

                // Specs without a title resource get an empty title.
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

                // Unavailable specs are disabled and made INVISIBLE rather than GONE, so they
                // still hold their slot in the row.
                btnDeco.setEnabled(spec.mAvailable);

                mContainerDecoButtons.addView(btnDeco);

                btnDeco.setVisibility(spec.mAvailable? View.VISIBLE:View.INVISIBLE);

            }
        }
    }


    /** Back button event.*/
    @Override
    public boolean handleBack() {

        // Playback is stopped before saving. The project is saved only if it has at least one
        // visual clip.
        this.cmdStop();
        //Project 저장.
        if(mProject.visualClipListCount()>0)
        {
            saveProject(mProject,true);
        }

        // A true result means a child router consumed the back press. In that case the project is
        // kept and this controller stays. The save above has already run either way.
        boolean result = super.handleBack();

        if(result)
            return true;


        // Input is locked for 100 ms while the editor is closing.
        this.lockInteractionForDuration(100);

        // A project with no visual clips is removed only when the editor is really leaving.
        if(mProject.visualClipListCount()==0)
            ProjectManager.shared().removeProject(this.mProject);

        clean();

        // Returning false lets the host router handle the back press and pop this controller.
        return false;
    }


    /** Btn Back*/
    @OnClick({R.id.btn_top_back_h,R.id.btn_top_back_v})
    protected void onBtnBack()
    {
        // If interaction is already locked, the press is ignored, so a double tap does not pop
        // twice.
        if(!lockInteractionForDuration(100))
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

        // Cleanup runs before popping, while the project is still referenced.
        clean(); //메모리 정리.

        getRouter().popCurrentController();

    }


}
