/*
 * Keeps a list of media items of one type, sorted by display start time, with no two display
 * ranges overlapping. addMediaItem checks the item with canAddMediaItem and then inserts it at the
 * index found by insertLocation, so the list stays in order. The track length is cached in
 * mDuration and is set only when computeDuration runs. mediaItemAfter reads that cached value, so
 * computeDuration should run after the list changes.
 */
package com.syletia.vimomodule.VMMediaFramework.composition;

import android.util.Log;

import com.syletia.vimomodule.VMMediaFramework.composition.items.VMMediaItem;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * This class describes a compact representation of a list of VMMediaItem.
 */
public class VMMediaTrack
{
    /**
     * Random per-track identifier, unrelated to the track's contents.
     */
    private UUID                mIdentifier;

    /**
     * An item is accepted only if its type equals this value exactly.
     */
    private VMMediaItem.TypeDef mType;
    /**
     * Ordered by display start, ascending; canAddMediaItem ensures no two display ranges
     * intersect.
     */
    private List<VMMediaItem>   mMediaItems;

    /**
     * Null until computeDuration runs; adding or removing items does not update it.
     */
    private CMTime              mDuration;

    private String              mTag;

    public VMMediaTrack(VMMediaItem.TypeDef type, String tag)
    {
        this.mIdentifier = UUID.randomUUID();
        this.mType = type;
        this.mMediaItems = new ArrayList<>();
        this.mTag = tag;
    }

    public UUID getIdentifier()
    {
        return mIdentifier;
    }

    public VMMediaItem.TypeDef getType()
    {
        return mType;
    }

    public int getMediaItemCount()
    {
        return mMediaItems.size();
    }

    public List<VMMediaItem> getMediaItemList()
    {
        return mMediaItems;
    }

    public CMTime getDuration()
    {
        return mDuration;
    }

    /**
     * Takes the latest display end among all items, so gaps count toward the length: items ending
     * at 3s and 7s give 7s. An empty track gives zero.
     */
    public CMTime computeDuration()
    {
        CMTime maxDuration = CMTime.kCMTimeZero();
        CMTime endTime;

        for(VMMediaItem item : mMediaItems)
        {
            endTime = item.getDisplayTimeRange().getEnd();
            maxDuration = CMTime.Max(maxDuration, endTime);
        }
        mDuration = maxDuration;
        return mDuration;
    }

    /**
     * Rejects null, an item already in the list, an item of another type, and an item whose
     * display range intersects any existing one.
     */
    public boolean canAddMediaItem(VMMediaItem mediaItem)
    {
        if(mediaItem == null)
            return false;

        if(containsMediaItem(mediaItem))
            return false;

        if(mType != mediaItem.getType())
            return false;

        CMTimeRange displayTimeRange = mediaItem.getDisplayTimeRange();

        for(VMMediaItem item : mMediaItems)
        {
            if(displayTimeRange.intersectsWith( item.getDisplayTimeRange() ) )
                return false;
        }
        return true;
    }

    public boolean addMediaItem(VMMediaItem mediaItem)
    {
        boolean canAdd = canAddMediaItem(mediaItem);
        if(canAdd)
            mMediaItems.add ( insertLocation(mediaItem), mediaItem);
        return canAdd;
    }

    /**
     * Returns true for any non-null item, even one that was not in the list.
     */
    public boolean removeMediaItem(VMMediaItem mediaItem)
    {
        if(mediaItem == null)
            return false;
        mMediaItems.remove(mediaItem);
        return true;
    }

    /**
     * Returns the first item whose display range contains the time or starts at or after it. For
     * items [0,2) and [5,8), time 3 gives the second item.
     */
    public VMMediaItem mediaItemAfter(CMTime time)
    {
        if(mMediaItems.size() == 0)
            return null;
        // A time past the cached duration wraps around to the first item.
        if(CMTime.Compare(time, mDuration) > 0)
            return mMediaItems.get(0);

        CMTimeRange timeRange;

        for (VMMediaItem item: mMediaItems)
        {
            timeRange = item.getDisplayTimeRange();

            if(timeRange.containsTime(time) || CMTime.Compare(timeRange.start, time) >= 0)
                return item;
        }
        // Reached when no item contains or follows the time; this also wraps to the first item.
        return mMediaItems.get(0);
    }

    public boolean containsMediaItem(VMMediaItem mediaItem)
    {
        if(mediaItem == null)
            return false;

        // VMMediaItem does not override equals, so this tests object identity.
        return mMediaItems.contains(mediaItem);
    }

    public void clear()
    {
        mMediaItems.clear();
    }

    /**
     * Returns the index of the first item whose start is strictly later, so an item with an equal
     * start goes after the existing ones. For starts [0,4,9], a new start of 4 gives index 2.
     */
    private int insertLocation(VMMediaItem mediaItem)
    {
        CMTime start = mediaItem.getDisplayTimeRange().start;

        int index = 0;

        for(; index < mMediaItems.size(); ++index)
        {
            if( CMTime.Compare( start, mMediaItems.get(index).getDisplayTimeRange().start) < 0)
                return index;
        }
        return index;
    }

    public String getTag()
    {
        return mTag;
    }

    public void debugPrint()
    {
        StringBuilder sb = new StringBuilder();
        this.debugString(sb, 0);

        Log.d("vmlog", sb.toString());
    }

    /**
     * Appends an XML-like block indented by padding tabs, with each item one tab deeper, showing
     * its debug id, start, duration and end in seconds, and its MIME type.
     */
    public void debugString(StringBuilder sb, int padding)
    {
        for(int index = 0; index < padding; ++index)
            sb.append("\t");
        sb.append("<MediaTrack tag=");
        sb.append(mTag);
        sb.append(">\n");

        VMMediaItem item;
        for(int index = 0; index < mMediaItems.size(); ++index)
        {
            for(int i = 0; i < padding + 1; ++i)
                sb.append("\t");

            item = mMediaItems.get(index);

            sb.append("<itemID = ");
            sb.append(item.mDebugID);
            sb.append(" s=");
            sb.append(item.getDisplayTimeRange().start.getSeconds());
            sb.append(" d=");
            sb.append(item.getDisplayTimeRange().duration.getSeconds());
            sb.append(" e=");
            sb.append(item.getDisplayTimeRange().getEnd().getSeconds());
            sb.append(" mime=");
            sb.append(item.getMimeType());

            sb.append("/>\n");

        }

        for(int index = 0; index < padding; ++index)
            sb.append("\t");
        sb.append("</MediaTrack>\n");
    }

}
