/*
 * Screen controller that inflates its test layout. Once the view is bound, it splits a fixed
 * seven-line passage with VMTextHelper.splitText and logs every resulting component's debug text
 * as one entry under the tag "tester". The generated binding class assigns mIvTest and routes the
 * two button clicks to the handler methods.
 */
package com.jalvomex.vidmakeditor.trump.alpha_test;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase;
import com.syletia.vimomodule.VMTextEngine.VMTextHelper;

import java.util.List;

public class AlphaTestController extends TAControllerBase {

    @BindView(R.id.iv_test)
    protected ImageView mIvTest;

    @Override
    protected int layoutResID() {
        return R.layout.controller_alpha_test;
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);

        testTextSplit();
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);
    }

    @OnClick(R.id.btn_test1)
    protected void onBtnTest1() {
    }

    @OnClick(R.id.btn_test2)
    protected void onBtnTest2() {

    }


    private void testTextSplit() {
        StringBuilder builder = new StringBuilder();
        final List<VMTextHelper.StringComp> comps = VMTextHelper.splitText("There was a boy.\nA very strange enchanted boy.\nThey say he wandered very far, very far, over lands and sea.\nA little shy and sad of eye but very wise was he.\nAnd then one day, a magic day he passed my way.\nAnd while we spoke of many things, fools and kings this he said to me.\nThe greatest thing you'll ever learn is just to love and be loved in return.");
        // The leading newline makes the dump start on its own line in the log.
        builder.append("\n");
        for (VMTextHelper.StringComp c : comps) {
            // Each component appends into the shared builder, so the whole dump goes out in one
            // log call.
            c.debugString(builder);
        }
        Log.d("tester", builder.toString());
    }
}
