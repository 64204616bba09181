/*
 * Runs the screen shown after an export finishes: it reports that the file was saved, offers share
 * targets that depend on the media format, and hands the output to other apps through ACTION_SEND
 * intents or uploads its bytes to Facebook after a login. When the view is bound, it gathers
 * reference lines for "BY"-licensed sounds in the project into mByLicenseDesc. That text is added
 * to every share caption and, on the first attach, shown in a dialog and copied to the clipboard.
 * Binding also bumps a stored share counter, plays a finish sound and builds the looping wait
 * indicator that the Facebook upload shows. Activity results for this screen's own share request
 * codes are dropped, and all other results go to the static Facebook callback manager.
 */
package com.jalvomex.vidmakeditor.trump.controllers.export;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.dd.plist.NSDictionary;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jalvomex.swfinterface.SWFController;
import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.Answers.AnswersHelper;
import com.jalvomex.vidmakeditor.trump.AppConfig;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.MediaPreviewController;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.utils.DialogController;
import com.jalvomex.vidmakeditor.trump.export_ui.ExportInfo;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TACommand;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TAScriptEngine;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.VLTAUnit;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRTextView;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.sound.SoundData;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.resourceManager.AssetCommonAccess;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.resourceManager.DecoSoundManager2;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareController extends TAControllerBase {
	/**
	 * Instance encapsulation.
	 */
	private Project mProject;
	/**
	 * Supplies mMediaFormat (0 is handled as video, any other value as GIF), mOutputURI for share
	 * intents, and mOutputPath for preview and for the file read during the Facebook upload.
	 */
	private ExportInfo mExportInfo;

	/**
	 * Stays empty unless at least one BY-licensed sound is found, so captions then carry only the
	 * hashtag line.
	 */
	private String mByLicenseDesc;
	/**
	 * Number of distinct BY-licensed sound IDs found by collectByLicenseDesc; onAttach shows the
	 * license dialog only when it is above zero.
	 */
	private int mByLicenseCount;
	/**
	 * Makes the license dialog appear at most once per controller instance, even when onAttach
	 * runs again.
	 */
	private boolean mLicenseInfoShown;

	/**
	 * Interface objects.
	 */
	@BindView(R.id.tv_video_saved)	protected DRTextView mVideoSaveTv;
	@BindView(R.id.target_email) protected ImageView mIvEmail;
	@BindView(R.id.target_youtube) protected ImageView mIvYoutube;
	@BindView(R.id.target_instagram) protected ImageView mIvInstagram;
	@BindView(R.id.target_facebook) protected ImageView mIvFacebook;
	@BindView(R.id.btn_preview) protected ImageButton mBtnPreview;
	@BindView(R.id.container_indicator) protected ViewGroup mIndicatorContainer;
	@BindView(R.id.swf_indicator) protected SWFView mIndicator;

	//alarm sound
	private SoundPool mSoundPool;

	//indicator
	private SWFController mWaitSWFControl = null;

	/**
	 * Indices for isAppInstallFromIndex; only EXPORT_INSTAGRAM and EXPORT_YOUTUBE are actually
	 * checked there.
	 */
	public static final int EXPORT_GALLERY = 0,
			EXPORT_INSTAGRAM = 1,
			EXPORT_YOUTUBE = 2,
			EXPORT_FACEBOOK = 3,
			EXPORT_OTHER = 4;
	private static final String BUNDLE_ID_INSTAGRAM = "com.instagram.android";
	private static final String BUNDLE_ID_YOUTUBE= "com.google.android.youtube";
	private static final String MIMETYPE_VIDEO_MP4 = "video/mp4";
	private static final String MIMETYPE_GIF = "image/gif";

	/**
	 * Request codes passed with share launches so that onActivityResult can tell them apart from
	 * Facebook login results.
	 */
	private static final int REQUEST_CODE_SHARE_TO_EMAIL = 0;
	private static final int REQUEST_CODE_SHARE_TO_APP = 1;

	/**
	 * Constructor.
	 */
	public ShareController(Project mProject, ExportInfo mExportInfo)
	{
		this.mProject = mProject;
		this.mExportInfo = mExportInfo;

		mByLicenseDesc = "";
		mByLicenseCount = 0;
		mLicenseInfoShown = false;
	}

	/**
	 * Static, so one manager is shared by every instance; it is created lazily on the first
	 * Facebook tap and not cleared in this class.
	 */
	public static CallbackManager fbCallbackManager;

	/**
	 * Passes the bundle on to the base class only; this class reads nothing from it.
	 */
	public ShareController(Bundle bundle) {
		super(bundle);
	}

	/**
	 * Base class method overrides
	 */
	@Override
	protected void onViewBound(View view)
	{
		super.onViewBound(view);

		/** Answers. */
		AnswersHelper.currentContentView(AnswersHelper.SHARE);

		// Must run here so that mByLicenseCount and mByLicenseDesc are set before onAttach checks
		// them; the return value is not needed because the fields are filled directly.
		collectByLicenseDesc();

		/** video display */
		if(mExportInfo.mMediaFormat == 0) {
			// Format 0 is video, so email is hidden; for GIF, the three video-only targets are
			// hidden instead.
			mVideoSaveTv.setText(getResources().getString(R.string.share_save_album_video_success));
			mIvEmail.setVisibility(View.GONE);
		} else {
			mVideoSaveTv.setText(getResources().getString(R.string.share_save_album_gif_success));
			mIvInstagram.setVisibility(View.GONE);
			mIvYoutube.setVisibility(View.GONE);
			mIvFacebook.setVisibility(View.GONE);
		}

		/** indicator */
		mWaitSWFControl = SWFController.build(DecoManagerFacade.getIndicatorMovie(), null)
				.withRepeat(true)
				.withTargetView(mIndicator);

		/** count up share */
		int shareCount = AppConfig.getIntConfigValue(getActivity(), "kAppConfigShareCount", 0);
		// Read, increment, write: a stored 4 becomes 5, and the default of 0 makes the first share
		// store 1.
		shareCount++;
		AppConfig.setIntConfigValue(getActivity(), "kAppConfigShareCount", shareCount);

		/** alarm */
		playAlarm();
	}

	@Override
	protected void onAttach(View view)
	{
		super.onAttach(view);

		/** check license display */
		if(mByLicenseCount > 0 && mLicenseInfoShown == false) {
			// The flag is set before the dialog is pushed, so later attaches skip this block.
			mLicenseInfoShown = true;
			showLicenseInfo(mByLicenseDesc);
		}

	}

	@Override
	protected void onDestroyView(View view)
	{
		/** indicator */

		if(mWaitSWFControl != null) {
			// Nulling the field makes showWaitingIndicator and hideWaitingIndicator skip the
			// controller once it is destroyed.
			mWaitSWFControl.destroy();
			mWaitSWFControl = null;
		}

		/** alarm sound */
		if(mSoundPool != null) {
			// Frees the sound resources; the field is set only when the alarm setting was enabled,
			// hence the null check.
			mSoundPool.release();
			mSoundPool = null;
		}

		super.onDestroyView(view);
	}

	@Override
	protected void onDestroy()
	{
		// Drops the references once the controller is gone for good; views are already released in
		// onDestroyView.
		mProject = null;
		mExportInfo = null;

		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//share results need no handling.
		if(REQUEST_CODE_SHARE_TO_EMAIL == requestCode) return;
		if(REQUEST_CODE_SHARE_TO_APP == requestCode) return;

		//forward other results to the facebook callback.
		if (fbCallbackManager != null) {
			// Passes the Facebook login activity's result to the callback registered in
			// onBtnFacebook, which then uploads or shows a failure.
			fbCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * ShareController's control methods
	 */
	@OnClick(R.id.btn_back)
	public void onBtnGoBack()
	{
		// Pops this share screen off the main router.
		popCurrentControllerFromMainRouter();
	}
	@OnClick(R.id.btn_home)
	public void onBtnGoHome()
	{
		// Pops the main router back to its root controller.
		popToRootInMainRouter();
	}

	@OnClick(R.id.target_instagram)
	public void onBtnInstagram()
	{
		boolean isInstalled = false;

		if (isAppInstallFromIndex(EXPORT_INSTAGRAM)) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("video/*");
			share.putExtra(Intent.EXTRA_STREAM, mExportInfo.mOutputURI);
			share.putExtra(Intent.EXTRA_TEXT, "#VIDMAK \n" + mByLicenseDesc);

			final PackageManager pm = getApplicationContext().getPackageManager();
			final List<ResolveInfo> matches = pm.queryIntentActivities(share, 0);
			for (final ResolveInfo info : matches) {
				if (info.activityInfo.name.contains("instagram")) {
					final ComponentName name = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
					// The intent is pinned to the matched component and started in a new task.
					share.addCategory(Intent.CATEGORY_LAUNCHER);
					share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					share.setComponent(name);
					// The result comes back with REQUEST_CODE_SHARE_TO_APP, which onActivityResult
					// ignores.
					startActivityForResult(share, REQUEST_CODE_SHARE_TO_APP);
					isInstalled = true;
					break;
				}
			}

			// instagram not install
			if(isInstalled == false) {
				showNotInstalledPopup(getResources().getString(R.string.share_not_install_instagram));
			} else {
				// Analytics are logged only when an Instagram activity was actually launched.
				AnswersHelper.share("Instagram", mProject, "VIDEO");
			}
		}
		else {
			// instagram not install
			showNotInstalledPopup(getResources().getString(R.string.share_not_install_instagram));
		}
	}

	@OnClick(R.id.target_facebook)
	public void onBtnFacebook()
	{
		/** create instance */
		if(fbCallbackManager == null) {
			// Created once and reused, so that login results forwarded by onActivityResult reach
			// the callback registered below.
			fbCallbackManager = CallbackManager.Factory.create();
		}

		/** check current login */
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		//already login
		if(accessToken != null) {
			boolean isVideoPublishable = false;

			// A current token alone is not enough: it must also hold "publish_actions". Without
			// it, control falls through to the login request below.
			for (String permission : AccessToken.getCurrentAccessToken().getPermissions()) {
				if (permission.compareTo("publish_actions") == 0) {
					isVideoPublishable = true;
					break;
				}
			}

			if(isVideoPublishable) {
				fbUploadVideo();
				return;
			}
		}

		/** login - with Simple publish type. */
		LoginManager.getInstance().logInWithPublishPermissions(this.getActivity(), Collections.singletonList("publish_actions"));
		LoginManager.getInstance().registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				/** upload */
				fbUploadVideo();
			}
			@Override
			public void onCancel() {
				// Cancel and error both hide the indicator and show the failure popup; only
				// onSuccess goes on to upload.
				hideWaitingIndicator();
				showUploadResultPopup(false);
			}
			@Override
			public void onError(FacebookException e) {
				hideWaitingIndicator();
				showUploadResultPopup(false);
			}
		});
	}

	@OnClick(R.id.target_youtube)
	public void onBtnYouTube()
	{
		boolean isYoutubeInstalled = false;

		// Unlike Instagram, the MIME type here follows the format: video/mp4 for 0 and image/gif
		// otherwise.
		if (isAppInstallFromIndex(EXPORT_YOUTUBE)) {
			Intent share = new Intent(Intent.ACTION_SEND);

			if(mExportInfo.mMediaFormat == 0) {
				share.setType(MIMETYPE_VIDEO_MP4);
			} else {
				share.setType(MIMETYPE_GIF);
			}

			share.putExtra(Intent.EXTRA_STREAM, mExportInfo.mOutputURI);
			share.putExtra(Intent.EXTRA_TEXT, "#VIDMAK \n" + mByLicenseDesc);

			final PackageManager pm = getApplicationContext().getPackageManager();
			final List<ResolveInfo> matches = pm.queryIntentActivities(share, 0);
			for (final ResolveInfo info : matches) {
				// Matched on the activity class name containing "youtube"; the first match is
				// launched and the loop stops.
				if (info.activityInfo.name.contains("youtube")) {
					final ComponentName name = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
					share.addCategory(Intent.CATEGORY_LAUNCHER);
					share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					share.setComponent(name);
					startActivityForResult(share, REQUEST_CODE_SHARE_TO_APP);
					isYoutubeInstalled = true;
					break;
				}
			}

			// youtube not install
			if(isYoutubeInstalled == false) {
				// Reached when the package is launchable but no YouTube activity accepted this
				// intent.
				showNotInstalledPopup(getResources().getString(R.string.share_not_install_youtube));
			} else {
				AnswersHelper.share("YouTube", mProject, "VIDEO");
			}
		}
		else {
			// youtube not install
			showNotInstalledPopup(getResources().getString(R.string.share_not_install_youtube));
		}
	}

	@OnClick(R.id.target_email)
	public void onBtnEmail()
	{
		Intent share = new Intent(Intent.ACTION_SEND);

		//email share is offered for gif only.
		share.setType(MIMETYPE_GIF);
		share.putExtra(Intent.EXTRA_STREAM, mExportInfo.mOutputURI);

		// open email client chooser
		try {
			startActivityForResult(Intent.createChooser(share, "Choose Email Client"), REQUEST_CODE_SHARE_TO_EMAIL);
		} catch (Exception e) {
			// If the chooser cannot start, the error is printed and an error dialog is pushed
			// instead.
			e.printStackTrace();

			//show popup.
			String title = getResources().getString(R.string.common_error);
			String text = getResources().getString(R.string.settings_email_error_message);
			String[] btnTxts = {getResources().getString(R.string.common_ok)};
			DialogController dialog = new DialogController(title, text, btnTxts, new DialogController.Delegate() {
				@Override
				public void onBtnClick(DialogController dialog, int btnIndex) {
					popCurrentControllerFromMainRouter();
				}
				@Override
				public void onCancel(DialogController dialog) {
					popCurrentControllerFromMainRouter();
				}
			});
			pushControllerOnMainRouter(RouterTransaction.with(dialog)
					.pushChangeHandler(new FadeChangeHandler(false))
					.popChangeHandler(new FadeChangeHandler()));
		}

		// Logged whether or not the chooser opened, because it sits after the try/catch.
		AnswersHelper.share("EMail", mProject, "GIF");
	}

	@OnClick(R.id.target_others)
	public void onBtnOthers()
	{
		Intent share = new Intent(Intent.ACTION_SEND);

		if(mExportInfo.mMediaFormat == 0) {
			share.setType(MIMETYPE_VIDEO_MP4);
		} else {
			share.setType(MIMETYPE_GIF);
		}

		share.putExtra(Intent.EXTRA_STREAM, mExportInfo.mOutputURI);
		share.putExtra(Intent.EXTRA_TEXT, "#VIDMAK \n" + mByLicenseDesc);
		// The result of the system chooser comes back under REQUEST_CODE_SHARE_TO_APP and is
		// ignored.
		startActivityForResult(Intent.createChooser(share, "Share to"), REQUEST_CODE_SHARE_TO_APP);

		// The analytics label follows the same format test as the MIME type above.
		AnswersHelper.share("Other", mProject, mExportInfo.mMediaFormat == 0 ? "VIDEO" : "GIF");
	}

	@OnClick(R.id.btn_preview)
	public void onBtnPreview()
	{
		// Note the different encoding: the preview takes 1 for video and 0 otherwise, based on
		// isVideoFormat() rather than mMediaFormat. It is given the file path, not the URI.
		int mediaType = mExportInfo.isVideoFormat() ? 1 : 0;
		pushControllerOnMainRouter(RouterTransaction.with(new MediaPreviewController(mediaType, mExportInfo.mOutputPath))
				.pushChangeHandler(new FadeChangeHandler(false))
				.popChangeHandler(new FadeChangeHandler()));

	}

	private String collectByLicenseDesc()
	{
		// Builds a title line followed by one reference line per distinct BY-licensed sound.
		// Example: sound IDs A, A, B, all BY, give a count of 2 and the text title, refA and refB,
		// each followed by a newline.
		StringBuilder licenseInfo = new StringBuilder();
		Map<String, String> visited = new HashMap<>();

		// The fields are reset first so that repeated calls do not add to earlier counts.
		mByLicenseCount = 0;
		mByLicenseDesc = "";
		licenseInfo.append(getResources().getString(R.string.common_license_title));
		licenseInfo.append("\n");

		//sound data.
		for (DecoData data : mProject.getSoundDecoDataList()) {
			// Entries that are null or have no sound ID are skipped.
			SoundData soundData = (SoundData)data;

			//check validate
			if(soundData == null || soundData.getSoundID() == null) continue;
			// Only BY IDs are added to visited, so a repeated non-BY ID is looked up again each
			// time it appears.
			if(visited.containsKey(soundData.getSoundID())) continue;

			NSDictionary dic = DecoSoundManager2.shared().getSoundInfoFromName(soundData.getSoundID());
			String licenseType = AssetCommonAccess.getLicenseType(dic);

			//filter only by license
			if(licenseType.equals("BY") == true) {
				licenseInfo.append(AssetCommonAccess.getReference(dic));
				licenseInfo.append("\n");

				visited.put(soundData.getSoundID(), soundData.getSoundID());
				++mByLicenseCount;
			}
		}

		//only when some BY licensed sound was found.
		if(mByLicenseCount > 0) {
			// When the count is 0, the title-only text is thrown away and mByLicenseDesc stays
			// empty.
			mByLicenseDesc = licenseInfo.toString();
		}

		return mByLicenseDesc;
	}

	private void playAlarm()
	{
		// The alarm is on by default when the setting has never been stored.
		boolean exportAlarm = AppConfig.getBooleanConfigValue(getApplicationContext(), "kAPP_CONFIG_EXPORT_FINISH_ALARM", true);
		if(exportAlarm == true) {
			// Loading is asynchronous, so playback is started in the load-complete listener using
			// the returned sample ID i: full left and right volume, priority 0, no loop (plays
			// once), normal rate.
			mSoundPool = new SoundPool.Builder().build();
			mSoundPool.load(getApplicationContext(), R.raw.export_finish_alarm, 1);
			mSoundPool.setOnLoadCompleteListener((soundPool, i, i1) -> {
				soundPool.play(
						i,
						1.0f, 1.0f,
						0,
						0,
						1.0f
				);
			});
		}
	}

	// targets other than instagram and youtube are treated as installed
	private boolean isAppInstallFromIndex(int index) {
		// Starts as true, so any index other than the two checked cases counts as installed.
		boolean isInstall = true;

		switch(index)
		{
			case EXPORT_INSTAGRAM:
				// An app counts as installed when the package manager has a launch intent for its
				// package name.
				isInstall = getApplicationContext().getPackageManager().getLaunchIntentForPackage(BUNDLE_ID_INSTAGRAM) != null;
				break;
			case EXPORT_YOUTUBE:
				isInstall = getApplicationContext().getPackageManager().getLaunchIntentForPackage(BUNDLE_ID_YOUTUBE) != null;
				break;
		}
		return isInstall;
	}

	/**
	 * Pushes a one-button error dialog over this screen. Both the button and cancel pop the
	 * current controller, which after the push is the dialog itself.
	 */
	private void showNotInstalledPopup(String msg) {
		String title = getResources().getString(R.string.common_error);
		String text = msg;
		String[] btnTxts = {getResources().getString(R.string.common_ok)};
		DialogController dialog = new DialogController(title, text, btnTxts, new DialogController.Delegate() {
			@Override
			public void onBtnClick(DialogController dialog, int btnIndex) {
				popCurrentControllerFromMainRouter();
			}
			@Override
			public void onCancel(DialogController dialog) {
				popCurrentControllerFromMainRouter();
			}
		});
		pushControllerOnMainRouter(RouterTransaction.with(dialog)
				.pushChangeHandler(new FadeChangeHandler(false))
				.popChangeHandler(new FadeChangeHandler()));
	}

	/**
	 * Only the title changes with the outcome; the body text is empty.
	 */
	private void showUploadResultPopup(boolean isSuccess) {
		String title = (isSuccess == true) ? getResources().getString(R.string.share_upload_success)
				: getResources().getString(R.string.share_upload_fail);
		String text = "";
		String[] btnTxts = {getResources().getString(R.string.common_ok)};
		DialogController dialog = new DialogController(title, text, btnTxts, new DialogController.Delegate() {
			@Override
			public void onBtnClick(DialogController dialog, int btnIndex) {
				popCurrentControllerFromMainRouter();
			}
			@Override
			public void onCancel(DialogController dialog) {
				popCurrentControllerFromMainRouter();
			}
		});
		pushControllerOnMainRouter(RouterTransaction.with(dialog)
				.pushChangeHandler(new FadeChangeHandler(false))
				.popChangeHandler(new FadeChangeHandler()));
	}

	private void showLicenseInfo(String desc) {
		String title = getResources().getString(R.string.common_license_title);
		String content = getResources().getString(R.string.common_license_request) + "\n" + desc;
		String[] buttons = {
				getResources().getString(R.string.common_copy_to_clipboard)
		};

		// setup system clip
		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(title, desc);
		clipboard.setPrimaryClip(clip);

		//show modal view
		DialogController dialog = new DialogController(title, content, buttons, new DialogController.Delegate() {
			@Override
			public void onBtnClick(DialogController dialog, int btnIndex) {
				popCurrentControllerFromMainRouter();
			}
			@Override
			public void onCancel(DialogController dialog) {
				popCurrentControllerFromMainRouter();
			}
		});
		pushControllerOnMainRouter(RouterTransaction.with(dialog)
				.pushChangeHandler(new FadeChangeHandler(false))
				.popChangeHandler(new FadeChangeHandler()));

	}

	/**
	 * Shows the container and starts the looping animation if it was built in onViewBound.
	 */
	private void showWaitingIndicator() {
		mIndicatorContainer.setVisibility(View.VISIBLE);

		if(mWaitSWFControl != null) {
			mWaitSWFControl.start();
		}
	}

	/**
	 * Hides the container and stops the animation; this also runs on login cancel or error, when
	 * it may never have been shown.
	 */
	private void hideWaitingIndicator() {
		mIndicatorContainer.setVisibility(View.GONE);

		if(mWaitSWFControl != null) {
			mWaitSWFControl.stop();
		}
	}

	private void fbUploadVideo()
	{
		/** indicator */
		showWaitingIndicator();

		/** upload start */
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// POSTs to "me/videos" with the current token. The callback hides the indicator and treats
		// a response with no error as success, logging analytics only in that case.
		GraphRequest request = GraphRequest.newPostRequest(accessToken, "me/videos", null, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				//no error in the response means the upload succeeded.
				hideWaitingIndicator();

				if(response.getError() == null) {
					/** Answers. */
					AnswersHelper.share("FaceBook", mProject, "VIDEO");

					showUploadResultPopup(true);
				} else {
					showUploadResultPopup(false);
				}
			}
		});
		// The file bytes, under a key chosen by format, and the caption are added to the request's
		// own parameter bundle, which is then set back before the request runs.
		Bundle parameters = request.getParameters();
		try {
			// The whole output file is read into memory. If reading fails, the exception is
			// printed and no request is sent.
			byte[] videoData = readBytes(mExportInfo.mOutputPath);
			if(mExportInfo.mMediaFormat == 0) {
				parameters.putByteArray("video.mp4", videoData);
			} else {
				parameters.putByteArray("video.gif", videoData);
			}
			parameters.putString("description", " #VIDMAK \n" + mByLicenseDesc);
			request.setParameters(parameters);
			request.executeAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private byte[] readBytes(String filePath) throws IOException {
		// Try-with-resources closes the stream. The file is read in 1024-byte chunks: a 2500-byte
		// file yields reads of 1024, 1024 and 452, then -1 ends the loop.
		try (InputStream inputStream = new FileInputStream(filePath)) {
			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				byteBuffer.write(buffer, 0, len);
			}
			return byteBuffer.toByteArray();
		}
	}

	/**
	 *
	 * TA test utility
	 *
	 */

	//base - TA
	@Override
	protected boolean taEnabled()
	{
		// Turns test automation on for this screen under the name below.
		return true;
	}
	@Override
	protected String taTestName()
	{
		return "ShareTA";
	}

	//ta commands
	@Override
	protected boolean taHandleCommands(TACommand command, VLTAUnit unit)
	{
		boolean isHandled = false;

		//filter TA command
		if (super.taHandleCommands(command, unit) == true) {
			isHandled = true;
		} else {
			switch (command.name()) {
				case "enter": {
					//move to next script.
					TAScriptEngine.INSTANCE.next();
					isHandled = taCmdEnter(command, unit);
					break;
				}
				case "cancel":
				case "exit": {
					//move to next script.
					TAScriptEngine.INSTANCE.next();
					// Leaves the screen, then ends this controller's test flow; both "cancel" and
					// "exit" behave the same.
					onBtnGoBack();

					//finish test in this controller.
					unit.flow_finish();

					isHandled = true;
					break;
				}
			}
		}

		return isHandled;
	}

	//utils
	private boolean taCmdEnter(TACommand command, VLTAUnit unit)
	{
		boolean isSuccess = true;

		// Argument 1 names the target screen; "preview" is the only one handled, and anything else
		// or no argument returns false.
		String target = command.argString(1);
		if(target != null) {
			switch (target) {
				case "preview": {
					//call
					onBtnPreview();

					//forward the test to the pushed controller.
					getTopController().taConfigure(defaultTAListener(unit));
					getTopController().taStart();

					break;
				}
				default: {
					isSuccess = false;

					taPrintCmd(command, "ERROR: unknown target screen");
					break;
				}
			}
		}
		else {
			isSuccess = false;

			taPrintCmd(command, "ERROR: no enter target"); //internal error flow
		}

		return isSuccess;
	}

	@Override
	protected int layoutResID() { return R.layout.controller_share_v2; }

}
