/*
 * Lets the user browse, preview, download and pick a sound, then hands the chosen asset name to a
 * Delegate. The constructor's type picks the "sound_bgm" or "sound_fx" pack list once. mSoundGroup
 * then switches the grid between those packs and the user's own sound list, which is reloaded on
 * each attach. A SectionedGridRecyclerViewAdapter2 pulls sections and items through the
 * group-aware lookups, and two inner holders draw pack headers and sound rows from the shared
 * mSelectedSoundInfo and mIsPlaying. Tapping a row either starts a download through the shared
 * SoundDownloadManager, whose callbacks redraw the grid, or plays the sound in a single
 * MediaPlayer. Test-automation commands drive the same handlers.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.Answers.AnswersHelper;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.utils.DialogController;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TACommand;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TAScriptEngine;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.VLTAUnit;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRImageTextButton2;
import com.jalvomex.vidmakeditor.trump.utils.ui.SectionedGridRecyclerViewAdapter2;
import com.syletia.vimomodule.download.SoundDownloadManager;
import com.syletia.vimomodule.resourceManager.AssetCommonAccess;
import com.syletia.vimomodule.resourceManager.AssetPackAccess;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.resourceManager.DecoSoundManager2;
import com.syletia.vimomodule.utils.SoundHelper;
import com.syletia.vimoutil.time.TimeConvert;

import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SoundAddController extends TAControllerBase implements SoundDownloadManager.Listener {

   /**
    * Values for mSoundGroup, which decide which list the grid shows.
    */
   public static final int SOUND_SOURCE_VIMO_LIBRARY = 0;
   public static final int SOUND_SOURCE_MY_MUSIC = 1;

   /**
    * Values for the constructor's type. Any other value leaves mSoundPackList null, so the library
    * shows no sections.
    */
   public static final int SOUND_TYPE_BGM = 0;
   public static final int SOUND_TYPE_FX = 1;

   /**
    * Receives every outcome of this screen: onComplete with the selected asset name or null,
    * onCancel, and a store request with a product id.
    */
   public interface Delegate {
      void onComplete(SoundAddController controller, String soundKey);

      void onCancel(SoundAddController controller);

      void onShowStore(SoundAddController controller, String productId);
   }
   @BindView(R.id.btn_vimo_lib) protected DRImageTextButton2 mVimoLibraryBtn;
   @BindView(R.id.btn_my_lib) protected DRImageTextButton2 mMyMusicBtn;
   @BindView(R.id.recycler_sound) protected RecyclerView mRecyclerView;
   @BindView(R.id.btn_lock) protected View mBtnLock;
   @BindView(R.id.btn_done) protected ImageButton mBtnDone;

   /**
    * Set when a preview starts and cleared on completion or pause. Row holders combine it with
    * mSelectedSoundInfo to pick the play or pause icon.
    */
   private boolean mIsPlaying = false;
   private MediaPlayer mSoundPlayer = null;
   /**
    * The row last tapped for playback; it is null before any tap and after cancel. done reports
    * its asset name, and its purchase state decides whether lock or done is shown.
    */
   private NSDictionary mSelectedSoundInfo = null;

   private SectionedGridRecyclerViewAdapter2 mRecyclerAdapter2 = null;

   private Delegate mDelegate = null;
   private List<NSDictionary> mSoundPackList = null;
   /**
    * Re-read from DecoSoundManager2 on every attach, so My Music reflects the manager's state each
    * time the view comes back.
    */
   private List<NSDictionary> mUserSoundList = null;

   private int mType;
   private int mSoundGroup; // 0 : 기본 라이브러리  1: My Music

   // <><><><><><><><><> Constructor & Bind Methods <><><><><><><><><><><><><><><><><><><><><><><><><>

   public SoundAddController(int type, Delegate delegate) {
      // The pack list is fetched only here. The Bundle constructor below sets none of these
      // fields.
      mType = type;
      mDelegate = delegate;
      mSoundGroup = SOUND_SOURCE_VIMO_LIBRARY;

      if (mType == SOUND_TYPE_BGM) {
         mSoundPackList = DecoSoundManager2.shared().getAvailablePackInfoListForCategory("sound_bgm");
      } else if (mType == SOUND_TYPE_FX) {
         mSoundPackList = DecoSoundManager2.shared().getAvailablePackInfoListForCategory("sound_fx");
      } else {
         mSoundPackList = null;
      }
   }

   /**
    * Restore path: mType, mSoundGroup and mDelegate keep their defaults (0, 0, null), and both
    * lists stay null.
    */
   public SoundAddController(Bundle bundle) {
      super(bundle);
   }

   @Override
   protected void onViewBound(View view) {
      super.onViewBound(view);
      AnswersHelper.currentContentView(AnswersHelper.SOUND);
      // configureRecyclerView creates mRecyclerAdapter2. updateState and the download callbacks
      // dereference it, so it has to exist before either can run.
      mVimoLibraryBtn.setFocus(mSoundGroup == SOUND_SOURCE_VIMO_LIBRARY);
      mMyMusicBtn.setFocus(mSoundGroup == SOUND_SOURCE_MY_MUSIC);
      configureRecyclerView();
   }

   @Override
   protected void onAttach(View view) {
      super.onAttach(view);
      // External sound info is reloaded before the user list is read, so My Music shows the
      // manager's current entries.
      DecoSoundManager2.shared().loadExternalSoundInfo(getApplicationContext());
      mUserSoundList = DecoSoundManager2.shared().getUserSoundInfoList();
      update();
   }

   @Override
   protected void onDestroyView(View view) {
      // The adapter is cleared before the base class releases the view, so the RecyclerView no
      // longer holds the inner-class adapter and holders that reference this controller.
      mRecyclerView.setAdapter(null);
      super.onDestroyView(view);
   }

   @Override
   protected void onDestroy() {
      // The delegate is dropped first so nothing is reported after destroy. destroyAudioPlayer
      // then stops and releases any preview player.
      mDelegate = null;
      destroyAudioPlayer();
      mSoundPackList = null;
      mUserSoundList = null;
      super.onDestroy();
   }

   @Override
   public boolean handleBack() {
      // Back is always consumed. When the base class does not handle it, it acts like the cancel
      // button.
      if (super.handleBack()) { return true; }
      onBtnCancel();
      return true;
   }

   // <><><><><><><><><><><><><><><><><> Button Action Handler <><><><><><><><><><><><><><><><><><>

   @OnClick(R.id.btn_cancel)
   protected void onBtnCancel() {
      // The selection is cleared before the delegate is told, so the delegate sees a controller
      // with nothing selected.
      mSelectedSoundInfo = null;
      if (mDelegate != null) { mDelegate.onCancel(this); }
   }

   /**
    * btn_lock shares this handler. updateState shows the lock only when the selected sound fails
    * the purchase check, and a tap still reports that sound's asset name here.
    */
   @OnClick({R.id.btn_done, R.id.btn_lock})
   protected void onBtnDone() {
      // With nothing selected, the delegate gets null as the sound key.
      String contentAssetName = (mSelectedSoundInfo != null) ? DecoManagerFacade.getAssetName(mSelectedSoundInfo) : null;
      if (mDelegate != null) { mDelegate.onComplete(this, contentAssetName); }
   }

   @OnClick(R.id.btn_vimo_lib)
   protected void onBtnVimoLib() {
      // Tapping the current source does nothing. Switching redraws the grid for the other list and
      // leaves playback running.
      if (mSoundGroup != SOUND_SOURCE_VIMO_LIBRARY) {
         mSoundGroup = SOUND_SOURCE_VIMO_LIBRARY;
         update();
      }
   }

   @OnClick(R.id.btn_my_lib)
   protected void onBtnMyLib() {
      if (mSoundGroup != SOUND_SOURCE_MY_MUSIC) {
         mSoundGroup = SOUND_SOURCE_MY_MUSIC;
         update();
      }
   }

   // <><><><><><><><><><><><><><><><><><><> UI Updater <><><><><><><><><><><><><><><><><><><><><><>

   @Override
   public void updateState() {
      if (isViewDestroyed()) { return; }

      super.updateState();

      // This is a full refresh: every visible row re-reads mSelectedSoundInfo and mIsPlaying to
      // set its focus color and play icon.
      mRecyclerAdapter2.notifyDataSetChanged();
      boolean vimoLibSelected = (mSoundGroup == SOUND_SOURCE_VIMO_LIBRARY);
      boolean myMusicSelected = (mSoundGroup == SOUND_SOURCE_MY_MUSIC);
      mVimoLibraryBtn.setFocus(vimoLibSelected);
      mMyMusicBtn.setFocus(myMusicSelected);

      // Exactly one of lock and done is visible. Lock shows when the selected sound fails the
      // purchase check; done shows otherwise, including when nothing is selected.
      boolean canMoveNext = isSoundAllowed();
      mBtnLock.setVisibility(canMoveNext ? View.GONE : View.VISIBLE);
      mBtnDone.setVisibility(canMoveNext ? View.VISIBLE : View.GONE);
   }

   private boolean isSoundAllowed() {
      // A null selection counts as allowed, so pressing done with no choice reports null instead
      // of showing the lock.
      return (mSelectedSoundInfo == null) || IAPProduct.shared().isSoundAvailable(mSelectedSoundInfo);
   }

   private void showStore() {
      // The same product id is used for every locked pack, whether BGM or FX.
      if (mDelegate != null) { mDelegate.onShowStore(this, "com.syletia.all_bgm_packs"); }
   }

   // <><><><><><><><><><><><><><><><> Recycler View Configurator <><><><><><><><><><><><><><><><><>

   private void configureRecyclerView() {
      mRecyclerView.setHasFixedSize(true);
      mRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));

      // Each adapter callback only forwards to the group-aware lookups below. Changing mSoundGroup
      // and notifying the adapter is enough to swap the content.
      mRecyclerAdapter2 = new SectionedGridRecyclerViewAdapter2(mRecyclerView) {
         @Override
         public int numOfSections() {
            return getPackageCount();
         }

         @Override
         public int numOfItemsInSection(int sectionIndex) {
            return getSoundItemCount(sectionIndex);
         }

         @Override
         public RecyclerView.ViewHolder onCreateSectionViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the inflated view itself.
            View sectionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sound_recycler_section, parent, false);
            return new SoundSectionViewHolder(sectionView);
         }

         @Override
         public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sound_recycler_item, parent, false);
            return new SoundItemViewHolder(itemView);
         }

         @Override
         public void onBindSectionViewHolder(RecyclerView.ViewHolder holder, int sectionIndex) {
            SoundSectionViewHolder sectionHolder = (SoundSectionViewHolder)holder;
            NSDictionary packInfo = getPackageInfo(sectionIndex);
            sectionHolder.configure(packInfo);
         }

         @Override
         public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int sectionIndex, int itemIndex) {
            SoundItemViewHolder itemHolder = (SoundItemViewHolder)holder;

            final NSDictionary soundInfo = getSoundItemInfo(sectionIndex, itemIndex);
            itemHolder.configure(soundInfo);
         }
      };

      mRecyclerView.setAdapter(mRecyclerAdapter2);
   }

   /**
    * The library has one section per pack, or 0 if the list is null. My Music always has exactly
    * one section, even with no user sounds, so its header still shows.
    */
   private int getPackageCount() {
      int packageCount = 0;
      switch (mSoundGroup) {
         case SOUND_SOURCE_VIMO_LIBRARY:
            packageCount = (mSoundPackList != null) ? mSoundPackList.size() : 0;
            break;

         case SOUND_SOURCE_MY_MUSIC:
            packageCount = 1; // 유저 폴더 1개
            break;

         default:
            break;
      }
      return packageCount;
   }

   /**
    * Library counts come from the pack's asset array, and a section index past the pack list gives
    * 0. My Music ignores sectionIndex and returns the whole user list size.
    */
   private int getSoundItemCount(int sectionIndex) {
      int itemCount = 0;
      switch (mSoundGroup) {
         case SOUND_SOURCE_VIMO_LIBRARY: {
            NSDictionary packInfo = (sectionIndex < mSoundPackList.size()) ? mSoundPackList.get(sectionIndex) : null;
            itemCount = packInfo != null ? AssetPackAccess.getAssetList(packInfo).count() : 0;
         } break;

         case SOUND_SOURCE_MY_MUSIC:
            itemCount = mUserSoundList != null ? mUserSoundList.size() : 0;
            break;

         default:
            break;
      }
      return itemCount;
   }

   /**
    * My Music has no pack dictionary, so its header gets null. SoundSectionViewHolder.configure
    * handles that group without reading it.
    */
   private NSDictionary getPackageInfo(int sectionIndex) {
      NSDictionary info = null;
      switch (mSoundGroup) {
         case SOUND_SOURCE_VIMO_LIBRARY:
            info = (sectionIndex < mSoundPackList.size()) ? mSoundPackList.get(sectionIndex) : null;
            break;

         case SOUND_SOURCE_MY_MUSIC:
            break;

         default:
            break;
      }
      return info;
   }

   /**
    * Resolves a (section, item) pair to one sound dictionary, or null for any index past the end.
    * Example: with packs of 3 and 5 sounds, (1, 4) gives the fifth sound of the second pack and
    * (1, 5) gives null.
    */
   private NSDictionary getSoundItemInfo(int sectionIndex, int itemIndex) {
      NSDictionary info = null;
      switch (mSoundGroup) {
         case SOUND_SOURCE_VIMO_LIBRARY: {
            NSDictionary packInfo = (sectionIndex < mSoundPackList.size()) ? mSoundPackList.get(sectionIndex) : null;
            NSArray assetList = (packInfo != null) ? AssetPackAccess.getAssetList(packInfo) : null;
            info = (assetList != null && itemIndex < assetList.count()) ? (NSDictionary)assetList.objectAtIndex(itemIndex) : null;
         } break;

         case SOUND_SOURCE_MY_MUSIC:
            info = (itemIndex < mUserSoundList.size()) ? mUserSoundList.get(itemIndex) : null;
            break;

         default:
            break;
      }
      return info;
   }

   // <><><><><><><><><><><><><><><><> Music Player Controller <><><><><><><><><><><><><><><><><><><>

   private void createAudioPlayer(NSDictionary soundInfo) {
      // Any previous player is stopped and released first, so at most one preview exists. The
      // selection changes even when no player can be created from the path; in that case nothing
      // starts.
      destroyAudioPlayer();
      mSelectedSoundInfo = soundInfo;
      if (mSelectedSoundInfo == null) { return; }

      String soundPath = DecoSoundManager2.shared().getSoundPath(mSelectedSoundInfo);
      mSoundPlayer = SoundHelper.createMediaPlayerFromFile(soundPath);
      if (mSoundPlayer != null) {
         // 완료 시점 리스너 등록
         mSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
               mIsPlaying = false;
               update();
            }
         });

         // 음원 재생
         mSoundPlayer.start();
         mIsPlaying = true;
      }
   }

   private void destroyAudioPlayer() {
      if (mSoundPlayer != null) {
         // Nulling the field after release lets later calls see that there is no player.
         mSoundPlayer.stop();
         mSoundPlayer.release();
         mSoundPlayer = null;
      }
   }

   private void pauseMusic() {
      // Pause keeps the player and the selection. Because playSoundItem only treats a playing item
      // as already selected, the next tap on it builds a new player that starts from the
      // beginning.
      mIsPlaying = false;
      if (mSoundPlayer != null) {
         mSoundPlayer.pause();
      }
   }

   // <><><><><><><><><><><><><><><> Sound Download Controller <><><><><><><><><><><><><><><><><><><>

   private void startDownloadItem(NSDictionary soundInfo) {
      // The listener is set on the shared manager before each start, so progress, finish and
      // failure callbacks come back to this controller.
      SoundDownloadManager.sharedManager().setListener(this);
      SoundDownloadManager.sharedManager().startSoundDownload(soundInfo);
   }

   @Override
   public void onProgressSoundDownload(SoundDownloadManager downloadManager, NSDictionary soundInfo, int progress) {
      // The progress argument is not used here. The refresh makes each row ask the manager for its
      // own percentage in updateDownloadUI.
      mRecyclerAdapter2.notifyDataSetChanged();
   }

   @Override
   public void onFinishSoundDownload(SoundDownloadManager downloadManager, NSDictionary soundInfo) {
      mRecyclerAdapter2.notifyDataSetChanged();
   }

   @Override
   public void onFailSoundDownload(SoundDownloadManager downloadManager, NSDictionary soundInfo) {
      // After the toast, the rows are redrawn from the manager's current state.
      Toast.makeText(getActivity(), getResources().getString(R.string.editor_common_download_fail), Toast.LENGTH_LONG).show();
      mRecyclerAdapter2.notifyDataSetChanged();
   }

   // <><><><><><><><><><><> License Manager Controller <><><><><><><><><><><><><><><><><><><><><><><>

   private void showLicenseInfo(String licenseBy, NSDictionary musicItemInfo) {
      // licenseBy picks the body text. CO and NC use fixed strings, BY appends the sound's
      // reference on a new line, and any other code leaves the body empty. The title shows the
      // code after the license title.
      String title = getResources().getString(R.string.common_license_title);
      String[] buttons = new String[] {getResources().getString(R.string.common_ok)};
      String content = "";
      switch (licenseBy) {
         case "CO":
            content = getResources().getString(R.string.common_license_all_desc);
            break;
         case "NC":
            content = getResources().getString(R.string.common_license_nc_desc);
            break;
         case "BY":
            content = getResources().getString(R.string.common_license_by_desc) + "\n" + AssetCommonAccess.getReference(musicItemInfo);
            break;
         default:
            break;
      }

      // Both a button press and a cancel pop the top controller, which is this dialog.
      DialogController dialogController = new DialogController(title + " " + licenseBy, content, buttons, new DialogController.Delegate() {
         @Override
         public void onBtnClick(DialogController controller, int buttonIndex) {
            getRouter().popCurrentController();
         }
         @Override
         public void onCancel(DialogController controller) {
            getRouter().popCurrentController();
         }
      });

      // FadeChangeHandler(false) keeps the sound screen's view in place beneath the dialog while
      // it is shown.
      getRouter().pushController(RouterTransaction.with(dialogController)
              .pushChangeHandler(new FadeChangeHandler(false))
              .popChangeHandler(new FadeChangeHandler()));
   }

   /**
    * Uses the same dialog flow as showLicenseInfo, with fixed texts for a deprecated item.
    */
   private void showDeprecatedWarning() {
      String title = getResources().getString(R.string.editor_common_deprecated_title);
      String content = getResources().getString(R.string.editor_sound_deprecated_item);
      String[] buttons = new String[] {getResources().getString(R.string.common_ok)};

      DialogController dialogController = new DialogController(title, content, buttons, new DialogController.Delegate() {
         @Override
         public void onBtnClick(DialogController controller, int buttonIndex) {
            getRouter().popCurrentController();
         }
         @Override
         public void onCancel(DialogController controller) {
            getRouter().popCurrentController();
         }
      });

      getRouter().pushController(RouterTransaction.with(dialogController)
              .pushChangeHandler(new FadeChangeHandler(false))
              .popChangeHandler(new FadeChangeHandler()));
   }

   // <><><><><><><><><><><><><><> View Holder For Each <><><><><><><><><><><><><><><><><><><><><><>

   protected class SoundSectionViewHolder extends RecyclerView.ViewHolder {

      /* View Resource */
      @BindView(R.id.tv_pack_name) protected TextView mPackName;
      @BindView(R.id.btn_license) protected ViewGroup mBtnLicense;
      @BindView(R.id.tv_license) protected TextView mTVLicense;
      @BindView(R.id.lock_container) protected FrameLayout mLockContainer;

      private SoundSectionViewHolder(View itemView) {
         super(itemView);
         ButterKnife.bind(this, itemView);
      }

      /**
       * Draws the header for the current mSoundGroup. My Music gets a fixed name with the lock and
       * license hidden. A library pack gets its name, a lock that opens the store, and a license
       * badge, all decided from the pack's first sound.
       */
      public void configure(final NSDictionary packageInfo) {
         if (mSoundGroup == SOUND_SOURCE_MY_MUSIC) {
            // My Music 라이브러리 표시
            mPackName.setText(getResources().getString(R.string.editor_sound_my_music));

            // Locker 제거하기
            mLockContainer.setVisibility(View.INVISIBLE);

            // License 버튼 비노출
            mBtnLicense.setVisibility(View.GONE);
            // The listener is removed too, because holders are recycled between library and My
            // Music headers.
            mBtnLicense.setOnClickListener(null);

         } else if (mSoundGroup == SOUND_SOURCE_VIMO_LIBRARY) {
            // 패키지 이름 표시
            String packageName = AssetPackAccess.getDisplayName(packageInfo);
            mPackName.setText(packageName);

         /* LOCKER 표시하기 */
            // Lock 여부를 결정하기 위해서는 Pack 상 첫번째 Sound 를 기준으로 해야 한다.
            NSArray assetList = AssetPackAccess.getAssetList(packageInfo);
            // Precondition: the pack's asset list is non-empty, since index 0 is read without a
            // check.
            final NSDictionary soundItem = (NSDictionary) assetList.objectAtIndex(0);
            if (IAPProduct.shared().isSoundAvailable(soundItem)) {
               // Locker 제거하기
               mLockContainer.setVisibility(View.INVISIBLE);
               // A recycled holder may still carry the store listener from a locked pack, so it is
               // removed here.
               mLockContainer.setOnClickListener(null);
            } else {
               mLockContainer.setVisibility(View.VISIBLE);
               mLockContainer.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     showStore();
                  }
               });
            }

         /* LICENSE 버튼 표시하기 */
            // License 버튼은 Pack 상 첫번째 Sound 를 기준으로 하여 전체에 적용한다.
            final String licenseBy = DecoManagerFacade.getAssetLicenseType(soundItem);
            // A null license type hides the badge. CO, NC and BY each map to their own short
            // label.
            if (licenseBy != null) {
               int textId = 0;
               switch (licenseBy) {
                  case "CO":
                     textId = R.string.common_license_co;
                     break;
                  case "NC":
                     textId = R.string.common_license_nc;
                     break;
                  case "BY":
                     textId = R.string.common_license_by;
                     break;
                  default:
                     break;
               }

               mBtnLicense.setVisibility(View.VISIBLE);
               mTVLicense.setText(textId);
               mBtnLicense.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     // licenseBy and soundItem are captured at bind time, so the dialog shows this
                     // pack's values. A later rebind installs a new listener.
                     showLicenseInfo(licenseBy, soundItem);
                  }
               });
            } else {
               mBtnLicense.setVisibility(View.GONE);
               mBtnLicense.setOnClickListener(null);
            }
         }
      }
   }

   /**
    * Row for one sound: its name, its duration, and either a play/pause icon, a download icon or a
    * progress percentage, with a focus color on the selected row.
    */
   protected class SoundItemViewHolder extends RecyclerView.ViewHolder {

      /* View Resources */
      @BindView(R.id.iv_play) protected ImageView mIvPlay;
      @BindView(R.id.iv_download) protected ImageView mIvDownload;
      @BindView(R.id.progress_container) protected FrameLayout mProgressContainer;
      @BindView(R.id.progressBar) protected ProgressBar mProgressBar;
      @BindView(R.id.tv_progess) protected TextView mTvProgress;
      @BindView(R.id.tv_sound_name) protected TextView mTvSoundName;
      @BindView(R.id.tv_duration) protected TextView mTvDuration;

      /**
       * The sound this row currently shows. The click listeners read it at click time, so they
       * follow rebinding.
       */
      private NSDictionary mSoundInfo = null;

      private SoundItemViewHolder(View itemView) {
         super(itemView);
         ButterKnife.bind(this, itemView);
      }

      private void configure(NSDictionary soundInfo) {
         mSoundInfo = soundInfo;

         // 음원 이름 표시
         String soundName = DecoManagerFacade.getAssetDisplayName(soundInfo);
         mTvSoundName.setText(soundName);

         // 음원 길이 표시
         long durationInMS = DecoSoundManager2.shared().getSoundDurationMillis(soundInfo);
         String timeStr = TimeConvert.timeToStringMMSS_S(durationInMS);
         mTvDuration.setText(timeStr);

         // 다운로드 UI 표시하기
         updateDownloadUI();

         // 포커스 처리
         if((mSelectedSoundInfo != null) && soundInfo.equals(mSelectedSoundInfo)) {
            setFocus(true);
            showPlayIcon(!mIsPlaying);
         } else {
            setFocus(false);
            showPlayIcon(true);
         }

         // Asset Deprecated 처리
         if (DecoManagerFacade.assetIsDeprecated(soundInfo)) {
            // Deprecated rows stay in the list but are dimmed. A tap on one only shows the warning
            // and never plays or downloads.
            itemView.setAlpha(0.5f); // 반투명하게
            itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  if (mSoundInfo == null) { return; }
                  showDeprecatedWarning();
               }
            });
         } else {
            itemView.setAlpha(1.0f); // 불투명 복구
            itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  if (mSoundInfo == null) { return; }

                  // 라이선스 체크
                  String licenseBy = AssetCommonAccess.getLicenseType(mSoundInfo);
                  // The BY dialog opens only while mIsPlaying is false, so tapping a BY sound
                  // while any sound plays skips it. The item click still runs after the dialog is
                  // pushed.
                  if (licenseBy.equals("BY") && !mIsPlaying) {
                     showLicenseInfo("BY", mSoundInfo);
                  }

                  onItemClick(mSoundInfo);

                  // 아이템 선택 이후 다운로드 UI 업데이트
                  updateDownloadUI();
               }
            });
         }
      }

      private void updateDownloadUI() {
         // Three states. A sound that needs downloading and is idle shows the download icon. One
         // that is downloading shows the progress box, where 42 becomes "42%". One already on the
         // device shows the play icon.
         boolean isDownloadItem = DecoSoundManager2.shared().needDownload(mSoundInfo);
         if (isDownloadItem) {
            mIvPlay.setVisibility(View.GONE);

            boolean isDownloading = SoundDownloadManager.sharedManager().isDownloading(mSoundInfo);
            if (isDownloading) { // 다운로드 진행 중인 상태
               mIvDownload.setVisibility(View.GONE);
               mProgressContainer.setVisibility(View.VISIBLE);

               int progress = SoundDownloadManager.sharedManager().getProgressFromSoundInfo(mSoundInfo);
               mProgressBar.setProgress(progress);
               mTvProgress.setText(String.format(Locale.ENGLISH, "%d%%", progress));

            } else { // 다운로드 대기 상태
               mIvDownload.setVisibility(View.VISIBLE);
               mProgressContainer.setVisibility(View.GONE);
            }

         } else {
            mIvPlay.setVisibility(View.VISIBLE);
            mIvDownload.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.GONE);
         }
      }

      private void setFocus(boolean isFocus) {
         // One packed color int is used for the focused row and the other for the rest; each is
         // applied to the icon tint and both texts.
         int textColor = isFocus ? -14237509 : -3092272;
         mIvPlay.setColorFilter(textColor);
         mTvSoundName.setTextColor(textColor);
         mTvDuration.setTextColor(textColor);
      }

      private void showPlayIcon(boolean isPlay) {
         int imageId = isPlay ? R.drawable.sound_play : R.drawable.sound_pause;
         mIvPlay.setImageResource(imageId);
      }

   }

   //------------ Item Click Handler -----------

   private void onItemClick(NSDictionary soundInfo) {
      if (soundInfo == null) { return; }

      // needDownload being true means the sound is not local yet. A tap then starts a download
      // unless one is already running for it; otherwise the sound plays or pauses.
      boolean downloaded = DecoSoundManager2.shared().needDownload(soundInfo);
      if (downloaded) { // 다운로드 필요한 아이템을 클릭했을 때, 다운로드가 진행 중이지 않다면
         if (SoundDownloadManager.sharedManager().isDownloading(soundInfo)) { return; }
         startDownloadSoundItem(soundInfo);

      } else { // 다운로드 아이템을 클릭했을 때
         playSoundItem(soundInfo);
      }
   }

   private void playSoundItem(NSDictionary soundInfo) {
      // Tapping the same item while it plays pauses it. Anything else, including that same item
      // once paused, creates a new player and selects it.
      boolean alreadyExist = (mIsPlaying && mSelectedSoundInfo.equals(soundInfo));
      if (alreadyExist) { // 이미 선택된 아이템에 대해서 클릭했다면, 재생 멈추기
         pauseMusic();
         // A plain adapter refresh is enough here to flip the row's icon, because the selection
         // itself has not changed.
         mRecyclerAdapter2.notifyDataSetChanged();
      } else { // 다른 아이템에 대해서 클릭한 경우 재생
         createAudioPlayer(soundInfo);
         update();
      }
   }

   private void startDownloadSoundItem(NSDictionary soundInfo) {
      startDownloadItem(soundInfo); // Download Sound Item
   }

   @Override
   protected boolean taEnabled() { return true; }

   @Override
   protected int layoutResID() { return R.layout.controller_deco_add_sound; }

   @Override
   protected String taTestName() { return "SoundAddTA"; }

   /**
    * Cursor for playAll and checkAll, walking item by item across sections. reset sets it back to
    * (0, 0).
    */
   private int mTA_sectionIndex, mTA_itemIndex;

   @Override
   protected boolean taHandleCommands(TACommand command, VLTAUnit unit) {
      // Most commands advance the script engine at once. playAll and checkAll call next only when
      // the cursor returns null. Unknown names return false to the caller.
      if (super.taHandleCommands(command, unit)) { return true; }

      switch (command.name()) {
         case "playAll":
            taCmdPlayAll(command, unit);
            break;

         case "checkAll":
            taCmdCheckAll(command, unit);
            break;

         case "reset":
            TAScriptEngine.INSTANCE.next();
            mTA_sectionIndex = 0; mTA_itemIndex = 0;
            // argInt(1) is the delay before the next step.
            unit.flow_scheduleNext(command.argInt(1));
            break;

         case "selectSource":
            taCmdSelectSource(command, unit);
            break;

         case "selectItem":
            TAScriptEngine.INSTANCE.next();
            ta_selectItem(command);
            // selectItem takes its mode from arg 1 and its delay from arg 2.
            unit.flow_scheduleNext(command.argInt(2));
            break;

         case "done":
            TAScriptEngine.INSTANCE.next();
            onBtnDone();
            unit.flow_finish();
            break;

         case "exit":
         case "cancel":
            TAScriptEngine.INSTANCE.next();
            onBtnCancel();
            unit.flow_finish();
            break;

         default:
            return false;
      }
      return true;
   }

   /**
    * Arg 1 picks the source: "vllo" for the library, "user" for My Music. Anything else is logged,
    * and the step still goes on after the delay in arg 2.
    */
   private void taCmdSelectSource(TACommand command, VLTAUnit unit) {
      TAScriptEngine.INSTANCE.next();
      String execParam = command.argString(1);
      switch (execParam) {
         case "vllo":
            onBtnVimoLib();
            break;

         case "user":
            onBtnMyLib();
            break;

         default:
            taPrintCmd(command, "unknown target");
            break;
      }
      unit.flow_scheduleNext(command.argInt(2));
   }

   private void taCmdCheckAll(TACommand command, VLTAUnit unit) {
      NSDictionary item = ta_nextItem();
      if (item != null) {
         onItemClick(item);
      } else {
         TAScriptEngine.INSTANCE.next();
      }
      unit.flow_scheduleNext(command.argInt(1));
   }

   /**
    * Waits for the sound's length before the next item, capped at 300000 ms. A 7-minute sound
    * waits 300000 ms and a 90 s sound waits 90000 ms. Once the cursor is exhausted, the script
    * advances and arg 1 becomes the delay.
    */
   private void taCmdPlayAll(TACommand command, VLTAUnit unit) {
      int interval;

      NSDictionary item = ta_nextItem();
      if (item != null) {
         onItemClick(item);
         interval = (int) DecoSoundManager2.shared().getSoundDurationMillis(item);
         interval = Math.min(interval, 300 * 1000); // 최대 5분 이하로 제한

      } else {
         TAScriptEngine.INSTANCE.next();
         interval = command.argInt(1);
      }
      unit.flow_scheduleNext(interval);
   }

   /**
    * Returns the item at the cursor and then moves the cursor on, rolling to the next section at
    * the end of one. Example: packs of 2 and 1 items yield (0,0), (0,1), (1,0), then (2,0), which
    * returns null. In My Music the walk stops after section 0.
    */
   private NSDictionary ta_nextItem() {
      taPrint("item (" + mTA_sectionIndex + ", " + mTA_itemIndex + ")");

      if (mSoundGroup == SOUND_SOURCE_MY_MUSIC && mTA_sectionIndex > 0) { return null; }

      NSDictionary item = getSoundItemInfo(mTA_sectionIndex, mTA_itemIndex);

      mTA_itemIndex++;
      if (mTA_itemIndex >= getSoundItemCount(mTA_sectionIndex)) {
         mTA_sectionIndex++;
         mTA_itemIndex = 0;
      }

      return item;
   }

   private void ta_selectItem(TACommand command) {
      String mode = command.argString(1);

      NSDictionary item = null;
      switch(mode) {
         case "random":
            // Picks a random section in [0, package count) and a random item in [0, item count).
            // An empty section falls back to index 0, which resolves to null, so no click happens.
            int sectionIndex = new Random().nextInt(getPackageCount());
            int itemCount = getSoundItemCount(sectionIndex);
            int itemIndex = (itemCount != 0) ? new Random().nextInt(itemCount) : 0;
            item = getSoundItemInfo(sectionIndex, itemIndex);
            break;

         default:
            break;
      }

      if (item != null) {
         onItemClick(item);
      }
   }
}
