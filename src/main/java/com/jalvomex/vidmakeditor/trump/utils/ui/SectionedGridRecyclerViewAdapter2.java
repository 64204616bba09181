/*
 * Lays out sections as one flat list of adapter positions: each section has a header position
 * followed by its item positions. For example, sections of 2 and 3 items give a header at 0, items
 * at 1–2, a header at 3, items at 4–6, and 7 positions in total. locate() walks the sections from
 * the start on every call, so view type, span size and binding each cost time in proportion to the
 * number of sections. The constructor installs a span lookup on the RecyclerView's grid that gives
 * headers the full row, and release() puts the default lookup back.
 */
package com.jalvomex.vidmakeditor.trump.utils.ui;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid of sections: each section is a header row spanning the whole width, followed by its
 * items one cell each. The RecyclerView must already have its GridLayoutManager.
 */
public abstract class SectionedGridRecyclerViewAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_SECTION = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private GridLayoutManager mLayoutManager;

    public SectionedGridRecyclerViewAdapter2(RecyclerView recyclerView) {
        // The cast throws if the layout manager is not a GridLayoutManager, and a null manager
        // makes the next line throw.
        mLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup calls the abstract counts at layout time, so they must already match
                // the data the adapter was told about.
                return sectionAt(position) >= 0 ? mLayoutManager.getSpanCount() : 1;
            }
        });
    }

    public abstract int numOfSections();
    public abstract int numOfItemsInSection(int section);
    public abstract RecyclerView.ViewHolder onCreateSectionViewHolder(ViewGroup parent, int viewType);
    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);
    public abstract void onBindSectionViewHolder(RecyclerView.ViewHolder holder, int section);
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int item);

    /** Gives the layout manager its plain span lookup back. */
    public void release() {
        if (mLayoutManager != null)
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.DefaultSpanSizeLookup());
        mLayoutManager = null;
    }

    /** {section, item} of a position; item is -1 for a section header. */
    private int[] locate(int position) {
        int sections = numOfSections();
        for (int section = 0; section < sections; section++) {
            if (position == 0)
                return new int[] {section, -1};
            position--;
            int items = numOfItemsInSection(section);
            if (position < items)
                return new int[] {section, position};
            position -= items;
        }
        // This is reached for a position past the end, or for any position when there are no
        // sections. The message shows the leftover count: with sections of 2 and 3, position 7
        // ends here as 0.
        throw new IndexOutOfBoundsException("no position " + position + " in the sections");
    }

    private int sectionAt(int position) {
        int[] loc = locate(position);
        return loc[1] < 0 ? loc[0] : -1;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        int sections = numOfSections();
        for (int section = 0; section < sections; section++)
            count += 1 + numOfItemsInSection(section);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionAt(position) >= 0 ? VIEW_TYPE_SECTION : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any value other than VIEW_TYPE_SECTION goes to the item holder factory, which also
        // receives viewType.
        return viewType == VIEW_TYPE_SECTION
                ? onCreateSectionViewHolder(parent, viewType)
                : onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] loc = locate(position);
        if (loc[1] < 0)
            onBindSectionViewHolder(holder, loc[0]);
        else
            onBindItemViewHolder(holder, loc[0], loc[1]);
    }
}
