/*
 * Shows the item list as a group of radio buttons inflated from layouts, one per caption, and
 * turns a tap into a selection. onClick reads the button's index from its tag, checks that button
 * in the group, updates the shared current index and then tells the delegate. The view is built
 * once in the constructor and only when the list has items, so getView returns null for a null or
 * empty list.
 */
package com.jalvomex.vidmakeditor.trump.editor.common.item_selection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalvomex.vidmakeditor.trump.R;
import com.syletia.vimoutil.util.DpConverter;

public class RadioSelector extends ItemSelectionProvider implements RadioButton.OnClickListener {

    // static vars ..
    private static final int HORIZ_SPACE_DP = 5;

    // memeber vars ..
    private RadioGroup mMainView = null;

    // Initialization ..
    public RadioSelector(Context context, String[] itemList, int initialIndex) {
        super(itemList, initialIndex);

        if (itemList != null && itemList.length > 0)
            configureUI(context);
    }

    // Accessors ..
    @Override
    public RadioGroup getView() {
        return mMainView;
    }

    // button click ..
    @Override
    public void onClick(View v) {
        // The tag holds the plain 0-based index set in configureUI, while the id passed to check
        // is that index plus 1.
        mCurrentItemIndex = (int)v.getTag();
        mMainView.check(v.getId());

        if (mDelegate != null)
            mDelegate.onSelectItem(this, mCurrentItemIndex);
    }

    // private methods ..
    private void configureUI(Context context) {
        if (mItemList == null || mItemList.length == 0)
            return;

        // create main view ..
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the group comes back unattached and whoever calls getView
        // must add it to a layout.
        mMainView =  (RadioGroup)inflater.inflate(R.layout.common_radio_selector, null);

        // create buttons ..
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                                                                     RadioGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DpConverter.dpToPx(HORIZ_SPACE_DP);
        params.rightMargin = DpConverter.dpToPx(HORIZ_SPACE_DP);

        for (int i = 0; i < mItemList.length; i++) {
            RadioButton btn = createRadioButton(context, mItemList[i]);
            btn.setTag(i);
            // Ids run from 1 to length, so the initial check below adds 1 to the index; an index
            // of -1 becomes 0, which no button here carries.
            btn.setId(i+1);
            mMainView.addView(btn, i, params);

            btn.setOnClickListener(this);
        }

        // set initial selection ..
        mMainView.check(mCurrentItemIndex+1);
    }

    private RadioButton createRadioButton(Context context, String caption) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RadioButton btn = (RadioButton)inflater.inflate(R.layout.common_radio_selector_button, null);
        btn.setText(caption);

        return btn;
    }

}
