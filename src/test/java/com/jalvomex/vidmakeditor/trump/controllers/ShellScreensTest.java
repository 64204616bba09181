package com.jalvomex.vidmakeditor.trump.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {
    /** An empty screen under the one a test pushes, so that the pushed one can pop itself. */
    public static class Blank extends Controller {
        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
            return new FrameLayout(inflater.getContext());
        }
    }

    private static HostActivity push(Controller controller) {
        HostActivity host = HostActivity.start(new Blank());
        host.router.pushController(RouterTransaction.with(controller));
        HostActivity.idle();
        return host;
    }

    @Test
    public void updateNewsPagesThroughItsNewsAndCloses() {
        HostActivity host = push(new UpdateNewsController());
        RecyclerView list = host.findViewById(R.id.rv_update_news);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(list.getChildCount() > 0);
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth());

        host.findViewById(R.id.btn_cancel).performClick();
        HostActivity.idle();
        assertEquals(1, host.router.getBackstackSize());
    }
}
