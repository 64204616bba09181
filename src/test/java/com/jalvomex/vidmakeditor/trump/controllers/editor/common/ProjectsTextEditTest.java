/*
 * Checks the text editor against a two-entry item selector and a delegate that serves texts and
 * logs changes. The field shows the text of the selected index. The alignment row shows only where
 * useHAlignment is true. Text, alignment and finish reach the delegate in order, and the keyboard
 * height becomes the panel's bottom margin.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.common;

import static org.junit.Assert.assertEquals;

import android.text.Layout;
import android.widget.EditText;

import com.jalvomex.vidmakeditor.trump.HostActivity;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.editor.common.item_selection.ItemSelectionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectsTextEditTest {
    @Test
    public void editsTheTextOfTheSelectedIndexAndFinishes() {
        String[] texts = {"Name", "Body"};
        List<String> log = new ArrayList<>();
        // Selector starts at index 0, the name.
        ItemSelectionProvider selector = new ItemSelectionProvider(new String[]{"name", "body"}, 0) { };
        TextEditController2.Delegate delegate = new TextEditController2.Delegate() {
            @Override public String TextEditView_getText(TextEditController2 c, int i) { return texts[i]; }
            @Override public Layout.Alignment TextEditView_getHAlignment(TextEditController2 c, int i) { return Layout.Alignment.ALIGN_CENTER; }
            // Only the body uses alignment, so the row is hidden while the name is selected.
            @Override public boolean TextEditView_useHAlignment(TextEditController2 c, int i) { return i == 1; }
            @Override public void TextEditView_changedText(TextEditController2 c, int i, int start, int before, int count, String text) { log.add(i + ":" + text); }
            @Override public void TextEditView_changedHAlignment(TextEditController2 c, int i, Layout.Alignment a) { log.add(i + ":" + a); }
            @Override public void TextEditView_onFinish(TextEditController2 c) { log.add("finish"); }
        };
        TextEditController2 edit = new TextEditController2(selector, 100, null, delegate);
        HostActivity host = HostActivity.start(edit);
        EditText field = edit.getView().findViewById(R.id.et_text);
        assertEquals("Name", field.getText().toString());
        assertEquals(android.view.View.GONE, edit.getView().findViewById(R.id.container_align).getVisibility());

        // The edit is reported as "0:Ann" against the index selected at the time, before the
        // switch.
        field.setText("Ann");
        selector.getDelegate().onSelectItem(selector, 1);      // the selector switches to the body text
        assertEquals("Body", field.getText().toString());
        // Align left is reported as ALIGN_NORMAL for index 1.
        edit.getView().findViewById(R.id.btn_align_left).performClick();
        HostActivity.idle();    // lets ButterKnife's click debouncing (shared by all tests) reset
        edit.onKeyboardHeightChanged(300, 0);
        // A 300 px keyboard lifts the panel by a 300 px bottom margin.
        assertEquals(300, ((android.view.ViewGroup.MarginLayoutParams) edit.getView().findViewById(R.id.container_panel).getLayoutParams()).bottomMargin);

        host.onBackPressed();
        // Back ends the editor, so finish is logged last.
        assertEquals("[0:Ann, 1:ALIGN_NORMAL, finish]", log.toString());
    }
}
