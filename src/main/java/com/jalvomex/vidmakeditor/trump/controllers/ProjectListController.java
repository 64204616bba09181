/*
 * Shows the saved projects as a grid of cells and lets the user open a project, rename it, or
 * enter an edit mode to select, duplicate and delete several at once. The grid adapter reads
 * ProjectManager's list on each bind, while mCheckList holds one selection flag per project, by
 * position. Entering and leaving edit mode, select all, delete and duplicate all rebuild or read
 * that list and then refresh the adapter. When there are no projects, an empty screen with a
 * looping logo animation replaces the list. Test-automation commands drive the same handlers the
 * buttons use.
 */
package com.jalvomex.vidmakeditor.trump.controllers;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.siebeprojects.samples.keyboardheight.KeyboardHeightProvider;
import com.jalvomex.swfinterface.SWFController;
import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.Answers.AnswersHelper;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.ControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.common.TextEditController2;
import com.jalvomex.vidmakeditor.trump.controllers.utils.DialogController;
import com.jalvomex.vidmakeditor.trump.manager.DeviceManager;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TACommand;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TAScriptEngine;
import com.jalvomex.vidmakeditor.trump.utils.test_automation.VLTAUnit;
import com.syletia.vimomodule.base_definitions.VimoModuleConfig;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimomodule.project.ProjectKey;
import com.syletia.vimomodule.project.ProjectManager;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimoutil.time.TimeConvert;
import com.syletia.vimoutil.util.CGSize;
import com.syletia.vimoutil.util.DpConverter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class ProjectListController extends TAControllerBase {

    /**
     * Target physical width of one grid cell. The column count is the screen's shorter side in
     * inches divided by this value, then rounded.
     */
    private static final float PROJECT_CELL_WIDTH_INCH = 1.2f;  // 인치 단위 셀 너비
    /**
     * Cell height is this multiple of the computed cell width, so cells are taller than they are
     * wide.
     */
    private static final float PROJECT_CELL_HEIGHT_SCALE = 1.3f; // 셀 너비의 배수

    /**
     * True while the selection UI is shown. The adapter reads it on every bind to choose checkbox
     * visibility and which click handlers to attach.
     */
    private boolean mEditMode = false;
    /**
     * Holds one flag per project, indexed like ProjectManager's list. resetCheckList rebuilds it
     * with every flag false, so it has to be rebuilt whenever the project count may have changed
     * before it is read by position.
     */
    private List<Boolean> mCheckList;
    private int mNumGridColumns;
    private CGSize mGridCellSize;
    private RecyclerView.Adapter mRecyclerAdapter;

    @BindView(R.id.btn_back) protected ImageButton mBtnBack;
    @BindView(R.id.btn_edit) protected Button mBtnEdit;
    @BindView(R.id.btn_duplicate) protected Button mBtnDuplicate;
    @BindView(R.id.btn_delete) protected Button mBtnDelete;
    @BindView(R.id.container_no_projects) protected ViewGroup mContainerNoProjects;
    @BindView(R.id.view_logo) protected SWFView mViewLogo;
    @BindView(R.id.recycler_list) protected RecyclerView mRecyclerList;
    @BindView(R.id.container_edit_menu) protected ViewGroup mContainerEditMenu;
    @BindView(R.id.btn_edit_done) protected Button mBtnEditDone;
    @BindView(R.id.btn_select_all) protected Button mBtnSelectAll;
    @BindView(R.id.screen_title_input) protected ViewGroup mScreenTitleInput;
    @BindView(R.id.project_item_container) protected ViewGroup mTitleItemContainer;

    /**
     * Exists only while the empty-project screen is up and is null otherwise; every use checks for
     * null.
     */
    private SWFController mLogoSwfControl = null;

    @Override
    protected int layoutResID() {
        return R.layout.controller_project_list;
    }

    @Override
    protected void onViewBound(@NonNull View view) {
        super.onViewBound(view);

        configureUI();

        AnswersHelper.currentContentView(AnswersHelper.PROJECT);
    }

    @Override
    protected void onAttach(@NonNull View view) {
        super.onAttach(view);
        // Runs on every attach, so returning to this screen updates the empty state and the edit
        // button. The adapter refresh then re-reads ProjectManager's list.
        checkEmptyProjects();
        if (mLogoSwfControl != null) {
            mLogoSwfControl.start();
        }
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDetach(@NonNull View view) {
        super.onDetach(view);
        if (mLogoSwfControl != null) {
            // Pausing rather than destroying lets onAttach resume the same logo animation.
            mLogoSwfControl.pause();
        }
    }

    @Override
    protected void onDestroyView(@NonNull View view) {
        // The logo controller is destroyed and dropped before the view goes. A later attach with a
        // new view then builds a fresh one through checkEmptyProjects.
        if (mLogoSwfControl != null) {
            mLogoSwfControl.destroy();
            mLogoSwfControl = null;
        }
        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void configureUI() {
        // Example: a 2.5-inch shorter side gives 2.5 / 1.2 ≈ 2.08, which rounds to 2 columns. With
        // a 1080 px side, each cell is then 540 px wide and 540 × 1.3 = 702 px tall.
        mNumGridColumns =
            Math.round(DeviceManager.shared().getScreenMinSideInInch() / PROJECT_CELL_WIDTH_INCH);
        float width = DeviceManager.shared().getScreenMinSideInPx() / mNumGridColumns;
        mGridCellSize = CGSize.CGSizeMake(width, width * PROJECT_CELL_HEIGHT_SCALE);
        // The check list has to exist before the adapter binds, because onBindViewHolder can read
        // it.
        resetCheckList();
        configureGrid();
    }

    private void configureGrid() {
        mRecyclerList.setHasFixedSize(true);
        mRecyclerList.setLayoutManager(
            new GridLayoutManager(getApplicationContext(), mNumGridColumns));
        // The adapter keeps no copy of the data. The item count and each cell's summary come
        // straight from ProjectManager at bind time.
        mRecyclerAdapter = new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.project_item_view, parent, false);
                return new ProjectItemViewHolder(v);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final ProjectItemViewHolder viewHolder = (ProjectItemViewHolder)holder;
                // The position is copied to a final local so the click listeners below can capture
                // it. Clicks therefore act on the position seen at bind time.
                final int position_ = position;
                viewHolder.configure(position, mEditMode, ProjectManager.shared().getProjectList().get(position));
                // Every cell gets the same explicit size from configureUI, which overrides the
                // inflated layout size.
                viewHolder.setSize((int)mGridCellSize.width, (int)mGridCellSize.height);
                // 이벤트 등록
                final View.OnClickListener listener1 = new View.OnClickListener() {
                    @Override public void onClick(View vv) {
                        onItemClick(position_);
                    }
                };
                final View.OnClickListener listener2;
                // In edit mode a tap anywhere on the cell toggles selection through listener1, and
                // the title has no handler of its own. Outside edit mode a tap on the title starts
                // renaming, while a tap on the rest of the cell loads the project.
                if (mEditMode) {
                    // 디스플레이 타이틀 클릭 이벤트 없음.
                    listener2 = null;
                    // 체크박스 업데이트
                    viewHolder.setSelectUI(mCheckList.get(position));
                } else {
                    listener2 = new View.OnClickListener() {
                        @Override public void onClick(View vv) {
                            onClickDisplayName(position_, viewHolder);
                        }
                    };
                }
                viewHolder.setEventListener(listener1, listener2);
            }

            @Override
            public int getItemCount() {
                return ProjectManager.shared().getProjectCount();
            }
        };
        mRecyclerList.setAdapter(mRecyclerAdapter);
    }

    private void checkEmptyProjects() {
        // When projects exist, the logo animation is torn down and editing is enabled. When there
        // are none, the logo controller is built once if it is absent, set to repeat, bound to
        // mViewLogo and started.
        if (ProjectManager.shared().getProjectCount() > 0) {
            // 프로젝트 리스트 표시
            mContainerNoProjects.setVisibility(View.GONE);
            if (mLogoSwfControl != null) {
                mLogoSwfControl.destroy();
                mLogoSwfControl = null;
            }
            enableBtnEdit(true);
        } else {
            enableBtnEdit(false);
            // Empty 텍스트 표시
            mContainerNoProjects.setVisibility(View.VISIBLE);
            if (mLogoSwfControl == null) {
                mLogoSwfControl = SWFController.build(DecoManagerFacade.getLogoMovie(), null)
                                      .withRepeat(true).withRepeatDelay(150).withTargetView(mViewLogo);
            }
            mLogoSwfControl.start();
        }
    }

    //==============================================================================================
    // Back trigger
    //==============================================================================================
    @Override
    public boolean handleBack() {
        // In edit mode, back is consumed to leave edit mode instead of closing the screen.
        if (mEditMode) {
            exitEditMode();
            return true;
        } else {
            return super.handleBack();
        }
    }

    //==============================================================================================
    // Actions
    //==============================================================================================
    @OnClick(R.id.btn_back)
    protected void onBtnBack() {
        // Pop screen
        popCurrentControllerFromMainRouter();
    }

    @OnClick(R.id.btn_edit)
    protected void onBtnEdit() {
        enterEditMode();
    }

    @OnClick(R.id.btn_edit_done)
    protected void onBtnEditDone() {
        exitEditMode();
    }

    @OnClick(R.id.btn_select_all)
    protected void onBtnSelectAll() {
        // Works as a toggle: if any project is unchecked, every flag becomes true; if all are
        // already checked, every flag becomes false. For example, with 3 projects and 1 checked, 1
        // != 3, so all three become checked.
        checkAll(getCheckCount() != mCheckList.size());
        updateEditMenu();
        mRecyclerAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btn_duplicate)
    protected void onBtnDuplicate() {
        // Does nothing when nothing is selected. Otherwise it copies the checked projects, leaves
        // edit mode (which resizes the check list to the new count) and scrolls the grid to its
        // first cell.
        if (getCheckCount() == 0) return;
        performDuplicate();
        exitEditMode();
        mRecyclerList.smoothScrollToPosition(0);
    }

    @OnClick(R.id.btn_delete)
    protected void onBtnDelete() {
        // Deletion waits for confirmation in a dialog, and the dialog's delegate carries it out.
        if (getCheckCount() == 0) return;
        showProjectDeleteConfirmPopup();
    }

    private void onItemClick(int position) {
        // In edit mode a click flips one flag and refreshes only that cell, then updates the menu
        // buttons and the select-all label.
        if (mEditMode) {
            // 체크박스 토글
            boolean checked = !mCheckList.get(position);
            mCheckList.set(position, checked);
            // item changed update
            mRecyclerAdapter.notifyItemChanged(position);

            updateEditMenu();
        } else {
            // Guards against an index past the end of the current list, such as one passed in by
            // the selectProject test command.
            if (position >= ProjectManager.shared().getProjectCount()) {
                return;
            }
            Context context = getApplicationContext();
            if (context != null) {
                ProjectManager.ProjectSummary ps = ProjectManager.shared().getProjectList().get(position);
                // The project is loaded by name. When loading calls back, the check list is
                // rebuilt and the grid refreshed so both match the current project list.
                ProjectLoadHelper.INSTANCE.load(ps.mName, context, () -> {
                    resetCheckList();
                    mRecyclerAdapter.notifyDataSetChanged();
                });
            }
        }
    }

    private void onClickDisplayName(int position, ProjectItemViewHolder viewHolder) {
        Log.d("ProjectList","onClickDisplayName() on " + position + ", " + viewHolder.getProjectSummary().mName);

        // Renaming shows an overlay holding a fresh copy of the tapped cell, then pushes a text
        // editor. The editor's delegate keeps the summary, the grid cell and the overlay copy in
        // step.
        mScreenTitleInput.setVisibility(View.VISIBLE);

        // project title cell
        View pv = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.project_item_view, mTitleItemContainer, false);
        final ProjectItemViewHolder titleViewHolder = new ProjectItemViewHolder(pv);
        // Index 0 and edit mode off are passed because this copy is only for display, and the null
        // listeners keep it from reacting to taps.
        titleViewHolder.configure(0, false, viewHolder.getProjectSummary());
        titleViewHolder.setEventListener(null, null);
        mTitleItemContainer.addView(pv);

        // text edit view controller
        int bottomMargin = DpConverter.dpToPx(100);
        // The keyboard height provider is started here and handed to the editor; onFinish closes
        // it again.
        final KeyboardHeightProvider keyboardHeightProvider = new KeyboardHeightProvider(getActivity());
        keyboardHeightProvider.start();
        TextEditController2.Delegate editDelegate =
                        new TextEditController2.Delegate() {
                            @Override
                            public String TextEditView_getText(TextEditController2 controller, int maxLines) {
                                String text = viewHolder.getProjectSummary().getDisplayName();
                                // If the name still equals the default display name, the editor
                                // starts empty instead of showing it.
                                return text.equals(ProjectKey.INSTANCE.getPROJECT_DEFAULT_DISPLAY_NAME()) ? "" : text;
                            }

                            @Override
                            public Layout.Alignment TextEditView_getHAlignment(TextEditController2 controller, int maxLines) { return Layout.Alignment.ALIGN_CENTER; }

                            @Override
                            public boolean TextEditView_useHAlignment(TextEditController2 controller, int maxLines) { return false; }

                            @Override
                            public void TextEditView_changedText(
                                TextEditController2 controller, int maxLines, int start, int before, int count, String text) {
                                // Each text change updates the in-memory summary and both visible
                                // cells, but nothing is saved until onFinish.
                                viewHolder.getProjectSummary().setDisplayName(text);
                                // reconfigure display name title
                                viewHolder.setDisplayName(text);
                                titleViewHolder.setDisplayName(text);
                            }

                            @Override
                            public void TextEditView_changedHAlignment(TextEditController2 controller, int maxLines, Layout.Alignment alignment) { }

                            @Override
                            public void TextEditView_onFinish(TextEditController2 controller) {
                                String text = viewHolder.getProjectSummary().getDisplayName();
                                // An empty name falls back to the default display name, so
                                // clearing the field restores the default.
                                if (text.length() == 0) {
                                    text = ProjectKey.INSTANCE.getPROJECT_DEFAULT_DISPLAY_NAME();
                                    viewHolder.getProjectSummary().setDisplayName(text);
                                }
                                // display name 변경
                                Project project = ProjectManager.shared().projectAtIndex(position);
                                if (project != null) {
                                    project.setDisplayName(text);
                                    ProjectManager.shared().saveProject(project, false);
                                }
                                viewHolder.setDisplayName(text);

                                // display name title 제거
                                mScreenTitleInput.setVisibility(View.GONE);
                                // The overlay copy is removed so the next rename starts with an
                                // empty container.
                                mTitleItemContainer.removeAllViews();
                                // 키보드 컨트롤러 제거
                                keyboardHeightProvider.close();
                                // 텍스트 편집기 컨트롤러 제거
                                ControllerBase.popCurrentControllerFromMainRouter();
                            }
                        };

        // The editor is pushed with a fade, and its own onFinish pops it.
        TextEditController2 controller = new TextEditController2(null, bottomMargin, keyboardHeightProvider, editDelegate);
        pushControllerOnMainRouter(
            RouterTransaction.with(controller)
                .pushChangeHandler(new FadeChangeHandler(false)));
    }

    private void enableBtnEdit(boolean enable) {
        mBtnEdit.setEnabled(enable);
        // A disabled edit button is also dimmed with the module's shared alpha.
        mBtnEdit.setAlpha(enable ? 1.0f : VimoModuleConfig.Dim_Alpha);
    }

    private void enterEditMode() {
        // Selections start cleared each time edit mode is entered, sized to the current project
        // count.
        resetCheckList();
        mEditMode = true;
        // top bar
        mBtnBack.setVisibility(View.GONE);
        mBtnEdit.setVisibility(View.INVISIBLE);
        mBtnEditDone.setVisibility(View.VISIBLE);
        // bottom bar
        updateEditMenu();
        mContainerEditMenu.setVisibility(View.VISIBLE);

        // The bottom menu slides from one menu-height below its place up to zero over 300 ms.
        ObjectAnimator
            .ofFloat(mContainerEditMenu, View.TRANSLATION_Y,
                mContainerEditMenu.getHeight(), 0)
            .setDuration(300)
            .start();

        mRecyclerAdapter.notifyDataSetChanged();
    }

    private void exitEditMode() {
        // Leaving edit mode also clears selections. The menu then slides down by its height; it
        // stays VISIBLE but is translated out of view.
        resetCheckList();
        mEditMode = false;
        // top bar
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnEdit.setVisibility(View.VISIBLE);
        mBtnEditDone.setVisibility(View.INVISIBLE);
        // bottom bar
        updateEditMenu();

        ObjectAnimator
            .ofFloat(mContainerEditMenu, View.TRANSLATION_Y,
                0, mContainerEditMenu.getHeight())
            .setDuration(300)
            .start();

        mRecyclerAdapter.notifyDataSetChanged();
    }

    private void updateEditMenu() {
        // top bar
        int checkCount = getCheckCount();
        // With no projects, both the count and the size are 0, so the label shows deselect-all.
        boolean checkAll = checkCount == mCheckList.size();
        mBtnSelectAll.setText(checkAll ? R.string.project_deselect_all : R.string.project_select_all);
        // bottom bar
        boolean checkOne = checkCount > 0;
        // Duplicate and delete are enabled only while at least one project is checked.
        mBtnDuplicate.setEnabled(checkOne);
        mBtnDuplicate.setAlpha(checkOne ? 1.0f : VimoModuleConfig.Dim_Alpha);
        mBtnDelete.setEnabled(checkOne);
        mBtnDelete.setAlpha(checkOne ? 1.0f : VimoModuleConfig.Dim_Alpha);
    }

    private int getCheckCount() {
        int cnt = 0;
        for (int i=0; i < mCheckList.size(); i++) {
            if (mCheckList.get(i)) {
                cnt += 1;
            }
        }
        return cnt;
    }

    private void checkAll(boolean check) {
        // The list is rebuilt to the current project count, so its size also catches up with any
        // change in that count.
        mCheckList.clear();
        for (int i=0; i < ProjectManager.shared().getProjectCount(); i++) {
            mCheckList.add(check);
        }
    }

    private void resetCheckList() {
        mCheckList = new ArrayList<>(ProjectManager.shared().getProjectCount());
        for (int i=0; i < ProjectManager.shared().getProjectCount(); i++) {
            mCheckList.add(false);
        }
    }

    //==============================================================================================
    // Delete / Copy
    //==============================================================================================
    private void performDelete() {
        // All names are collected before anything is removed, so each index still refers to the
        // list as it was. The loop walks from the last index down, so the names come out in
        // descending index order.
        List<String> list = new LinkedList<>();
        for (int i=mCheckList.size()-1; i >= 0; i--) {
            if (!mCheckList.get(i)) {
                continue;
            }
            list.add(ProjectManager.shared().getProjectNameAtIndex(i));
        }
        ProjectManager.shared().removeProjects(list);
    }

    private void performDuplicate() {
        // Projects are gathered first and copied afterwards, so copies made in the second loop
        // cannot shift the indexes being read in the first. Indexes that return no project are
        // skipped.
        List<Project> list = new LinkedList<>();
        for (int i=mCheckList.size()-1; i >= 0; i--) {
            if (!mCheckList.get(i)) {
                continue;
            }
            Project project = ProjectManager.shared().projectAtIndex(i);
            if (project != null) {
                list.add(project);
            }
        }
        for (Project project : list) {
            // Each copy is made by saving under a new name, followed by an edit-count increment
            // for the name the Project then reports.
            ProjectManager.shared().saveAsNewName(project);
            ProjectManager.shared().incrementProjectEditCount(project.getName());
        }
    }

    private void showProjectDeleteConfirmPopup() {
        // Init params
        String title = getResources().getString(R.string.project_delete_title);
        String desc = getResources().getString(R.string.project_delete_desc);
        // Button 0 is delete and button 1 is no; onBtnClick acts only on index 0.
        String[] buttonTitle = { getResources().getString(R.string.common_delete),
                                 getResources().getString(R.string.common_no) };
        // Get controller
        DialogController controller = new DialogController(title, desc, buttonTitle, new DialogController.Delegate() {
            @Override
            public void onBtnClick(DialogController controller, int index) {
                // Confirming deletes the checked projects, leaves edit mode (resizing the check
                // list to the smaller count) and re-checks the empty state, which may switch to
                // the logo screen. Both buttons and cancel end by popping the dialog.
                if (index == 0) {
                    performDelete();
                    exitEditMode();
                    checkEmptyProjects();
                }
                ControllerBase.popCurrentControllerFromMainRouter();
            }

            @Override
            public void onCancel(DialogController controller) {
                ControllerBase.popCurrentControllerFromMainRouter();
            }
        });
        // Push screen
        this.pushControllerOnMainRouter(RouterTransaction.with(controller)
                                            .pushChangeHandler(new FadeChangeHandler(false))
                                            .popChangeHandler(new FadeChangeHandler()));
    }

    //==============================================================================================
    // ProjectItemViewHolder
    //==============================================================================================
    protected static class ProjectItemViewHolder extends RecyclerView.ViewHolder {
        public int mIndex;
        /**
         * A null summary makes configure show the mIvFish view instead of the project content.
         */
        protected ProjectManager.ProjectSummary mProjectSummary = null;
        /**
         * Mirrors the last setSelectUI call; the controller's mCheckList stays the source of truth
         * for selection.
         */
        public boolean mSelected = false;

        @BindView(R.id.iv_fish) protected ImageView mIvFish;
        @BindView(R.id.project_container) protected ViewGroup mProjectContainer;
        @BindView(R.id.iv_thumbnail) protected ImageView mIvThumbnail;
        @BindView(R.id.iv_project_type) protected ImageView mIvType;
        @BindView(R.id.tv_date) protected TextView mTvDate;
        @BindView(R.id.tv_duration) protected TextView mTvDuration;
        @BindView(R.id.tv_display_name) protected TextView mTvDisplayName;
        @BindView(R.id.iv_check) protected ImageView mCheckIv;

        private ProjectItemViewHolder(View v) {
            super(v);
            // Binds the annotated view fields from the inflated cell, so configure and the setters
            // can use them.
            ButterKnife.bind(this, v);
        }

        public ProjectManager.ProjectSummary getProjectSummary() { return mProjectSummary; }

        public void setSize(int w, int h) {
            // Reuses the existing layout params when there are any and otherwise creates plain
            // ViewGroup params. It then reapplies them so the new size takes effect.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp != null) {
                lp.width = w;
                lp.height = h;
            } else {
                lp = new ViewGroup.LayoutParams(w, h);
            }
            itemView.setLayoutParams(lp);
        }

        public void configure(int index, boolean editMode, ProjectManager.ProjectSummary ps) {
            mIndex = index;
            mProjectSummary = ps;
            // default
            mIvThumbnail.setImageBitmap(null);
            itemView.setOnClickListener(null);
            mTvDisplayName.setOnClickListener(null);
            // UI
            if (mProjectSummary == null) {
                // fish UI
                mIvFish.setVisibility(View.VISIBLE);
                mProjectContainer.setVisibility(View.INVISIBLE);
            } else {
                // project UI
                mIvFish.setVisibility(View.INVISIBLE);
                mProjectContainer.setVisibility(View.VISIBLE);
                // thumbnail
                Bitmap bmp = BitmapFactory.decodeFile(mProjectSummary.mThumbnailPath);
                mIvThumbnail.setImageBitmap(bmp);
                // title
                mTvDisplayName.setText(mProjectSummary.getDisplayName());
                // date
                if (bmp != null) {
                    // The date shown is the thumbnail file's last-modified time, formatted as
                    // year.month.day.
                    File file = new File(mProjectSummary.mThumbnailPath);
                    Date lastModDate = new Date(file.lastModified());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                    String dateString = sdf.format(lastModDate);
                    mTvDate.setText(dateString);
                } else {
                    mTvDate.setText(null);
                }
                // type
                if (mProjectSummary.isMotionPhotoProject()) {
                    mTvDuration.setVisibility(View.GONE);
                    mIvType.setImageResource(R.drawable.project_motion_photo);
                } else if (mProjectSummary.isGreatVideoProject()) {
                    mTvDuration.setVisibility(View.VISIBLE);
                    mTvDuration.setText(TimeConvert.timeToStringMMSS((long)(mProjectSummary.mDuration * 1000)));
                    mIvType.setImageResource(R.drawable.project_great_video);
                }
                // check box
                mCheckIv.setVisibility(editMode ? View.VISIBLE : View.GONE);
            }
        }

        public void setEventListener(View.OnClickListener listener1, View.OnClickListener listener2) {
            // listener1 handles taps on the whole cell and listener2 only taps on the title;
            // passing null removes a handler.
            itemView.setOnClickListener(listener1);
            mTvDisplayName.setOnClickListener(listener2);
        }

        public void setDisplayName(String displayName) {
            mTvDisplayName.setText(displayName);
        }

        public void setSelectUI(boolean selected) {
            mSelected = selected;
            mCheckIv.setImageResource(mSelected ? R.drawable.project_check : R.drawable.project_check_none);
        }
    }

    //==============================================================================================
    //==============================================================================================
    //==============================================================================================
    // TestAutomation
    //==============================================================================================
    //==============================================================================================
    //==============================================================================================

    @Override
    public void update() { }

    @Override
    protected String taTestName() {
        return "ProjectListTA";
    }

    @Override
    protected boolean taEnabled() {
        return true;
    }

    @Override
    protected boolean taHandleCommands(TACommand cmd, VLTAUnit t) {
        // The base class gets first chance, and only the commands it does not handle reach the
        // cases below. Most of these cases advance the script engine before acting.
        if (super.taHandleCommands(cmd, t)) return true;

        String name = cmd.name();
        switch (name) {
            case "selectProject": { // [1]
                TAScriptEngine.INSTANCE.next();
                // Argument 1 is the cell index, and argument 2 goes to flow_scheduleNext.
                onItemClick(cmd.argInt(1));
                t.flow_scheduleNext(cmd.argInt(2));
                return true;
            }
            case "selectRandomVideoProject": { // [1]
                TAScriptEngine.INSTANCE.next();
                int index = ta_selectRandomVideoProject();
                // A negative index means no great-video project was found, so the command fails
                // and finishes the flow.
                if (index < 0) {
                    taPrint("ERROR: No video project");
                    t.flow_finish();
                    return false;
                }
                onItemClick(index);
                t.flow_scheduleNext(cmd.argInt(1));
                return true;
            }
            case "editStart": { // [1]
                TAScriptEngine.INSTANCE.next();
                onBtnEdit();
                t.flow_scheduleNext(cmd.argInt(1));
                return true;
            }
            case "editEnd": { // [1]
                TAScriptEngine.INSTANCE.next();
                onBtnEditDone();
                t.flow_scheduleNext(cmd.argInt(1));
                return true;
            }
            case "editSelect": { // [1]type:random, all, [2]index
                TAScriptEngine.INSTANCE.next();
                // Argument 1 picks the selection type, and argument 2 goes to flow_scheduleNext.
                ta_editSelectProject(cmd);
                t.flow_scheduleNext(cmd.argInt(2));
                return true;
            }
            case "editDelete": {
                TAScriptEngine.INSTANCE.next();
                onBtnDelete();
                // Delete opens the confirmation dialog, so the test flow is handed to that top
                // controller instead of scheduling the next command here.
                getTopController().taConfigure(defaultTAListener(t));
                getTopController().taStart();
                return true;
            }
            case "editDuplicateAndExit": { // [1]
                TAScriptEngine.INSTANCE.next();
                onBtnDuplicate();
                t.flow_scheduleNext(cmd.argInt(1));
                return true;
            }
            case "waitForScreen": { // [1]name, [2]index
                // This command advances the script engine itself, and only once the target screen
                // is on top.
                waitForScreen(cmd, t);
                return true;
            }
            case "exit":
            case "cancel":{ // [1]
                TAScriptEngine.INSTANCE.next();
                onBtnBack();
                // Exit and cancel both pop this screen and finish the flow.
                t.flow_finish();
                return true;
            }
        }
        return false;
    }

    private void waitForScreen(final TACommand cmd, final VLTAUnit t) {
        boolean ok = false;
        TAControllerBase controller = getTopController();
        String target = cmd.argString(1);
        final int nextCommandIndex = cmd.argInt(2);

        switch (target) {
            // Only the greatVideo target is recognised. Any other name prints an error and is
            // treated as not ready.
            case "greatVideo": ok = (controller instanceof GreatVideoEditorController); break;
            default: taPrintCmd(cmd, "unknown target"); break;
        }

        if (ok) {
            TAScriptEngine.INSTANCE.next();
            controller.taConfigure(defaultTAListener(t));
            controller.taStart();
        } else {
            // While the target is not on top, argument 2 goes to flow_scheduleNext without
            // advancing the script engine.
            t.flow_scheduleNext(nextCommandIndex);
        }
    }

    private int ta_selectRandomVideoProject() {
        // Makes up to 100 random draws looking for a great-video project. It returns -1 if none
        // was hit, which can happen even when one exists.
        if (ProjectManager.shared().getProjectCount() == 0) return -1;
        Random r = new Random();
        int errCnt = 0;
        do {
            int i = r.nextInt(ProjectManager.shared().getProjectCount());
            ProjectManager.ProjectSummary ps = ProjectManager.shared().getProjectList().get(i);
            if (ps.isGreatVideoProject())
                return i;
        } while (++errCnt < 100);
        return -1;
    }

    private void ta_editSelectProject(final TACommand cmd) {
        if (ProjectManager.shared().getProjectCount() == 0) return;
        Random r = new Random();
        String type = cmd.argString(1);
        switch (type) {
            // The all type goes through onBtnSelectAll, which deselects everything if all projects
            // are already checked. The random type goes through onItemClick, which toggles a flag
            // only in edit mode and otherwise opens that project. Any other type does nothing.
            case "all": onBtnSelectAll(); break;
            case "random": onItemClick(r.nextInt(ProjectManager.shared().getProjectCount())); break;
        }
    }
}
