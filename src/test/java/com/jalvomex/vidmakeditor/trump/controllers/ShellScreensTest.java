/*
 * Checks the update-news, settings and store screens, each pushed over an empty Blank controller
 * in a test host. push starts the host, pushes the screen and idles the looper so the views are
 * laid out. click finds a view by its resource id name, asserts that it handled the click, then
 * idles. The settings rows are checked through Robolectric's record of started activities, taken
 * one at a time in click order. The store test runs the purchase activity itself, then passes its
 * cancelled result back to the host.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.utils.DialogController;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.inapp.IAPTransactionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {
    /** An empty screen under the one a test pushes, so that the pushed one can pop itself. */
    public static class Blank extends Controller {
        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
            // Holds no views with ids, so host.findViewById only finds views of the pushed screen.
            return new FrameLayout(inflater.getContext());
        }
    }

    /**
     * Blank is index 0 and the pushed screen index 1, so a screen closing itself leaves a back
     * stack of size 1. Any screen it pushes sits at index 2.
     */
    private static HostActivity push(Controller controller) {
        HostActivity host = HostActivity.start(new Blank());
        host.router.pushController(RouterTransaction.with(controller));
        // Runs the pending transaction and layout so the screen's views exist before the test
        // reads them.
        HostActivity.idle();
        return host;
    }

    @Test
    public void updateNewsPagesThroughItsNewsAndCloses() {
        HostActivity host = push(new UpdateNewsController());
        RecyclerView list = host.findViewById(R.id.rv_update_news);
        // Two news pages.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(list.getChildCount() > 0);
        // Each page is as wide as the list, so one page fills the screen at a time.
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth());

        host.findViewById(R.id.btn_cancel).performClick();
        HostActivity.idle();
        // Cancel pops the news screen, leaving Blank alone.
        assertEquals(1, host.router.getBackstackSize());
    }

    @Test
    public void settingsShowsTheVersionAndEachRowStartsItsIntentOrScreen() {
        IAPProduct.shared().setup(org.robolectric.RuntimeEnvironment.getApplication());
        HostActivity host = push(new SettingsController());
        assertEquals("VidMak Editor 1.0 (1)", ((TextView) host.findViewById(R.id.text_app_version_code)).getText().toString());
        ShadowActivity shadow = shadowOf(host);

        // Pairs each row's view id name with the data URI its ACTION_VIEW intent must carry.
        String[][] rows = {
                {"view_item_review", "market://details?id=com.jalvomex.vidmakeditor.trump"},
                {"view_item_visit_facebook", "https://www.facebook.com/"},
                {"view_item_visit_insta", "http://instagram.com/"},
                {"view_item_visit_youtube", "https://www.youtube.com/examplechannel"},
                {"view_item_privacy", "https://www.app.example/privacy-policy"}};
        for (String[] row : rows) {
            click(host, row[0]);
            // getNextStartedActivity removes and returns the oldest recorded intent, so each click
            // must start exactly one activity. A click that starts none gives null, and the next
            // line throws.
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(row[1], intent.getDataString());
        }
        click(host, "view_item_send_email");
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The email body carries the same version label that the screen shows.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("VidMak Editor 1.0 (1)"));

        click(host, "view_item_restore");
        Intent restore = shadow.getNextStartedActivity();
        assertEquals(IAPTransactionActivity.class.getName(), restore.getComponent().getClassName());
        // Restore opens the transaction activity in restore mode, flagged by this boolean extra.
        assertTrue(restore.getBooleanExtra("IAPTransactionActivity.isRestore", false));

        click(host, "view_item_store");
        // Index 0 is Blank and index 1 is settings, so a screen opened from settings is at index
        // 2; back pops it again.
        assertTrue(host.router.getBackstack().get(2).controller() instanceof StoreController3);
        host.onBackPressed();
        HostActivity.idle();

        click(host, "view_item_exit");   // the exit dialog: "No" closes it and the app goes on
        assertTrue(host.router.getBackstack().get(2).controller() instanceof DialogController);
        click(host, "btn_2");
        // Closing the dialog with btn_2 drops it, leaving Blank and settings.
        assertEquals(2, host.router.getBackstackSize());
        assertFalse(host.isFinishing());
    }

    @Test
    public void storeShowsEveryItemUnpurchasedAndABuyLeavesItSo() {
        IAPProduct.shared().setup(org.robolectric.RuntimeEnvironment.getApplication());
        HostActivity host = push(new StoreController3("", null));
        RecyclerView list = host.findViewById(R.id.rv_store_items);
        // The store lists 12 items.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Buy", ((TextView) host.findViewById(R.id.tv_purchase_all_price)).getText().toString());
        assertEquals("Buy", ((Button) host.findViewById(R.id.btn_remove_ads)).getText().toString());

        click(host, "btn_purchase_all");
        Intent buy = shadowOf(host).getNextStartedActivity();
        // The purchase-all button starts the transaction activity, naming the product in this
        // extra.
        assertEquals("com.jalvomex.vidmakeditor.trump.allfeatures", buy.getStringExtra("IAPTransactionActivity.productName"));
        // the billing stand-in answers "not purchased"
        Activity transaction = Robolectric.buildActivity(IAPTransactionActivity.class, buy).setup().get();
        assertTrue(transaction.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(transaction).getResultCode());
        // Robolectric does not route results between activities on its own, so the test delivers
        // the cancel to the host by hand.
        shadowOf(host).receiveResult(buy, Activity.RESULT_CANCELED, null);
        HostActivity.idle();

        assertFalse(IAPProduct.shared().isProductAvailable("com.jalvomex.vidmakeditor.trump.allfeatures"));
        assertEquals("Buy", ((TextView) host.findViewById(R.id.tv_purchase_all_price)).getText().toString());
        // After a cancel the button still reads Buy and can still be clicked.
        assertTrue(host.findViewById(R.id.btn_purchase_all).isClickable());
    }

    private static void click(HostActivity host, String idName) {
        // getIdentifier returns 0 for an unknown name, and then findViewById gives null and the
        // next line throws.
        int id = host.getResources().getIdentifier(idName, "id", host.getPackageName());
        // performClick returns true only when a click listener is set, so a row that ignores
        // clicks fails with its name as the message.
        assertTrue(idName, host.findViewById(id).performClick());
        HostActivity.idle();
    }
}
