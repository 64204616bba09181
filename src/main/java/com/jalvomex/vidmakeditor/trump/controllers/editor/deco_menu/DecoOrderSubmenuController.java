/*
 * A submenu for changing one deco's layer order. On view binding it sizes a spacer to the height
 * passed in. Done and back go to Delegate.onFinish. The four order buttons go through sendCommand
 * to Delegate.onChangeZOrder with one CMD_* value, but only while interaction is enabled.
 * onDestroy drops the delegate and deco data, so clicks after that reach nothing.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.syletia.vimomodule.deco.DecoData;

/**
 * Layer order of one deco among the decos of its type: to the front, one up, one down, to the
 * back. Clicks only report the command; the delegate reorders.
 */
public class DecoOrderSubmenuController extends TimedControllerBase {
    /** The commands, as DecoMenuController.Delegate.DecoCmd_setZOrder takes them. */
    public static final int CMD_BRING_TO_FRONT = 0;
    /**
     * The values follow no visual order (front 0, last 1, up 2, down 3); the delegate receives
     * these raw ints, so renumbering changes what it is told.
     */
    public static final int CMD_PUSH_TO_LAST = 1;
    public static final int CMD_BRING_UP = 2;
    public static final int CMD_PUSH_DOWN = 3;

    public interface Delegate {
        void onFinish(DecoOrderSubmenuController controller);
        void onChangeZOrder(DecoOrderSubmenuController controller, int cmd);
    }

    @BindView(R.id.view_top_space) protected ViewGroup mViewTopSpace;

    private int mTopSpace = 0;
    private DecoData mDecoData = null;
    private Delegate mDelegate = null;

    /**
     * Only this constructor sets the fields. The Bundle constructor leaves mTopSpace at 0 and the
     * deco data and delegate null, giving a zero-height spacer and clicks that report to no one.
     */
    public DecoOrderSubmenuController(int topSpace, DecoData decoData, Delegate delegate) {
        mTopSpace = topSpace;
        mDecoData = decoData;
        mDelegate = delegate;
    }

    public DecoOrderSubmenuController(Bundle args) {
        super(args);
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_deco_submenu_order;
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);

        // Spacer height is exactly mTopSpace pixels at full width; with the default 0 it takes no
        // vertical space.
        mViewTopSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTopSpace));
    }

    @Override
    protected void onDestroy() {
        mDecoData = null;
        mDelegate = null;

        super.onDestroy();
    }

    /** Back acts as Done. */
    @Override
    public boolean handleBack() {
        // The base class gets the first chance to consume back; otherwise back is treated as Done
        // and always reported as handled.
        if (super.handleBack()) return true;

        onBtnDone();
        return true;
    }

    public DecoData getDecoData() {
        return mDecoData;
    }

    @OnClick(R.id.btn_done)
    protected void onBtnDone() {
        if (mDelegate != null)
            mDelegate.onFinish(this);
    }

    @OnClick(R.id.btn_bring_to_front)
    protected void onBtnBringToTop() {
        sendCommand(CMD_BRING_TO_FRONT);
    }

    @OnClick(R.id.btn_bring_up)
    protected void onBtnBringUp() {
        sendCommand(CMD_BRING_UP);
    }

    @OnClick(R.id.btn_push_down)
    protected void onBtnPushDown() {
        sendCommand(CMD_PUSH_DOWN);
    }

    @OnClick(R.id.btn_push_to_last)
    protected void onBtnPushToBottom() {
        sendCommand(CMD_PUSH_TO_LAST);
    }

    private void sendCommand(int cmd) {
        // Order clicks are dropped while interaction is disabled. onBtnDone has no such check, so
        // Done still works then.
        if (!isInteractionEnabled()) return;

        if (mDelegate != null)
            mDelegate.onChangeZOrder(this, cmd);
    }
}
