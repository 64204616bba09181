/*
 * Base undoable edit carrying the playhead time before and after the edit; type, display name, do,
 * undo and debug output default to none or no-ops for subclasses to override, and ActionManager
 * moves these objects between its undo and redo stacks.
 */
package com.jalvomex.vidmakeditor.trump.manager.action_manager;

import com.syletia.vimoutil.time.CMTime;

public class ActionBase {
    /**
     * Categories a subclass reports through getType; the base class always reports
     * ACTION_TYPE_NONE.
     */
    public enum ACTION_TYPE {
        ACTION_TYPE_NONE,

        ACTION_TYPE_PROJECT,
        ACTION_TYPE_CLIP,
        ACTION_TYPE_TRANSITION,
        ACTION_TYPE_DECO,
    }

    public ActionBase(CMTime currTime) {
        // Both times start equal, taken from the same current time through copy(); setAfterTime is
        // used once the edit moves the playhead.
        mBeforeTime = currTime.copy();
        mAfterTime = currTime.copy();
    }

    public ACTION_TYPE getType() {
        return ACTION_TYPE.ACTION_TYPE_NONE;
    }

    public String getDisplayName() {
        return "None";
    }

    public CMTime getBeforeTime() {
        return mBeforeTime.copy();
    }

    public void setBeforeTime(CMTime time) {
        mBeforeTime = time.copy();
    }

    public CMTime getAfterTime() {
        return mAfterTime.copy();
    }

    public void setAfterTime(CMTime time) {
        mAfterTime = time.copy();
    }

    protected CMTime mBeforeTime;
    protected CMTime mAfterTime;

    public void doAction() {
    }

    public void undoAction() {
    }

    public StringBuilder debugString() {
        StringBuilder builder = new StringBuilder();

        return builder;
    }
}
