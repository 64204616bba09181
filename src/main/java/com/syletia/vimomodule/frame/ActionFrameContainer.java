/*
 * A synchronized holder for keyframes kept in ascending time order, where the first frame acts as
 * a start frame that removal and clearing leave in place. setActionFrame inserts a frame by time,
 * or replaces one with an equal time. actionFrame samples the list at a given time by copying an
 * exact match, interpolating between the neighbours, or holding the last frame. representation and
 * the Factory round-trip the list through a plist array, using each entry's "type" to choose the
 * subclass.
 */
package com.syletia.vimomodule.frame;

import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.syletia.vimoutil.time.CMTime;

import java.util.LinkedList;
import java.util.List;

public class ActionFrameContainer {
    private List<ActionFrame> mActionFrameList = new LinkedList<>();

    /**
     * Returns the live list rather than a copy, so callers that iterate it do so outside this
     * object's lock.
     */
    public synchronized List<ActionFrame> getActionFrameList() {
        return mActionFrameList;
    }

    public synchronized int getCount() {
        return mActionFrameList.size();
    }

    /**
     * Only an index at or past the end returns null; a negative index is not checked.
     */
    public synchronized ActionFrame getFrameAtIndex(int index) {
        if (index < mActionFrameList.size())
            return mActionFrameList.get(index);
        else
            return null;
    }

    public synchronized ActionFrame findFrameAtTime(CMTime time) {
        for (ActionFrame frame : mActionFrameList) {
            if (CMTime.Compare(time, frame.mTime) == 0) {
                return frame;
            }
        }
        return null;
    }

    /**
     * Inserts before the first frame with a later time, replaces a frame with an equal time, or
     * otherwise appends. For example, with times 0, 2 and 5, a new frame at 3 lands at index 2.
     */
    public synchronized void setActionFrame(ActionFrame aActionFrame) {
        boolean isInsert = false;

        for (int index=0; index<mActionFrameList.size(); index++) {
            ActionFrame frame = mActionFrameList.get(index);

            int ret = CMTime.Compare(frame.mTime, aActionFrame.mTime);

            if (ret > 0) {
                mActionFrameList.add(index, aActionFrame);
                isInsert = true;
                break;
            } else if (ret == 0) {
                // replace actionFrame
                mActionFrameList.remove(index);
                mActionFrameList.add(index, aActionFrame);
                isInsert = true;
                break;
            }
        }

        if (!isInsert) {
            mActionFrameList.add(aActionFrame);
        }
    }

    /**
     * Adds the offset to every frame, including the first, so the relative order of the frames is
     * unchanged.
     */
    public synchronized void shiftTime(CMTime time) {
        for (ActionFrame frame : mActionFrameList) {
            frame.mTime = CMTime.Add(frame.mTime, time);
        }
    }

    public synchronized void setStartFrame(CMTime aTime) {
        // Requires a non-empty list, because get(0) throws on an empty one.
        ActionFrame startFrame = mActionFrameList.get(0);
        startFrame.mTime = aTime;

        // drop every following frame that now lies before the start frame
        while (1 < mActionFrameList.size()) {
            ActionFrame frame = mActionFrameList.get(1);
            if (CMTime.Compare(frame.mTime, aTime) == -1) {
                mActionFrameList.remove(frame);
            } else {
                break;
            }
        }
    }

    public synchronized void setEndFrame(CMTime aTime) {
        // Clamping the end to no earlier than the first frame's time means the first frame is
        // never dropped; later frames are trimmed from the back.
        CMTime time = CMTime.Max(aTime, mActionFrameList.get(0).mTime);

        for (int index=mActionFrameList.size()-1; index>=0; index--) {
            ActionFrame frame = mActionFrameList.get(index);
            if (CMTime.Compare(frame.mTime, time) == 1) {
                mActionFrameList.remove(frame);
            } else {
                break;
            }
        }
    }

