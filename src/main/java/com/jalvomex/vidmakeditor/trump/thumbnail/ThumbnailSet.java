/*
 * Builds the list of thumbnail seeds for one clip, spaced by a given period, along with the
 * thumbnail size and a flag the pool sets once background loading finishes. getSeedList returns
 * this same live list, so clear empties it for every holder.
 */
package com.jalvomex.vidmakeditor.trump.thumbnail;

import android.graphics.Bitmap;

import com.syletia.vimomodule.clip.VisualClip;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.CGSize;

import java.util.LinkedList;
import java.util.List;

public class ThumbnailSet {
    protected VisualClip mVisualClip;
    private CGSize mSize;
    protected List<ThumbnailSeed> mSeedList;
    public boolean mIsLoadComplete;

    public ThumbnailSet(VisualClip clip, CMTime period, CGSize size) {
        mVisualClip = clip;
        mSize = size;
        mSeedList = new LinkedList<>();
        mIsLoadComplete = false;

        // Photos and blank clips need one image only, and this early return also keeps a zero
        // period out of the loop below.
        if (clip.isPhoto() || clip.isBlank()) {
            ThumbnailSeed seed = ThumbnailSeed.create(CMTime.kCMTimeZero());
            mSeedList.add(seed);
            return;
        }

        CMTime duration = clip.mOrgDuration;
        CMTime iter = CMTime.kCMTimeZero();
        // Seeds run from zero up to and including the duration, so the period must be positive: a
        // 10 s clip at 3 s gives 0, 3, 6 and 9 s, and a 9 s clip also ends at 9 s.
        while (CMTime.Compare(iter, duration) <= 0) {
            ThumbnailSeed seed = ThumbnailSeed.create(iter);
            mSeedList.add(seed);

            iter = CMTime.Add(iter, period);
        }
    }

    public VisualClip getVisualClip() {
        return mVisualClip;
    }

    public CGSize getThumbnailSize() {
        return mSize;
    }

    public List<ThumbnailSeed> getSeedList() {
        return mSeedList;
    }

    public void setDefaultThumbnail(Bitmap defaultThumbnail) {
        // With no first-frame bitmap the seeds stay empty until background decoding fills them.
        if (defaultThumbnail == null)
            return;

        // Every seed is given the same bitmap object, not a copy each.
        for (ThumbnailSeed seed : mSeedList) {
            seed.setThumbnail(defaultThumbnail);
        }
    }

    public void clear() {
        // Each seed recycles its bitmap and drops its listener before the list is emptied.
        for (ThumbnailSeed seed : mSeedList) {
            seed.release();
        }

        mSeedList.clear();
    }
}
