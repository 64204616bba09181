/*
 * Builds a RecyclerView whose rows depend on a section bit mask and an expand flag, and binds
 * every row from the single mProperty field. Each change therefore calls updateUI, which refreshes
 * the Done and lock buttons and rebinds all rows. The cinema ratios need the all-features
 * purchase: while one is chosen and not owned, Done is hidden and a lock button opens the store,
 * whose completion reruns updateUI. The Original ratio comes from the first clip's size, reduced
 * by its greatest common divisor. The test-automation commands work through the same methods as
 * the buttons.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TACommand;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TAScriptEngine;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.VLTAUnit;
import com.syletia.vimomodule.project.ProjectProperty;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.DpConverter;

import java.math.BigInteger;
import java.util.Locale;

/**
 * Project settings: the aspect ratio (eight types; Original follows the first clip's size) and the
 * photo duration. It works on a copy of the given property and hands a new one to the delegate on
 * Done, without closing itself. Cancel and back report onCancel and pop this screen.
 */
public class ProjectSettingsController extends TAControllerBase {
    public interface Delegate {
        void onComplete(ProjectSettingsController controller, ProjectProperty property);
        void onCancel(ProjectSettingsController controller);
    }

    public static final int MODE_NEW_PROJECT = 0;
    public static final int MODE_EDIT_PROJECT = 1;          // changing the ratio resets the clips' framing
    /**
     * Bit flags for mSections; a value of 3 sets both and gives the full list.
     */
    public static final int SECTION_ASPECT_RATIO = 1;
    public static final int SECTION_PHOTO_DURATION = 1 << 1;
    public static final int STYLE_PUSHED = 0;               // back arrow
    public static final int STYLE_MODAL = 1;                // cancel button

    /**
     * The duration ruler spans 1 to 10 seconds in 0.1 s steps, and values are stored at 10^9 ticks
     * per second.
     */
    private static final float PHOTO_DURATION_MIN = 1.0f;
    private static final float PHOTO_DURATION_MAX = 10.0f;
    private static final float PHOTO_DURATION_STEP = 0.1f;
    private static final long PHOTO_DURATION_TIMESCALE = 1000000000;

    // ratio types that need the all-features purchase
    private static final int[] PAID_ASPECT_TYPES = {
            ProjectProperty.ASPECT_RATIO_CINEMA185, ProjectProperty.ASPECT_RATIO_CINEMA2, ProjectProperty.ASPECT_RATIO_CINEMA235 };

    /**
     * View types returned by rowType and used by onCreateViewHolder.
     */
    private static final int ROW_ASPECT_GROUP = 0;
    private static final int ROW_ASPECT_CHILD = 1;
    private static final int ROW_PHOTO_DURATION = 2;

    // Controller arguments
    private ProjectProperty mProperty;
    private int mMode;
    private int mSections;
    /**
     * Fallback size when no valid clip size is given: 10 by 10 makes Original read "1 : 1" with a
     * value of 1.0.
     */
    private int mOrgWidth = 10;
    private int mOrgHeight = 10;
    private boolean mSaveAsDefault;
    private int mStyle;
    private Delegate mDelegate;

    /**
     * The aspect group starts expanded, showing its child row.
     */
    private boolean mAspectExpanded = true;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    // UI Objects (ProjectSettingsController_ViewBinding)
    ImageButton mBtnReset;
    ImageButton mBtnDone;
    ImageButton mBtnCancel;
    ImageButton mBtnBack;
    ViewGroup mContainerBtnLock;
    RecyclerView mRecyclerView;

    /**
     * @param mode          MODE_NEW_PROJECT or MODE_EDIT_PROJECT (shows the framing warning)
     * @param sections      bit mask of SECTION_* rows to show
     * @param orgWidth      first clip's width, for the Original ratio
     * @param saveAsDefault Done also stores the result as the user default; Reset then clears it
     * @param style         STYLE_PUSHED or STYLE_MODAL
     */
    public ProjectSettingsController(ProjectProperty property, int mode, int sections, int orgWidth, int orgHeight,
                                     boolean saveAsDefault, int style, Delegate delegate) {
        // Edits go to a new ProjectProperty built from the caller's and held in mProperty.
        mProperty = new ProjectProperty(property);
        mMode = mode;
        mSections = sections;
        // Only a size with both sides positive replaces the 10 by 10 fallback. This keeps the gcd
        // and the width/height division away from zero.
        if (orgWidth > 0 && orgHeight > 0) {
            mOrgWidth = orgWidth;
            mOrgHeight = orgHeight;
        }
        mSaveAsDefault = saveAsDefault;
        mStyle = style;
        mDelegate = delegate;
    }

