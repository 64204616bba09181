/*
 * Holds one keyframe's placement of an item: position, rotation, opacity, width and aspect ratio,
 * layered on the shared FrameProperties state. Constructors fill in either defaults (origin, no
 * rotation, and alpha, width and aspect ratio of 1) or values from the caller. interpolate blends
 * every field between two transforms, and the archive methods write and read the fields under the
 * keys below. unarchiveFrom accepts archives without an aspect-ratio entry and falls back to 1.
 */
package com.syletia.vimomodule.frame;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.syletia.vimoutil.interpolation.CGInterpolation;
import com.syletia.vimoutil.util.CGPoint;
import com.syletia.vimoutil.util.CGUtil;

public class FrameTransform extends FrameProperties {

    public CGPoint mPosition;
    public float mRotation;
    public float mAlpha;
    public float mWidth;

    /**
     * Defaults to 1 in every path that does not receive an explicit value, including archives that
     * lack the key.
     */
    public float mAspectRatio;

    public static final String kTRANSFORM_POSITION = "point";
    public static final String kTRANSFORM_ROTATION = "rotate";
    public static final String kTRANSFORM_ALPHA = "alpha";
    public static final String kTRANSFORM_WIDTH = "width";
    public static final String kTRANSFORM_ASPECT_RATIO = "aspectRatio";

    public FrameTransform(){
        super();
        initTransform();
    }

    /**
     * Stores point.copy() rather than the caller's reference, and fixes the aspect ratio at 1. A
     * null point throws a NullPointerException.
     */
    public FrameTransform(CGPoint point, float rotate, float width, float alpha){
        super();
        mPosition = point.copy();
        mRotation = rotate;
        mAlpha = alpha;
        mWidth = width;
        mAspectRatio = 1.0f;
    }

    public FrameTransform(CGPoint point, float rotate, float width, float aspectRatio, float alpha){
        super();
        mPosition = point.copy();
        mRotation = rotate;
        mAlpha = alpha;
        mWidth = width;
        mAspectRatio = aspectRatio;
    }

    /**
     * For a null src, the superclass gets a freshly built default FrameTransform instead of null,
     * and this object's fields are set by initTransform.
     */
    public FrameTransform(FrameTransform src){
        super(src != null ? src : new FrameTransform());
        if(src != null){
            mPosition = src.mPosition.copy();
            mRotation = src.mRotation;
            mAlpha = src.mAlpha;
            mWidth = src.mWidth;
            mAspectRatio = src.mAspectRatio;
        }else{
            initTransform();
        }
    }

    public FrameTransform(NSDictionary archive){
        super(archive);
    }

    private void initTransform(){
        mPosition = CGPoint.CGPointZero();
        mRotation = 0.0f;
        mAlpha = 1.0f;
        mWidth = 1.0f;
        mAspectRatio = 1.0f;
    }

    /**
     * Acts only when both keyframes are FrameTransform; otherwise this object keeps its current
     * values. The position is replaced by the point returned from interpolatePoint, and each float
     * field is blended independently.
     */
    @Override
    public void interpolate(int startFrame, int endFrame, FrameProperties start, FrameProperties end, float spf, float ratio){
        if(start instanceof FrameTransform && end instanceof FrameTransform){
            super.interpolate(startFrame, endFrame, start, end, spf, ratio);
            FrameTransform startTrn = (FrameTransform)start;
            FrameTransform endTrn = (FrameTransform)end;
            mPosition = CGInterpolation.INSTANCE.interpolatePoint(startFrame, endFrame, startTrn.mPosition, endTrn.mPosition, spf, ratio);
            mRotation = CGInterpolation.INSTANCE.interpolate(startFrame, endFrame, startTrn.mRotation, endTrn.mRotation, spf, ratio);
            mAlpha = CGInterpolation.INSTANCE.interpolate(startFrame, endFrame, startTrn.mAlpha, endTrn.mAlpha, spf, ratio);
            mWidth = CGInterpolation.INSTANCE.interpolate(startFrame, endFrame, startTrn.mWidth, endTrn.mWidth, spf, ratio);
            mAspectRatio = CGInterpolation.INSTANCE.interpolate(startFrame, endFrame, startTrn.mAspectRatio, endTrn.mAspectRatio, spf, ratio);
        }
    }

    @Override
    public FrameProperties copy(){
        return new FrameTransform(this);
    }

    @Override
    public void archiveTo(NSDictionary archive){
        super.archiveTo(archive);
        // Position is stored as an NSArray built by CGUtil, and unarchiveFrom reads it back
        // through pointFromNSArray.
        archive.put(kTRANSFORM_POSITION, CGUtil.pointToNSArray(mPosition));
        archive.put(kTRANSFORM_ROTATION, Float.valueOf(mRotation));
        archive.put(kTRANSFORM_ALPHA, Float.valueOf(mAlpha));
        archive.put(kTRANSFORM_WIDTH, Float.valueOf(mWidth));
        archive.put(kTRANSFORM_ASPECT_RATIO, Float.valueOf(mAspectRatio));
    }

    @Override
    public NSDictionary archive(){
        NSDictionary archive = super.archive();
        archive.put(kTRANSFORM_POSITION, CGUtil.pointToNSArray(mPosition));
        archive.put(kTRANSFORM_ROTATION, Float.valueOf(mRotation));
        archive.put(kTRANSFORM_ALPHA, Float.valueOf(mAlpha));
        archive.put(kTRANSFORM_WIDTH, Float.valueOf(mWidth));
        archive.put(kTRANSFORM_ASPECT_RATIO, Float.valueOf(mAspectRatio));
        return archive;
    }

    @Override
    public void unarchiveFrom(NSDictionary archive){
        super.unarchiveFrom(archive);
        if(archive != null){
            // Position, rotation, alpha and width are required. A missing entry leads to a
            // NullPointerException, and a wrongly typed one fails its cast.
            mPosition =  CGUtil.pointFromNSArray((NSArray)archive.get(kTRANSFORM_POSITION));
            mRotation = ((NSNumber)archive.get(kTRANSFORM_ROTATION)).floatValue();
            mAlpha = ((NSNumber)archive.get(kTRANSFORM_ALPHA)).floatValue();
            mWidth = ((NSNumber)archive.get(kTRANSFORM_WIDTH)).floatValue();

            // Aspect ratio is the only optional key, so archives written without it load with the
            // default of 1.
            if(archive.containsKey(kTRANSFORM_ASPECT_RATIO)) {
                mAspectRatio = ((NSNumber)archive.get(kTRANSFORM_ASPECT_RATIO)).floatValue();
            }else{
                mAspectRatio = 1.0f;
            }

        }else{
            initTransform();
        }
    }
}
