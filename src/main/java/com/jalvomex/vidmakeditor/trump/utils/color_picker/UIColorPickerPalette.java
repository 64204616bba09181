/*
 * Palette colour picker with three parts: a strip of main colours, a grid of shades for the
 * selected main colour, and a strip holding a default colour followed by the colour history. All
 * sizing waits for the first layout pass, because configureUI needs measured view sizes. Touching
 * the main strip changes mPriColorIndex, and update() then refreshes both lists and moves the
 * handle. Tapping any cell sends its colour to the opacity picker, which holds the picker's
 * current colour, and reports it to the delegate. Opacity drags are forwarded to the delegate as
 * changing or changed.
 */
package com.jalvomex.vidmakeditor.trump.utils.color_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.manager.ColorHistoryManager;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;
import com.syletia.vimomodule.resourceManager.ColorManager2;
import com.syletia.vimomodule.utils.ColorInfo;

public class UIColorPickerPalette extends DRFrameLayout implements IColorPicker {

    /**
     * The detail grid is split into 7 columns by 4 rows of cells. The column count is also the
     * span count of its GridLayoutManager.
     */
    private static final int SUB_COLOR_COLS = 7;
    private static final int SUB_COLOR_ROWS = 4;

    @BindView(R.id.container_primary_colors)
    protected ViewGroup mContainerPrimaryColors;

    @BindView(R.id.recycler_detail_colors)
    protected RecyclerView mRecyclerDetailColors;

    @BindView(R.id.recycler_recent_colors)
    protected RecyclerView mRecyclerRecentColors;

    @BindView(R.id.view_handle)
    protected View mHandle;

    @BindView(R.id.picker_opacity)
    protected UIOpacityPicker mOpacityPicker;

    @BindView(R.id.container_primary_color_list)
    protected FrameLayout mPrimaryColorList;

    /**
     * Optional listener; every callback checks it for null, so events with no delegate set are
     * dropped.
     */
    private IColorPickerDelegate mDelegate;

    private RecyclerView.Adapter mRecyclerDetailAdapter;
    private RecyclerView.Adapter mRecyclerRecentAdapter;

    /**
     * Cell sizes are computed once in configureUI and read by the adapters when they create
     * holders; they are 0 until then.
     */
    private int mPrimaryCellWidth, mPrimaryCellHeight;
    private int mDetailCellWidth, mDetailCellHeight;
    private int mRecentCellWidth, mRecentCellHeight;
    private int mHandleOffset;

    /**
     * Index of the selected main colour. It picks which shades the detail grid shows and where the
     * handle sits, and stays 0 until the strip is touched.
     */
    private int mPriColorIndex;
    /**
     * Shown in the first cell of the recent strip. It is white until setDefaultColor is called.
     */
    private ColorInfo mDefaultColor;

    public UIColorPickerPalette(Context context) {
        super(context);
    }