    public ProjectSettingsController(Bundle args) {
        super(args);
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_project_settings;
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);

        // each button is shown or hidden with the frame that holds its word
        ((View) mBtnBack.getParent()).setVisibility(mStyle == STYLE_MODAL ? View.GONE : View.VISIBLE);
        ((View) mBtnCancel.getParent()).setVisibility(mStyle == STYLE_MODAL ? View.VISIBLE : View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The adapter must exist before updateUI, which calls notifyDataSetChanged on it.
        createAdapter();
        updateUI();
    }

    @Override
    protected void onDestroy() {
        // Drops the delegate so no callback reaches it once this controller is destroyed.
        mDelegate = null;
        super.onDestroy();
    }

    @Override
    public boolean handleBack() {
        // Back acts as Cancel: the delegate hears onCancel and this controller pops itself.
        // Returning true stops the router popping again.
        onBtnCancel();
        return true;
    }

    // ======================================
    // State
    // ======================================
    private boolean isLocked() {
        // Locked only when the current type is one of the three cinema types and the all-features
        // product is not available; every other type is never locked.
        for (int type : PAID_ASPECT_TYPES) {
            if (mProperty.mAspectRatioType == type) {
                return !IAPProduct.shared().isProductAvailable(IAPProduct.IAP_ALL_FEATURES);
            }
        }
        return false;
    }

    private String aspectRatioString(int type) {
        if (type == ProjectProperty.ASPECT_RATIO_ORIGINAL) {
            // Example: 1920 by 1080 has gcd 120, giving "16 : 9"; the 10 by 10 fallback gives "1 :
            // 1".
            int gcd = BigInteger.valueOf(mOrgWidth).gcd(BigInteger.valueOf(mOrgHeight)).intValue();
            return String.format(Locale.ENGLISH, "%d : %d", mOrgWidth / gcd, mOrgHeight / gcd);
        }
        return ProjectProperty.aspectRatioStringForType(type);
    }

    private float aspectRatioValue(int type) {
        if (type == ProjectProperty.ASPECT_RATIO_ORIGINAL) {
            // Float division: 1920 / 1080 is about 1.78, which shapes the Original icon.
            return (float) mOrgWidth / mOrgHeight;
        }
        return ProjectProperty.aspectRatioValueForType(type);
    }

    private void setAspectRatioType(int type) {
        // Every type change goes through here, so the buttons and all rows refresh together.
        mProperty.mAspectRatioType = type;
        updateUI();
    }

