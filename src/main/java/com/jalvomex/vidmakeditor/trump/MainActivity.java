package com.jalvomex.vidmakeditor.trump;

import android.app.Activity;
import android.os.Bundle;

import com.bluelinelabs.conductor.ChangeHandlerFrameLayout;
import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.jalvomex.vidmakeditor.trump.controllers.SplashController;
import com.jalvomex.vidmakeditor.trump.controllers.base.ControllerBase;
import com.jalvomex.vidmakeditor.trump.manager.DeviceManager;
import com.jalvomex.vidmakeditor.trump.utils.DarinUtil;

/**
 * The launcher. Every screen is a Conductor controller on one full-screen router, which is also the
 * router the controllers push on and pop from (ControllerBase.gMainRouter). The splash screen is its
 * root and replaces itself with the main menu once resources are loaded.
 */
public class MainActivity extends Activity {
    private Router mRouter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChangeHandlerFrameLayout container = new ChangeHandlerFrameLayout(this);
        setContentView(container);

        // Before any controller inflates: the sticker list reads isBigScreenDevice() while it is built.
        DeviceManager.shared().setup(this);

        // The screens hold their project, export settings and delegates in memory only (their Bundle
        // constructors restore none of it), so a start after the process was killed begins at the
        // splash screen instead of rebuilding the saved back stack. A rotation keeps the screens.
        mRouter = Conductor.attachRouter(this, container, null);
        ControllerBase.gMainRouter = mRouter;
        if (!mRouter.hasRootController()) {
            mRouter.setRoot(RouterTransaction.with(new SplashController()));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) DarinUtil.enterImmersiveMode(this);
    }

    @Override
    public void onBackPressed() {
        if (!mRouter.handleBack()) {
            super.onBackPressed();
        }
    }
}
