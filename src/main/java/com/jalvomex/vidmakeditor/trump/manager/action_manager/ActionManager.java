/*
 * Keeps undo and redo history: adding an action pushes it on the undo stack and empties redo,
 * while undo and redo move the top action between the stacks and return it for the caller to run.
 * Marks record undo-stack depths so a batch of actions can be rolled back together.
 */
package com.jalvomex.vidmakeditor.trump.manager.action_manager;

import com.jalvomex.vidmakeditor.trump.manager.HistoryQueue;

public class ActionManager {
    private HistoryQueue<ActionBase> mUndoStack;
    private HistoryQueue<ActionBase> mRedoStack;

    private HistoryQueue<Integer> mMarkStack;

    public ActionManager() {
        mUndoStack = new HistoryQueue<>();
        mRedoStack = new HistoryQueue<>();

        mMarkStack = new HistoryQueue<>();
    }

    public boolean canUndo() {
        return mUndoStack.count() > 0;
    }

    public boolean canRedo() {
        return mRedoStack.count() > 0;
    }

    public ActionBase addAction(ActionBase action) {
        mUndoStack.push(action);

        // Once a new action is recorded, previously undone actions can no longer be redone.
        mRedoStack.clear();

        return action;
    }

    public ActionBase undoAction() {
        if (mUndoStack.count() == 0)
            return null;

        // Only the stacks change here; the action's own undoAction is not called, so the caller
        // must run it.
        ActionBase action = mUndoStack.pop();
        mRedoStack.push(action);

        return action;
    }

    public ActionBase redoAction() {
        if (mRedoStack.count() == 0)
            return null;

        ActionBase action = mRedoStack.pop();
        mUndoStack.push(action);

        return action;
    }

    public int pushMark() {
        // Depth at the moment of marking, e.g. 3 after three actions; popToLastMarkPoint hands it
        // to popToPosition.
        int pos = mUndoStack.count();
        mMarkStack.push(pos);

        return pos;
    }

    public void popToLastMarkPoint() {
        if (mMarkStack.count() == 0)
            return;

        int pos = mMarkStack.pop();

        mUndoStack.popToPosition(pos);
        mRedoStack.clear();
    }

    public void clearMarks() {
        mMarkStack.clear();
    }

    public void debugPrint() {
    }
}