    private void updateUI() {
        // Returns early until onViewBound has set the views, since the buttons and adapter do not
        // exist before then.
        if (mRecyclerView == null) return;      // no view bound
        boolean locked = isLocked();
        ((View) mBtnDone.getParent()).setVisibility(locked ? View.GONE : View.VISIBLE);
        mContainerBtnLock.setVisibility(locked ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    // ======================================
    // UI Events
    // ======================================
    void onBtnDone() {
        // Done is refused while locked, even when reached by the test command. It is also refused
        // while an interaction lock is held.
        if (isLocked() || !lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) {
            return;
        }
        // The delegate gets a new ProjectProperty built from mProperty. It is first marked as the
        // default when mSaveAsDefault is set.
        ProjectProperty result = new ProjectProperty(mProperty);
        if (mSaveAsDefault) {
            result.makeToDefault();
        }
        if (mDelegate != null) {
            mDelegate.onComplete(this, result);
        }
    }

    void onBtnCancel() {
        if (!lockInteractionForDuration(DEFAULT_INTERACTION_LOCK_DURATION)) {
            return;
        }
        // onCancel reaches the delegate before the pop.
        if (mDelegate != null) {
            mDelegate.onCancel(this);
        }
        getRouter().popController(this);
    }

    void onBtnReset() {
        // the user default is what a reset returns to, unless this screen edits that default
        if (mSaveAsDefault) {
            mProperty.resetToDefault();
        }
        // The screen then shows a ProjectProperty made by its no-argument constructor.
        mProperty = new ProjectProperty();
        updateUI();
    }

    void onBtnUnLock() {
        // The store's completion reruns updateUI, so a purchase hides the lock and shows Done
        // without leaving this screen.
        StoreController3 store = new StoreController3(IAPProduct.IAP_ALL_FEATURES, new StoreController3.Delegate() {
            @Override
            public void onComplete(StoreController3 controller) {
                updateUI();
            }
        });
        getRouter().pushController(RouterTransaction.with(store)
                .pushChangeHandler(new FadeChangeHandler(false))
                .popChangeHandler(new FadeChangeHandler()));
    }

    // ======================================
    // List
    // ======================================
    private int rowType(int position) {
        // Positions are counted in order: aspect group, then the child if expanded, then photo
        // duration. Example with both sections and the group collapsed: position 0 is the group,
        // and position 1 reaches the photo-duration return.
        int row = 0;
        if ((mSections & SECTION_ASPECT_RATIO) != 0) {
            if (position == row++) return ROW_ASPECT_GROUP;
            if (mAspectExpanded && position == row++) return ROW_ASPECT_CHILD;
        }
        return ROW_PHOTO_DURATION;
    }

    private void createAdapter() {
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                return rowType(position);
            }

            @Override
            public int getItemCount() {
                int count = 0;
                // Must agree with rowType. Both sections give 3 rows when expanded and 2 when
                // collapsed; the ratio section alone gives 2 or 1; the duration section alone
                // gives 1.
                if ((mSections & SECTION_ASPECT_RATIO) != 0) count += mAspectExpanded ? 2 : 1;
                if ((mSections & SECTION_PHOTO_DURATION) != 0) count++;
                return count;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                switch (viewType) {
                    case ROW_ASPECT_GROUP:
                        return new GroupViewHolder_AspectRatio(inflater.inflate(R.layout.project_settings_group_aspect_ratio, parent, false));
                    case ROW_ASPECT_CHILD:
                        return new ChildViewHolder_AspectRatio(inflater.inflate(R.layout.project_settings_child_aspect_ratio, parent, false));
                    default:
                        return new GroupViewHolder_PhotoDuration(inflater.inflate(R.layout.project_settings_group_photo_duration, parent, false));
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Each holder binds from the current mProperty, so a full notifyDataSetChanged
                // refreshes every row.
                if (holder instanceof GroupViewHolder_AspectRatio) {
                    ((GroupViewHolder_AspectRatio) holder).bind();
                } else if (holder instanceof ChildViewHolder_AspectRatio) {
                    ((ChildViewHolder_AspectRatio) holder).bind();
                } else {
                    ((GroupViewHolder_PhotoDuration) holder).bind();
                }
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    class GroupViewHolder_AspectRatio extends RecyclerView.ViewHolder {
        TextView mTvCurrentAspectRatio;

        GroupViewHolder_AspectRatio(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Tapping the group row adds or removes the child row, which changes getItemCount.
            itemView.setOnClickListener(v -> {
                mAspectExpanded = !mAspectExpanded;
                mAdapter.notifyDataSetChanged();
            });
        }

        void bind() {
            mTvCurrentAspectRatio.setText(aspectRatioString(mProperty.mAspectRatioType));
        }
    }

    class ChildViewHolder_AspectRatio extends RecyclerView.ViewHolder {
        TextView mTvWarning;
        ImageView mIvSquare, mIvInsta45, mIvWide, mIvPortrait, mIvCinema185, mIvCinema2, mIvCinema235, mIvOriginal;
        TextView mTvSquare, mTvInsta45, mTvWide, mTvPortrait, mTvCinema185, mTvCinema2, mTvCinema235, mTvOriginal;

        ChildViewHolder_AspectRatio(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind() {
            // The framing warning shows only in edit mode.
            mTvWarning.setVisibility(mMode == MODE_EDIT_PROJECT ? View.VISIBLE : View.GONE);
            bindRatio(mIvSquare, mTvSquare, ProjectProperty.ASPECT_RATIO_SQUARE);
            bindRatio(mIvInsta45, mTvInsta45, ProjectProperty.ASPECT_RATIO_INSTA45);
            bindRatio(mIvWide, mTvWide, ProjectProperty.ASPECT_RATIO_WIDE);
            bindRatio(mIvPortrait, mTvPortrait, ProjectProperty.ASPECT_RATIO_PORTRAIT);
            bindRatio(mIvCinema185, mTvCinema185, ProjectProperty.ASPECT_RATIO_CINEMA185);
            bindRatio(mIvCinema2, mTvCinema2, ProjectProperty.ASPECT_RATIO_CINEMA2);
            bindRatio(mIvCinema235, mTvCinema235, ProjectProperty.ASPECT_RATIO_CINEMA235);
            bindRatio(mIvOriginal, mTvOriginal, ProjectProperty.ASPECT_RATIO_ORIGINAL);
            // The Original label's ratio text is then replaced by a fixed string; the ratio still
            // shapes its icon.
            mTvOriginal.setText(R.string.project_settings_original);
        }

        /** The icon is a frame of the ratio's shape, filled when it is the current one. */
        private void bindRatio(ImageView icon, TextView label, int type) {
            boolean selected = mProperty.mAspectRatioType == type;
            int color = getResources().getColor(selected ? R.color.projects_accent : R.color.projects_text_dim);
            float ratio = aspectRatioValue(type);
            int box = DpConverter.dpToPx(28);
            GradientDrawable shape = new GradientDrawable();
            // The longer side fills a 28 dp box. Example with a box of 84 px: 16:9 (about 1.78)
            // gives 84 by round(84 / 1.78) = 47, and 9:16 (0.5625) gives round(84 × 0.5625) = 47
            // by 84.
            shape.setSize(ratio >= 1 ? box : Math.round(box * ratio), ratio >= 1 ? Math.round(box / ratio) : box);
            shape.setStroke(DpConverter.dpToPx(2), color);
            // Color 0 is fully transparent, so an unselected icon shows only its stroke.
            shape.setColor(selected ? color : 0);
            icon.setImageDrawable(shape);
            label.setText(aspectRatioString(type));
            label.setTextColor(color);
        }

        /**
         * Each ratio button only sets the type; the lock state is rechecked in updateUI.
         */
        void onBtnSquare() { setAspectRatioType(ProjectProperty.ASPECT_RATIO_SQUARE); }
        void onBtnInsta45() { setAspectRatioType(ProjectProperty.ASPECT_RATIO_INSTA45); }
        void onBtnWide() { setAspectRatioType(ProjectProperty.ASPECT_RATIO_WIDE); }
        void onBtnPortrait() { setAspectRatioType(ProjectProperty.ASPECT_RATIO_PORTRAIT); }
        void onBtnCinema185() { setAspectRatioType(ProjectProperty.ASPECT_RATIO_CINEMA185); }
        void onBtnCinema2() { setAspectRatioType(ProjectProperty.ASPECT_RATIO_CINEMA2); }
        void onBtnCinema() { setAspectRatioType(ProjectProperty.ASPECT_RATIO_CINEMA235); }
        void onBtnOriginal() { setAspectRatioType(ProjectProperty.ASPECT_RATIO_ORIGINAL); }
    }

    class GroupViewHolder_PhotoDuration extends RecyclerView.ViewHolder {
        RulerView mRulerPhotoDuration;

        GroupViewHolder_PhotoDuration(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mRulerPhotoDuration.beginUpdate();
            mRulerPhotoDuration.setTitle(getResources().getString(R.string.project_settings_photo_duration));
            mRulerPhotoDuration.setValueFormat("%.1f s");
            mRulerPhotoDuration.setValueRange(PHOTO_DURATION_MIN, PHOTO_DURATION_MAX, 5.0f, PHOTO_DURATION_STEP);
            mRulerPhotoDuration.commitUpdate();
            mRulerPhotoDuration.setDelegate(new RulerView.Delegate() {
                @Override
                public void Ruler_willChangeValue(RulerView ruler, float value) { }

                @Override
                public void Ruler_isChangingValue(RulerView ruler, float value) { }

                @Override
                public void Ruler_didChangeValue(RulerView ruler, float value) {
                    // Only the final value is stored. The will-change and is-changing callbacks
                    // ignore intermediate values.
                    mProperty.mPhotoDuration = CMTime.NewWithSeconds(value, PHOTO_DURATION_TIMESCALE);
                }
            });
        }

        void bind() {
            // Reads seconds back from the stored CMTime on every bind, so a rebind after Reset
            // moves the ruler.
            mRulerPhotoDuration.setCurrentValue(mProperty.mPhotoDuration.getSeconds());
        }
    }

    // =====================================
    // TestAutomation
    // =====================================
    @Override
    protected boolean taEnabled() { return true; }

    @Override
    protected String taTestName() { return "ProjectSettingsTA"; }

    /** aspect,<type>,<ms>; done; cancel|exit. */
    @Override
    protected boolean taHandleCommands(TACommand command, VLTAUnit unit) {
        // Base-class commands are tried first.
        if (super.taHandleCommands(command, unit))
            return true;

        switch (command.name()) {
        case "aspect":
            TAScriptEngine.INSTANCE.next();
            // argInt(1) is used as the aspect ratio type, and argInt(2) as the delay in
            // milliseconds before the next command.
            setAspectRatioType(command.argInt(1));
            unit.flow_scheduleNext(command.argInt(2));
            return true;

        case "done":
            TAScriptEngine.INSTANCE.next();
            // onBtnDone may do nothing when locked or under an interaction lock; the unit finishes
            // either way.
            onBtnDone();
            unit.flow_finish();
            return true;

        case "cancel":
        case "exit":
            TAScriptEngine.INSTANCE.next();
            onBtnCancel();
            unit.flow_finish();
            return true;

        default:
            return false;
        }
    }
}