    public UIColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIColorPickerPalette(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIColorPickerPalette(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //
    //	Overriding
    //
    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        this.mPriColorIndex = 0;

        this.mDefaultColor = ColorInfo.Companion.WHITE();
    }

    @Override
    protected boolean hasLayoutResource() {
        return true;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.ui_color_picker_palette;
    }

    @Override
    protected void getUIReferences() {
    }

    @Override
    protected void addEvent() {
        // The listener removes itself, so configureUI runs only after the first layout, when
        // widths and heights are known.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                configureUI();
            }
        });

        mContainerPrimaryColors.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch action (down, move and up) is handled, so dragging across the strip
                // keeps changing the selection. With cells 70 px wide, x = 245 gives 3.5, which
                // truncates to index 3. Before configureUI the width is 0, so the float division
                // gives infinity or NaN, and the cast plus clamp map that to the last or first
                // index.
                mPriColorIndex = (int) (event.getX() / mPrimaryCellWidth);
                // Clamps to 0 through count - 1, so touches left of or past the strip pick the end
                // colours.
                mPriColorIndex = Math.min(Math.max(mPriColorIndex, 0), ColorManager2.INSTANCE.getPaletteMainColorCount() - 1);

                update();
                return true;
            }
        });

        // The anonymous delegate needs the palette itself to pass as the source argument.
        final UIColorPickerPalette me = this;
        mOpacityPicker.setDelegate(new UIOpacityPicker.Delegate() {
            @Override
            public void onOpacityChanging(UIOpacityPicker opacityPicker, int value, ColorInfo color) {
                // The opacity picker's colour is reported directly; the palette keeps no colour of
                // its own.
                if (mDelegate != null)
                    mDelegate.onColorChanging(me, color.copy());
            }

            @Override
            public void onOpacityChanged(UIOpacityPicker opacityPicker, int value, ColorInfo color) {
                if (mDelegate != null)
                    mDelegate.onColorChanged(me, color.copy());
            }
        });
    }

    //
    //	Public methods
    //
    public void setDelegate(IColorPickerDelegate delegate) {
        this.mDelegate = delegate;
    }

    public void enableOpacity(boolean enable) {
        mOpacityPicker.setEnabled(enable);
    }

    /**
     * If the recent strip already exists it is redrawn. Before configureUI the adapter is null,
     * and the new default is read when the strip is first bound.
     */
    public void setDefaultColor(ColorInfo color) {
        this.mDefaultColor = color.copy();

        if (mRecyclerRecentAdapter != null)
            mRecyclerRecentAdapter.notifyDataSetChanged();
    }

    public ColorInfo getDefaultColor() {
        return mDefaultColor.copy();
    }

    /**
     * The palette's current colour lives in the opacity picker, so getColor returns whatever it
     * holds.
     */
    @Override
    public void setColor(ColorInfo color) {
        mOpacityPicker.setColor(color);
    }

    @Override
    public ColorInfo getColor() {
        return mOpacityPicker.getColor();
    }

    /**
     * Called after a main-colour touch. The detail adapter reads mPriColorIndex for both its count
     * and its colours, so notifying it swaps in the new shades.
     */
    public void update() {
        mOpacityPicker.update();

        if (mRecyclerRecentAdapter != null)
            mRecyclerRecentAdapter.notifyDataSetChanged();

        if (mRecyclerDetailAdapter != null)
            mRecyclerDetailAdapter.notifyDataSetChanged();

        // With cells 70 px wide and an offset of 25, index 3 puts the handle at 70 * 3 + 25 = 235,
        // centred on the fourth cell.
        mHandle.setX(mPrimaryCellWidth * mPriColorIndex + mHandleOffset);
    }

    //
    //	ViewHolders
    //
    protected class ColorItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.view_color)
        protected View mViewColor;

        @BindView(R.id.view_image)
        protected ImageView mViewImage;

        @BindView(R.id.tv_desc)
        protected TextView mTvDesc;

        private ColorInfo mColorInfo;

        /**
         * Binding runs before the visibility changes, because those use the bound fields. Palette
         * cells always show the plain swatch, never the image.
         */
        private ColorItemViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);

            this.mViewImage.setVisibility(View.GONE);
            this.mViewColor.setVisibility(View.VISIBLE);
        }

        @OnClick(R.id.view_container)
        protected void onBtnColor() {
            // The tapped colour becomes the current colour through the opacity picker, and a
            // single changed event is sent, with no changing event before it.
            UIColorPickerPalette.this.setColor(mColorInfo);

            if (mDelegate != null)
                mDelegate.onColorChanged(UIColorPickerPalette.this, mColorInfo.copy());
        }

        public void setData(ColorInfo colorInfo, String desc) {
            this.mColorInfo = colorInfo.copy();

            // Only ARGB colours set the swatch background; other kinds leave it unchanged.
            if (colorInfo.isARGB())
                this.mViewColor.setBackgroundColor(colorInfo.getArgb());

            // A null desc hides the label. Only the default cell in the recent strip passes one.
            if (desc != null) {
                mTvDesc.setVisibility(View.VISIBLE);
                mTvDesc.setText(desc);
            } else {
                mTvDesc.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Integer division drops any remainder, so cells may not fill the whole width. For example, a
     * 700 x 200 grid gives 100 x 50 detail cells.
     */
    private void configureUI() {
        this.mDetailCellWidth = mRecyclerDetailColors.getWidth() / SUB_COLOR_COLS;
        this.mDetailCellHeight = mRecyclerDetailColors.getHeight() / SUB_COLOR_ROWS;

        this.mPrimaryCellWidth = mPrimaryColorList.getWidth() / ColorManager2.INSTANCE.getPaletteMainColorCount();
        this.mPrimaryCellHeight = mPrimaryColorList.getHeight();

        // Centres the handle on a cell: with 70 px cells and a 20 px handle the offset is 35 - 10
        // = 25.
        this.mHandleOffset = (this.mPrimaryCellWidth / 2) - (mHandle.getWidth() / 2);

        int nXOffset = 0;
        // Main colour cells are placed side by side by absolute x inside the frame, one per
        // palette main colour. A new cell has no layout params yet, hence the null branch.
        for (int i = 0; i < ColorManager2.INSTANCE.getPaletteMainColorCount(); i++) {
            UIColorCell cell = new UIColorCell(getContext());
            ViewGroup.LayoutParams params = cell.getLayoutParams();

            if (params == null)
                params = new ViewGroup.LayoutParams(mPrimaryCellWidth, mPrimaryCellHeight);
            else {
                params.width = this.mPrimaryCellWidth;
                params.height = this.mPrimaryCellHeight;
            }

            cell.setLayoutParams(params);
            cell.showText(false);
            cell.setColor(ColorManager2.INSTANCE.getPaletteMainColorAt(i));
            cell.setX(nXOffset);
            cell.setY(0);

            mPrimaryColorList.addView(cell);
            nXOffset += this.mPrimaryCellWidth;
        }

        // Its item count and colours depend on mPriColorIndex, so this adapter shows the shades of
        // whichever main colour is selected.
        this.mRecyclerDetailAdapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_view_color_cell, parent, false);
                ViewGroup.LayoutParams params = view.getLayoutParams();

                if (params == null)
                    params = new ViewGroup.LayoutParams(mDetailCellWidth, mDetailCellHeight);
                else {
                    params.width = mDetailCellWidth;
                    params.height = mDetailCellHeight;
                }

                view.setLayoutParams(params);
                return new ColorItemViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ColorItemViewHolder itemViewHolder = (ColorItemViewHolder) holder;
                ColorInfo color = ColorManager2.INSTANCE.getPaletteDetailColorAt(mPriColorIndex, position);
                itemViewHolder.setData(color, null);
            }

            @Override
            public int getItemCount() {
                return ColorManager2.INSTANCE.getPaletteDetailColorCount(mPriColorIndex);
            }
        };

        // The adapter's changes don't resize the RecyclerView, so only the items are redrawn.
        mRecyclerDetailColors.setHasFixedSize(true);
        mRecyclerDetailColors.setLayoutManager(new GridLayoutManager(getContext(), SUB_COLOR_COLS));
        mRecyclerDetailColors.setAdapter(mRecyclerDetailAdapter);


        // Recent cells are square, with each side equal to the strip's height.
        this.mRecentCellHeight = mRecyclerRecentColors.getHeight();
        this.mRecentCellWidth = this.mRecentCellHeight;

        this.mRecyclerRecentAdapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_view_color_cell, parent, false);
                ViewGroup.LayoutParams params = view.getLayoutParams();

                if (params == null)
                    params = new ViewGroup.LayoutParams(mRecentCellWidth, mRecentCellHeight);
                else {
                    params.width = mRecentCellWidth;
                    params.height = mRecentCellHeight;
                }

                view.setLayoutParams(params);
                return new ColorItemViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ColorItemViewHolder itemViewHolder = (ColorItemViewHolder) holder;

                // The first cell is the default color, the rest are the recently used colors
                if (position == 0) {
                    // Labelled with the common_default string so the default stands apart from the
                    // history cells.
                    itemViewHolder.setData(UIColorPickerPalette.this.mDefaultColor, getResources().getString(R.string.common_default));
                } else {
                    // Position 0 is the default, so history entries are shifted by one: with three
                    // history colours there are four cells, and position 2 shows history index 1.
                    ColorInfo colorInfo = ColorHistoryManager.INSTANCE.getColorList().get(position - 1);
                    itemViewHolder.setData(colorInfo, null);
                }
            }

            @Override
            public int getItemCount() {
                // The extra cell is the default, so even an empty history shows one cell.
                return ColorHistoryManager.INSTANCE.getColorList().size() + 1;
            }
        };

        mRecyclerRecentColors.setHasFixedSize(true);
        mRecyclerRecentColors.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerRecentColors.setAdapter(mRecyclerRecentAdapter);
    }
}