    /**
     * Requires a non-empty list. When bLinear is false, this returns the first frame itself rather
     * than a copy.
     */
    public synchronized ActionFrame actionFrame(CMTime time, boolean bLinear) {
        ActionFrame firstFrame = mActionFrameList.get(0);

        if (!bLinear)
            return firstFrame;

        ActionFrame prevActionFrame = firstFrame;

        for (ActionFrame actionFrame : mActionFrameList) {
            if (CMTime.Compare(actionFrame.mTime, time) == 0) {
                return actionFrame.copy();
            }

            // The first frame later than the requested time is the right-hand neighbour, and the
            // curve is fixed at 0. For example, frames at 0 s and 4 s sampled at 1 s interpolate
            // with start 1 and duration 4.
            if (CMTime.Compare(actionFrame.mTime, time) == 1) {
                ActionFrame val = prevActionFrame.copy();
                val.interpolate(0, 0, prevActionFrame, actionFrame, time);
                return val;
            }

            prevActionFrame = actionFrame;
        }

        // When the time is past every keyframe, this holds the last frame's state, restamped with
        // the requested time.
        ActionFrame lastFrame = mActionFrameList.get(mActionFrameList.size() - 1).copy();
        lastFrame.mTime = time;

        return lastFrame;
    }

    public synchronized float maxValue() {
        // Because maxV starts at 0, an empty list or a list of only negative values returns 0.
        float maxV = 0;

        for (ActionFrame frame : mActionFrameList) {
            if (frame.mValue > maxV) {
                maxV = frame.mValue;
            }
        }

        return maxV;
    }

    /**
     * This method is not synchronized itself, but removeFrame, which it calls, is.
     */
    public void removeActionFrame(ActionFrame actionFrame) {
        removeFrame(actionFrame.mTime);
    }

    public synchronized void removeFrame(CMTime time) {
        for (ActionFrame frame : mActionFrameList) {
            // Index 0 is never removed. Breaking right after the removal keeps the for-each
            // iterator from advancing over the modified list.
            if ((frame != mActionFrameList.get(0)) && CMTime.Compare(frame.mTime, time) == 0) {
                mActionFrameList.remove(frame);
                break;
            }
        }
    }

    /**
     * Keeps only the start frame, and an empty list stays empty.
     */
    public synchronized void clearActionFrames() {
        if (mActionFrameList.size() > 0) {
            ActionFrame firstFrame = mActionFrameList.get(0);

            mActionFrameList.clear();
            mActionFrameList.add(firstFrame);
        }
    }

    public synchronized NSArray representation() {
        NSArray array = new NSArray(mActionFrameList.size());

        for (int i=0; i<mActionFrameList.size(); i++) {
            array.setValue(i, mActionFrameList.get(i).representation());
        }

        return array;
    }

    public synchronized ActionFrameContainer copy() {
        // Makes a deep copy by archiving and rebuilding the list, so each frame is recreated from
        // its dictionary as the same subclass.
        return Factory.createActionFrameContainerFromArchive(this.representation());
    }

    public String description() {
        String desc = "actionFrameList description";

        return desc;
    }

    public static class Factory {
        public static ActionFrameContainer createNewActionFrameContainer() {
            return new ActionFrameContainer();
        }

        public static ActionFrameContainer createActionFrameContainerFromArchive(NSArray aArray) {
            ActionFrameContainer container = new ActionFrameContainer();

            if (aArray != null) {
                for (int i=0; i<aArray.count(); i++) {
                    ActionFrame frame = ActionFrameContainer.Factory.createActionFrameFromArchive((NSDictionary)aArray.objectAtIndex(i));
                    // Entries whose type is unknown produce null and are skipped.
                    if (frame != null)
                        container.mActionFrameList.add(frame);
                }
            }

            return container;
        }

        public static ActionFrame createActionFrameFromArchive(NSDictionary aArchive) {
            String type = null;

            if (aArchive.containsKey(ActionFrame.kTYPE)) {
                type = aArchive.objectForKey(ActionFrame.kTYPE).toString();
            }

            // An archive without a "type" entry is read as an overlay frame.
            if (type == null) {
                type = "overlay";
            }

            ActionFrame result = null;

            switch (type) {
                case "default":
                    result = new ActionFrame(aArchive);
                    break;
                case "overlay":
                    result = new ActionFrameOverlay(aArchive);
                    break;
                case "filter_adjust":
                    result = new ActionFrameAdjust(aArchive);
                    break;
                case "clip":
                    result = new ActionFrameClip(aArchive);
                    break;
                default:
                    Log.e("devlog", "ERROR: ActionFrameFactory::createActionFrameFromArchive() - wrong action frome type " + type);
                    break;
            }

            return result;
        }
    }
}
