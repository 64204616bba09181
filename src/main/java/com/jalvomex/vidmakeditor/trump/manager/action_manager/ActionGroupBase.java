/*
 * Action that holds an ordered list of child actions; its type, do, undo and debug output are
 * still the inherited base defaults.
 */
package com.jalvomex.vidmakeditor.trump.manager.action_manager;

import com.syletia.vimoutil.time.CMTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActionGroupBase extends ActionBase {
    protected List<ActionBase> mActions;

    public ActionGroupBase(CMTime currTime) {
        super(currTime);

        mActions = new ArrayList<>();
    }

    public ActionGroupBase(CMTime currTime, ActionBase... actions) {
        super(currTime);

        // Arrays.asList is fixed-size, so wrapping it in a new ArrayList lets children be added
        // later.
        mActions = new ArrayList<>(Arrays.asList(actions));
    }

    @Override
    public StringBuilder debugString() {
        StringBuilder builder = super.debugString();

        return builder;
    }
}
