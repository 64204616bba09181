/*
 * Shows a list of decoration templates below a configurable top gap and reports which template the
 * user taps for the decoration it was given. While attached, the list view shows its animated
 * previews and plays them; on detach it stops them and hides the list. updateState highlights the
 * template whose index matches the decoration's asset name. A tap reaches the delegate as
 * onChange, with the decoration and the chosen template dictionary. Done, or a back press the base
 * class does not consume, reaches the delegate as onFinish.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_menu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.editor.deco.decoAdd.DecoTemplateListView;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.resourceManager.DecoTemplateManager;

public class DecoTemplateSubmenuController extends TimedControllerBase {
    public interface Delegate {
        public void onChange(DecoTemplateSubmenuController controller, DecoData oldData, NSDictionary newItem);
        public void onFinish(DecoTemplateSubmenuController controller);
    }

    private int mTopSpace = 0;

    private DecoData mDecoData = null;
    private Delegate mDelegate = null;

    @BindView(R.id.view_top_space)
    protected ViewGroup mViewTopSpace;

    @BindView(R.id.view_template_list)
    protected DecoTemplateListView mTemplateListView;

    @BindView(R.id.btn_done)
    protected Button mDoneBtn;

    public DecoTemplateSubmenuController(int topSpace, DecoData decoData, Delegate delegate) {
        super();

        mTopSpace = topSpace;
        mDecoData = decoData;
        mDelegate = delegate;
    }

    public DecoTemplateSubmenuController(Bundle args) {
        super(args);
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_deco_submenu_template;
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);

        // The spacer gets full width and a height of mTopSpace. Because LinearLayout.LayoutParams
        // is used, the spacer's parent is expected to be a LinearLayout.
        mViewTopSpace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mTopSpace));

        addEvent();
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);

        // Refreshes the selection state, then shows the list and starts its previews. onDetach
        // undoes the last two in reverse order.
        this.update();
        mTemplateListView.show();
        mTemplateListView.playSwf();
    }

    @Override
    protected void onDetach(View view) {
        super.onDetach(view);

        mTemplateListView.stopSwf();
        mTemplateListView.hide();
    }

    @Override
    protected void onDestroyView(View view) {

        // The list is destroyed and its listener is dropped before the base class tears down the
        // view, so the list no longer holds the anonymous listener that references this
        // controller.
        mTemplateListView.destroy();
        mTemplateListView.setListener(null);

        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        mDelegate = null;
        mDecoData = null;

        super.onDestroy();
    }

    @Override
    public void updateState() {
        if(isViewDestroyed())
            return;

        super.updateState();

        DecoTemplateManager templateManager = DecoTemplateManager.shared();
        // Reads mDecoData.mAssetName directly, so updateState relies on the data given to the
        // first constructor. The Bundle constructor leaves mDecoData null.
        int defaultIndex = templateManager.getTemplateIndex(mDecoData.mAssetName);
        mTemplateListView.selectedItemAtIndex(defaultIndex);
    }

    private void addEvent()
    {
        mTemplateListView.setListener(new DecoTemplateListView.Listener() {
            @Override
            public void onClickTemplateItem(DecoTemplateListView source, NSDictionary decoTemplate) {
                // The delegate decides how to apply the tapped template; this controller does not
                // change mDecoData itself.
                if (mDelegate != null) {
                    mDelegate.onChange(DecoTemplateSubmenuController.this, mDecoData, decoTemplate);
                }

            }
        });
    }

    //action
    @Override
    public boolean handleBack() {
        if(super.handleBack())
            return true;

        if(mDelegate != null) {
            mDelegate.onFinish(this);
        }

        // Back is reported as handled even when no delegate is set.
        return true;
    }

    @OnClick(R.id.btn_done)
    protected void onBtnDone() {
        if(mDelegate != null) {
            mDelegate.onFinish(this);
        }
    }

    public void playSwf() {
        mTemplateListView.playSwf();
    }

    public void stopSwf() {
        mTemplateListView.stopSwf();
    }
}
