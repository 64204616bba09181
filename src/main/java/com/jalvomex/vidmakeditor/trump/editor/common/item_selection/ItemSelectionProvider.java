/*
 * Holds a list of item captions and the index of the selected one, and reports selections to a
 * Delegate; subclasses supply the view by overriding getView, which returns null here, and write
 * mCurrentItemIndex before calling the delegate.
 */
package com.jalvomex.vidmakeditor.trump.editor.common.item_selection;

import android.view.View;

public abstract class ItemSelectionProvider {

    public interface Delegate {
        public void onSelectItem(ItemSelectionProvider provider, int itemIndex);
    }

    // member vars ..
    protected String[] mItemList = null;
    protected int mCurrentItemIndex = 0;
    protected Delegate mDelegate = null;

    // initialization ..
    public ItemSelectionProvider(String[] itemList, int initialIndex) {
        mItemList = itemList;
        // A null list or an index outside 0 to length-1 stores -1, meaning no selection; for
        // example index 3 on a three-item list gives -1, and getCurrentItem then returns null.
        if (itemList == null || initialIndex < 0 || initialIndex >= itemList.length)
            mCurrentItemIndex = -1;
        else
            mCurrentItemIndex = initialIndex;
    }

    // Accessors ..
    public String[] getItemList() {
        return mItemList;
    }

    public int getCurrentItemIndex() {
        return mCurrentItemIndex;
    }

    public String getCurrentItem() {
        String item = null;
        if (mItemList != null && mCurrentItemIndex >= 0 && mCurrentItemIndex < mItemList.length)
            item = mItemList[mCurrentItemIndex];

        return item;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public Delegate getDelegate() {
        return mDelegate;
    }

    // Public Methods ..
    public View getView() {
        return  null;
    }
}
