/*
 * Runs the settings screen. It shows app version info, and each tapped row either pushes a
 * controller on the main router (the store, dialogs) or starts an outside activity through an
 * intent (purchase restore, the store review page, social pages, a support e-mail, the privacy
 * policy). The support e-mail body is built from the device maker and model, the Android release,
 * the matching Build.VERSION_CODES name and AppConfig's app info. Exit asks for confirmation
 * before it finishes the activity and ends the process. Test automation commands can also enter
 * the store screen or leave settings.
 */
package com.jalvomex.vidmakeditor.trump.controllers

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalvomex.vidmakeditor.trump.Answers.AnswersHelper
import com.jalvomex.vidmakeditor.trump.AppConfig
import com.jalvomex.vidmakeditor.trump.R
import com.jalvomex.vidmakeditor.trump.controllers.base.ControllerBase
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase
import com.jalvomex.vidmakeditor.trump.controllers.utils.DialogController
import com.jalvomex.vidmakeditor.trump.inapp.IAPTransactionActivity
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TACommand
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TAScriptEngine
import com.jalvomex.vidmakeditor.trump.utils.test_automation.VLTAUnit

class SettingsController : TAControllerBase() {
    companion object {
        /**
         * One request code is shared by every outside intent launched here, so results can't be
         * told apart by code.
         */
        private const val REQUEST_COMMON = 0x0001
    }

    @BindView(R.id.text_app_version_code) lateinit var mTextAppVersionInfo: TextView

    override fun layoutResID(): Int = R.layout.controller_settings

    /**
     * The version text is filled once per view binding, and the visit is reported to AnswersHelper
     * as the settings screen.
     */
    override fun onViewBound(v: View) {
        super.onViewBound(v)

        showAppVersionInfo()

        AnswersHelper.currentContentView(AnswersHelper.APP_SETTING)
    }

    @OnClick(R.id.btn_back)
    fun onBtnBack(v: View?) {
        ControllerBase.popCurrentControllerFromMainRouter()
    }

    @OnClick(R.id.settings_item_buy_now)
    fun onItemStore(v: View?) {
        // The store controller fades in and out over this screen instead of sliding.
        val txStoreController = RouterTransaction.with(StoreController3("", null))
                .pushChangeHandler(FadeChangeHandler())
                .popChangeHandler(FadeChangeHandler())
        ControllerBase.pushControllerOnMainRouter(txStoreController)
    }

    @OnClick(R.id.settings_item_buy_restore)
    fun onItemRestore(v: View) {
        // Restoring purchases runs in its own activity rather than as a pushed controller,
        // switched into restore mode by the boolean extra.
        val intent = Intent(applicationContext, IAPTransactionActivity::class.java)
        intent.putExtra("IAPTransactionActivity.isRestore", true)
        startActivity(intent)
    }

    @OnClick(R.id.settings_item_review)
    fun onItemReview(v: View) {
        val i = Intent(Intent.ACTION_VIEW)
        i.addCategory(Intent.CATEGORY_DEFAULT)
        // The market scheme asks an installed store app to open this package's details page.
        i.setData(Uri.parse("market://details?id=com.jalvomex.vidmakeditor.trump"))
        startActivityForResult(i, REQUEST_COMMON)
    }

    @OnClick(R.id.settings_item_facebook)
    fun onItemVisitFacebook(v: View) {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"))
        startActivityForResult(i, REQUEST_COMMON)
    }

    @OnClick(R.id.settings_item_instagram)
    fun onItemVisitInstagram(v: View) {
        val uri = Uri.parse("http://instagram.com/")
        val i = Intent(Intent.ACTION_VIEW, uri)
        startActivityForResult(i, REQUEST_COMMON)
    }

    @OnClick(R.id.settings_item_youtube)
    fun onItemVisitYouTube() {
        val uri = Uri.parse("https://www.youtube.com/examplechannel")
        val i = Intent(Intent.ACTION_VIEW, uri)
        startActivityForResult(i, REQUEST_COMMON)
    }

