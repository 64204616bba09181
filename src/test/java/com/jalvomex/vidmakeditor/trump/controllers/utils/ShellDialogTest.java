/*
 * Checks the shared dialog controllers, each shown alone in the host: the button rows they show
 * for the labels given, the zero-based index they report for a press, and that back reports a
 * cancel to the delegate. Both tests append to one calls list, so each test's last assertion
 * checks the order of every callback from all the dialogs it opened.
 */
package com.jalvomex.vidmakeditor.trump.controllers.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShellDialogTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * Records presses as "click <index>" and back as "cancel".
     */
    private final DialogController.Delegate dialogDelegate = new DialogController.Delegate() {
        @Override public void onBtnClick(DialogController c, int index) { calls.add("click " + index); }
        @Override public void onCancel(DialogController c) { calls.add("cancel"); }
    };

    @Test
    public void dialogShowsItsButtonsAndReportsThePressedOne() {
        HostActivity host = HostActivity.start(new DialogController("Title", "Desc",
                new String[] {"One", "Two", "Three"}, dialogDelegate));
        assertEquals("Title", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Desc", ((TextView) host.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("Three", ((Button) host.findViewById(R.id.btn_3)).getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.container_btn_3).getVisibility());

        // Buttons report indexes from zero: btn_2 is 1 and btn_3 is 2.
        host.findViewById(R.id.btn_2).performClick();
        HostActivity.idle();
        host.findViewById(R.id.btn_3).performClick();
        HostActivity.idle();
        host.onBackPressed();   // back is a cancel, and the dialog stays for its delegate to close
        assertEquals(List.of("click 1", "click 2", "cancel"), calls);
        // After the presses and back, the dialog is still the only controller; closing it is left
        // to the delegate.
        assertEquals(1, host.router.getBackstackSize());
    }

    @Test
    public void oneLabelHidesTheOtherButtonsAndBackCancels() {
        // With one label, only the first button row stays visible.
        HostActivity host = HostActivity.start(new DialogController("T", "D", new String[] {"OK"}, dialogDelegate));
        assertEquals(View.GONE, host.findViewById(R.id.container_btn_2).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.container_btn_3).getVisibility());
        host.findViewById(R.id.btn_1).performClick();
        // The press reaches the delegate at once, before any idle.
        assertEquals(List.of("click 0"), calls);

        // With one label the icon dialog hides its second button and the separator; a first press
        // reports 0 and back reports a cancel.
        HostActivity icon = HostActivity.start(new IconHDialogController(null, "T", "D", new String[] {"OK"},
                new IconHDialogController.Delegate() {
                    @Override public void onBtnClick(IconHDialogController c, int index) { calls.add("icon " + index); }
                    @Override public void onCancel(IconHDialogController c) { calls.add("icon cancel"); }
                }));
        assertEquals(View.GONE, icon.findViewById(R.id.btn_second).getVisibility());
        assertEquals(View.GONE, icon.findViewById(R.id.separator).getVisibility());
        icon.findViewById(R.id.btn_first).performClick();
        icon.onBackPressed();

        // The waiting dialog shows its text and an indicator; back calls its cancel callback.
        HostActivity waiting = HostActivity.start(new WaitingController("Saving", c -> calls.add("wait cancel")));
        assertEquals("Saving", ((TextView) waiting.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.view_indicator).getVisibility());
        waiting.onBackPressed();
        assertEquals(List.of("click 0", "icon 0", "icon cancel", "wait cancel"), calls);
    }
}
