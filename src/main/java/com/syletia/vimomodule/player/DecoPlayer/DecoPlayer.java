/*
 * Keeps an ordered list of decorations, the current timeline time and the decoration being edited,
 * and provides the hooks subclasses extend: updateToTime records the time for them to react to,
 * update replays the stored time, and clear calls releaseResource before emptying the list and
 * dropping the context.
 */
package com.syletia.vimomodule.player.DecoPlayer;

import android.content.Context;

import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimoutil.time.CMTime;

import java.util.ArrayList;
import java.util.List;

public class DecoPlayer {

    protected List<DecoData> mDecoDataList;

    protected CMTime mCurrentTime;
    protected DecoData mEditingDecoData;

    protected Context mContext;

    public DecoPlayer(Context context)
    {
        mContext = context;
        mCurrentTime = CMTime.kCMTimeZero();
        mDecoDataList = new ArrayList<>();
    }

    public CMTime getCurrentTime() { return mCurrentTime; }

    public boolean isEditing() {
        return mEditingDecoData != null;
    }
    public void setEditingDecoData(DecoData decoData) {
        this.mEditingDecoData = decoData;
    }
    public DecoData getEditDecoData() {
        return mEditingDecoData;
    }

    public List<DecoData> getDecoDataList()
    {
        return mDecoDataList;
    }

    public void addDeco(DecoData decoData)
    {
        // Passing the current size appends at the end, since List.add at index size is allowed.
        addDeco(decoData, mDecoDataList.size());
    }

    public void addDeco(DecoData decoData, int insertIndex)
    {
        // Throws IndexOutOfBoundsException when insertIndex is negative or greater than the list
        // size.
        mDecoDataList.add(insertIndex, decoData);
    }

    public void addDecoList(List<DecoData> decoList)
    {
        for (DecoData decoData : decoList)
        {
            addDeco(decoData);
        }
    }

    public void removeDeco(DecoData decoData)
    {
        mDecoDataList.remove(decoData);
    }

    public void moveDeco(DecoData decoData, int moveIndex)
    {
        // Removing first means moveIndex counts positions in the list without this deco; if the
        // deco was absent, nothing is removed and it is simply inserted.
        mDecoDataList.remove(decoData);
        mDecoDataList.add(moveIndex, decoData);
    }

    public void update()
    {
        updateToTime(mCurrentTime);
    }

    public void updateToTime(CMTime time)
    {
        mCurrentTime = time;

        // Subclasses override to react to the new time.
    }

    public void clear()
    {
        releaseResource();
        mDecoDataList.clear();
        mContext = null;
    }

    public void releaseResource()
    {
        // Subclasses override to release their resources.
    }
}
