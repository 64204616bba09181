/*
 * Shows a modal dialog with a title, a description and one to three buttons. The button labels and
 * the text are read back from the controller's args Bundle when the view is bound. Taps are
 * reported to a Delegate with the tapped button's zero-based index, and back presses are reported
 * as a cancel. The delegate lives only in a field set by the four-argument constructor and is
 * cleared in onDestroy. The test-automation command "dialogSelect" calls the same click handlers a
 * tap uses, so scripted runs reach the delegate the same way.
 */
package com.jalvomex.vidmakeditor.trump.controllers.utils;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TACommand;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TAScriptEngine;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.VLTAUnit;

public class DialogController extends TAControllerBase {

    //region Constants

    private static final String KEY_TITLE = "DialogController.title";
    private static final String KEY_DESCRIPTION = "DialogController.description";
    /**
     * The button labels are stored as a String array under this key, and onViewBound uses its
     * length to decide how many buttons to show.
     */
    private static final String KEY_BUTTON_LIST = "DialogController.buttons";

    //endregion Constants


    //region Delegate

    public interface Delegate {
        /**
         * index is 0, 1 or 2 for the first, second or third button.
         */
        void onBtnClick(DialogController controller, int index);
        void onCancel(DialogController controller);
    }

    //endregion Delegate


    //region Member Variables

    @BindView(R.id.tv_title)
    protected TextView mTvTitle;
    @BindView(R.id.tv_desc)
    protected TextView mTvDesc;
    @BindView(R.id.container_btn_1)
    protected ViewGroup mContainerBtn1;
    @BindView(R.id.btn_1)
    protected Button mBtn1;
    @BindView(R.id.container_btn_2)
    protected ViewGroup mContainerBtn2;
    @BindView(R.id.btn_2)
    protected Button mBtn2;
    @BindView(R.id.container_btn_3)
    protected ViewGroup mContainerBtn3;
    @BindView(R.id.btn_3)
    protected Button mBtn3;

    /**
     * The delegate is not kept in the args, so a controller built through the Bundle-only
     * constructor has no delegate, and its clicks and back presses report nothing.
     */
    private Delegate mDelegate = null;

    //endregion Member Variables


    //region Constructors

    public DialogController(Bundle args) {
        super(args);
    }

    public DialogController(CharSequence title,
                            CharSequence description,
                            String[] buttonList,
                            Delegate delegate) {
        // Title, description and labels go into the args Bundle so onViewBound can read them back
        // through getArgs(); only the delegate is held outside it.
        this(new BundleBuilder(new Bundle())
                .putCharSequence(KEY_TITLE, title)
                .putCharSequence(KEY_DESCRIPTION, description)
                .putStringArray(KEY_BUTTON_LIST, buttonList)
                .build());
        mDelegate = delegate;
    }

    //endregion Constructors


    //region Lifecycle

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);

        CharSequence title = getArgs().getCharSequence(KEY_TITLE);
        CharSequence description = getArgs().getCharSequence(KEY_DESCRIPTION);
        String[] buttonList = getArgs().getStringArray(KEY_BUTTON_LIST);
        // The first label is read unconditionally, so the array needs at least one entry, and
        // labels past the third are ignored.
        int btnCnt = buttonList.length;

        mTvTitle.setText(title);
        mTvDesc.setText(description);

        // Button 1
        mContainerBtn1.setVisibility(View.VISIBLE);
        mBtn1.setText(buttonList[0]);

        // Reset Button2 Button3
        mContainerBtn2.setVisibility(View.GONE);
        mContainerBtn3.setVisibility(View.GONE);

        // Buttons 2 and 3 were hidden just before, so each is shown only when enough labels exist;
        // for example, two labels show buttons 1 and 2 and leave button 3 gone.
        if (2 <= btnCnt) {
            mContainerBtn2.setVisibility(View.VISIBLE);
            mBtn2.setText(buttonList[1]);
        }
        if (3 <= btnCnt) {
            mContainerBtn3.setVisibility(View.VISIBLE);
            mBtn3.setText(buttonList[2]);
        }
    }

    @Override
    protected void onDestroyView(View view) {
        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        // Dropping the delegate before super.onDestroy means any later click or back press reports
        // nothing to the former owner.
        mDelegate = null;

        super.onDestroy();
    }

    @Override
    public boolean handleBack() {
        // The base class gets the back press first, and the press is treated as a cancel only if
        // the base class declines it.
        if (super.handleBack()) {
            return true;
        }

        if (mDelegate != null) {
            mDelegate.onCancel(this);
        }
        // Back is always consumed here, even without a delegate, so the press is never passed on.
        return true;
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_dialog;
    }

    //endregion Lifecycle


    //region View Actions

    @OnClick(R.id.btn_1)
    protected void onBtn1() {
        // Each of the three click handlers does nothing when no delegate is set.
        if (mDelegate != null) {
            mDelegate.onBtnClick(this, 0);
        }
    }

    @OnClick(R.id.btn_2)
    protected void onBtn2() {
        if (mDelegate != null) {
            mDelegate.onBtnClick(this, 1);
        }
    }

    @OnClick(R.id.btn_3)
    protected void onBtn3() {
        if (mDelegate != null) {
            mDelegate.onBtnClick(this, 2);
        }
    }

    //endregion View Actions


    //region TA

    @Override
    protected boolean taEnabled() {
        // Opts this controller into test automation under the test name DialogTA.
        return true;
    }

    @Override
    protected String taTestName() {
        return "DialogTA";
    }

    /**
     * The base class gets each command first. Only "dialogSelect" is handled here, and any other
     * name returns false so the caller sees it as unhandled.
     */
    @Override
    protected boolean taHandleCommands(TACommand command, VLTAUnit taUnit) {
        if (super.taHandleCommands(command, taUnit)) {
            return true;
        }

        boolean handled = true;
        String action = command.name();
        switch (action) {
            case "dialogSelect":
                // The script engine is advanced before the selection runs, and the unit's flow is
                // finished after it.
                TAScriptEngine.INSTANCE.next();
                ta_select(command);
                taUnit.flow_finish();
                break;

            default:
                handled = false;
                break;
        }
        return handled;
    }

    private void ta_select(TACommand command) {
        // The button index is taken from argument 1 of the command.
        int index = command.argInt(1);

        switch(index) {
            case 0:
                onBtn1();
                break;
            case 1:
                onBtn2();
                break;
            case 2:
                onBtn3();
                break;
            // Any index other than 0, 1 or 2 falls back to the first button; for example, 5
            // behaves like 0.
            default:
                onBtn1();
        }
    }

    //endregion TA


    //region VLController

    @Override
    public void update() {

    }

}