    @OnClick(R.id.settings_item_email)
    fun onItemSendMail(v: View) {
        val builder = StringBuilder()
        builder.append("Device: ")
        builder.append(Build.MANUFACTURER + " " + Build.MODEL)
        builder.append(", Android " + Build.VERSION.RELEASE)

        // Reflection walks the public fields of Build.VERSION_CODES. Because they are static, the
        // instance passed to getInt is ignored. A field that isn't an int throws, and fieldValue
        // stays -1, which can't equal SDK_INT. Each field whose value equals SDK_INT is appended;
        // for example, with SDK_INT 29 the field Q adds " - Q - API 29".
        val fields = Build.VERSION_CODES::class.java.fields
        for (field in fields) {
            val fieldName = field.name
            var fieldValue = -1

            try {
                fieldValue = field.getInt(Any())
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (fieldValue == Build.VERSION.SDK_INT) {
                builder.append(" - ")
                        .append(fieldName)
                        .append(" - ")
                        .append("API ")
                        .append(fieldValue)
            }
        }

        builder.append("\n")
        // AppConfig appends the app info on the line after the device info, the same text that
        // showAppVersionInfo shows on screen.
        AppConfig.getAppInfoString(builder)

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "plain/text"
        intent.putExtra(Intent.EXTRA_EMAIL, Array<String>(1) { "support@app.example" })
        intent.putExtra(Intent.EXTRA_SUBJECT, "")
        intent.putExtra(Intent.EXTRA_TEXT, builder.toString())

        // When no app can handle ACTION_SEND, starting the intent throws, and the user gets an
        // error dialog instead of a crash.
        try {
            startActivityForResult(intent, REQUEST_COMMON)
        } catch (e: Exception) {
            e.printStackTrace()

            // 에러창 출하려!!!
            val dialogTitle = resources!!.getString(R.string.common_error)
            val dialogDesc = resources!!.getString(R.string.settings_email_error_message)
            val dialogBtnLabels = Array<String>(1) { resources!!.getString(R.string.common_ok) }

            val dialogController = DialogController(dialogTitle, dialogDesc, dialogBtnLabels, object : DialogController.Delegate {
                override fun onBtnClick(controller: DialogController, buttonIndex: Int) {
                    ControllerBase.popCurrentControllerFromMainRouter()
                }

                override fun onCancel(controller: DialogController) {
                    ControllerBase.popCurrentControllerFromMainRouter()
                }
            })
            val dialogTransaction = RouterTransaction.with(dialogController)
                    .pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler())
            // Unlike the other dialogs, this one is pushed through the method inherited from the
            // base class rather than the ControllerBase-qualified call.
            pushControllerOnMainRouter(dialogTransaction)
        }
    }

    @OnClick(R.id.settings_item_privacy_policy)
    fun onItemPrivacyPolicy() {
        val uri = Uri.parse("https://www.app.example/privacy-policy")
        val i = Intent(Intent.ACTION_VIEW, uri)
        startActivityForResult(i, REQUEST_COMMON)
    }

    @OnClick(R.id.settings_item_exit)
    fun onItemAppQuit(v: View) {
        val dgTitle: String = resources!!.getString(R.string.setting_exit_title)
        val dgDesc: String = resources!!.getString(R.string.setting_exit_popup_title)
        // Label index 0 is Exit and index 1 is No; onBtnClick depends on this order.
        val dgBtnLabels: Array<String> = Array<String>(2) {
            if (it == 0) resources!!.getString(R.string.common_exit) else resources!!.getString(R.string.common_no)
        }

        val dialogController = DialogController(dgTitle, dgDesc, dgBtnLabels, object : DialogController.Delegate {
            override fun onCancel(controller: DialogController) {
                ControllerBase.popCurrentControllerFromMainRouter()
            }

            override fun onBtnClick(controller: DialogController, index: Int) {
                // The dialog is popped on every button. Only index 0 finishes the activity and
                // then calls System.exit(0) to end the whole process; No and cancel only dismiss.
                ControllerBase.popCurrentControllerFromMainRouter()
                if (index == 0) {
                    // 라고 하는데 버튼 두개임.
                    activity!!.finish()
                    System.exit(0)
                }
            }
        })
        val dgTransaction = RouterTransaction.with(dialogController)
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        ControllerBase.pushControllerOnMainRouter(dgTransaction)
    }


    /**
     * Called from onViewBound after super.onViewBound, which is the first point where this class
     * uses the bound TextView.
     */
    private fun showAppVersionInfo() {
        val builder = StringBuilder()
        AppConfig.getAppInfoString(builder)
        mTextAppVersionInfo.setText(builder.toString())
    }

    // [[ Test automation methods
    override fun taEnabled(): Boolean = true
    /**
     * This name identifies this screen to the test automation framework.
     */
    override fun taTestName(): String = "SettingsTA"

    /**
     * The base class gets the first chance at each command, and a true result there ends handling.
     * An unrecognized name returns false so the caller can treat it as unhandled.
     */
    override fun taHandleCommands(cmd: TACommand, taUnit: VLTAUnit): Boolean {
        if (super.taHandleCommands(cmd, taUnit)) { return true } // 공통 기능 처리

        when (cmd.name()) {
            "enter" -> {
                // The script is advanced before the command's action runs, so the next step is
                // already queued when the target screen takes over.
                TAScriptEngine.next()
                taCmdEnter(cmd, taUnit)
                return true
            }

            "cancel", "done", "exit" -> {
                TAScriptEngine.next()

                // Passing null is allowed because onBtnBack never reads its view. The flow is
                // finished after the pop, since leaving settings ends this test unit.
                onBtnBack(null)
                taUnit.flow_finish()
                return true
            }

            else -> return false
        }
    }

    /**
     * Returns true only for "store". A missing or unknown target prints an error and returns
     * false, but taHandleCommands ignores this result and still reports "enter" as handled.
     */
    private fun taCmdEnter(cmd: TACommand, taUnit: VLTAUnit): Boolean {
        val target = cmd.argString(1)
        when (target) {
            null -> taPrintCmd(cmd, "ERROR: no enter target")
            "store" -> {
                onItemStore(null)

                // Whatever topController returns after the push is given the default TA listener
                // for this unit and started, so the script continues on that screen.
                val nextTopController = topController
                nextTopController.taConfigure(defaultTAListener(taUnit))
                nextTopController.taStart()
                return true
            }

            else -> taPrintCmd(cmd, "ERROR: unknown target screen")
        }

        return false
    }
    // Test automation methods ]]
}
