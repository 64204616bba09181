/*
 * Each overlay DecoData added through addDeco gets a view deco chosen by data type, kept in
 * mMapDeco. Its view sits at the same index in the layer as the data does in mDecoDataList.
 * updateToTime pushes the time into every deco. All geometry comes from box(), which turns the
 * action frame at mCurrentTime into layer pixels; hit tests and EditFrameView share it, so the
 * drawn handles match where touches land. onTouch runs a small state machine: ACTION_DOWN picks a
 * gesture, moves change the frame through beginChange and applyChange, and up or cancel calls
 * finishChange. A GestureDetector fed from the same events handles selection and double taps.
 */
package com.syletia.vimomodule.player.DecoPlayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dd.plist.NSDictionary;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.Actor.Actor;
import com.syletia.vimomodule.deco.Overlay.Actor.ActorData;
import com.syletia.vimomodule.deco.Overlay.OverlayDeco;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimomodule.deco.Overlay.label.LabelActor;
import com.syletia.vimomodule.deco.Overlay.label.LabelActorData;
import com.syletia.vimomodule.deco.Overlay.pip.PIPGIFData;
import com.syletia.vimomodule.deco.Overlay.pip.PIPGIFDeco;
import com.syletia.vimomodule.deco.Overlay.pip.PIPImageData;
import com.syletia.vimomodule.deco.Overlay.pip.PIPImageDeco;
import com.syletia.vimomodule.deco.Overlay.template.TemplateActor;
import com.syletia.vimomodule.deco.Overlay.template.TemplateActorData;
import com.syletia.vimomodule.deco.Overlay.text.TextDeco;
import com.syletia.vimomodule.deco.Overlay.text.TextDecoData;
import com.syletia.vimomodule.deco.Overlay.transition.TransitionActor;
import com.syletia.vimomodule.deco.Overlay.transition.TransitionActorData;
import com.syletia.vimomodule.frame.ActionFrameOverlay;
import com.syletia.vimoutil.time.CMTime;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the overlay decos as views on a layer laid over the video, in list order (the first deco
 * is the lowest). The deco being edited gets a frame with a delete handle (top left) and a
 * resize/rotate handle (bottom right); dragging its body moves it, two fingers scale and rotate
 * it. Every change is written into the deco's action frame at the current time and reported to
 * the listener.
 */
public class OverlayDecoPlayer extends DecoPlayer implements View.OnTouchListener {

    /**
     * Callbacks for selection, edit sessions and deletion; without a listener the player consumes
     * no touches.
     */
    public interface Listener {
        void OverlayDecoPlayer_onBeginEditSession();
        void OverlayDecoPlayer_onFinishEditSession();
        boolean OverlayDecoPlayer_willEditOverlayDeco(OverlayDecoPlayer player, OverlayDeco overlayDeco, MotionEvent event);
        void OverlayDecoPlayer_isChangingActionFrame(OverlayDecoPlayer player, DecoData decoData);
        void OverlayDecoPlayer_didChangeActionFrames(OverlayDecoPlayer player, DecoData decoData, NSDictionary beforeSnapshot);
        void OverlayDecoPlayer_onDoubleTapOverlayDeco(OverlayDecoPlayer player, OverlayDeco overlayDeco);
        void OverlayDecoPlayer_onDeleteOverlayDeco(OverlayDecoPlayer player, DecoData decoData);
        void OverlayDecoPlayer_onTapScreen(OverlayDecoPlayer player);
    }

    /** The smallest width, as a share of the frame width, that scaling leaves a deco. */
    private static final float MIN_DECO_WIDTH = 0.05f;

    /**
     * Chosen on ACTION_DOWN; DELETE acts only if the finger also lifts near that corner.
     */
    private enum Gesture { NONE, MOVE, PINCH, HANDLE, DELETE }

    private final FrameLayout mLayer;
    private final EditFrameView mEditFrameView;
    /**
     * updateToTime and applyChange expect a view deco here for every overlay data in the list.
     */
    private final Map<DecoData, OverlayDeco> mMapDeco = new HashMap<>();
    private final GestureDetector mTapDetector;
    /**
     * Radius of a drawn handle in pixels; touches within 1.5 times this radius of a corner hit it.
     */
    private final float mHandleRadius;
    /**
     * A single-finger move is ignored until it strays this far from the down point.
     */
    private final int mTouchSlop;

    private Listener mListener = null;
    private boolean mEditEnabled = true;

    private Gesture mGesture = Gesture.NONE;
    /**
     * The deco's state before the first change of a gesture; non-null means an edit session is
     * open.
     */
    private NSDictionary mSnapshot = null;
    /**
     * Set when a gesture deleted or changed something, so the single tap confirmed afterwards is
     * ignored.
     */
    private boolean mTapHandled = false;
    /**
     * Last finger position, span and angle; every move applies only the change since these.
     */
    private float mDownX, mDownY, mLastX, mLastY, mLastSpan, mLastAngle;

    /**
     * The layer must carry its size in pixels in its LayoutParams, because template and
     * transition actors read their frame ratio from there.
     */
    public OverlayDecoPlayer(Context context, FrameLayout layer) {
        super(context);
        mLayer = layer;
        // 14 dp, for example 28 px at density 2, giving a 42 px hit radius.
        mHandleRadius = context.getResources().getDisplayMetrics().density * 14f;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mEditFrameView = new EditFrameView(context);
        mLayer.addView(mEditFrameView, new FrameLayout.LayoutParams(-1, -1));
        mLayer.setOnTouchListener(this);
        // Comparing old and new sizes skips layout passes that do not resize the layer.
        mLayer.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
            // Decos are placed again once the layer has taken a new size.
            if (r - l != oldR - oldL || b - t != oldB - oldT) v.post(this::update);
        });
        // Receives every event from onTouch before the gesture state machine sees it.
        mTapDetector = new GestureDetector(context, new TapListener());
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setEditEnabled(boolean enabled) {
        mEditEnabled = enabled;
        // The edit frame is drawn only while editing is enabled.
        mEditFrameView.invalidate();
    }

    public boolean isEditEnabled() {
        return mEditEnabled;
    }

    public OverlayDeco findOverlayDeco(DecoData decoData) {
        return mMapDeco.get(decoData);
    }

    @Override
    public void setEditingDecoData(DecoData decoData) {
        super.setEditingDecoData(decoData);
        mEditFrameView.invalidate();
    }

    //region deco list

    @Override
    public void addDeco(DecoData decoData, int insertIndex) {
        // Non-overlay data and data already shown are ignored, and the base list is left untouched
        // for them.
        if (!(decoData instanceof OverlayDecoData) || mMapDeco.containsKey(decoData)) return;
        super.addDeco(decoData, insertIndex);

        OverlayDeco deco = createOverlayDeco((OverlayDecoData) decoData);
        // The view goes into the layer before it gets its data, because labels and templates look
        // at their parent while they set up. Child order follows the list; the edit frame stays on
        // top.
        mLayer.addView(deco.getView(), insertIndex);
        deco.setCurrentTime(mCurrentTime);
        deco.setDecoData((OverlayDecoData) decoData);
        deco.update();
        // Added to the map only after the deco is set up.
        mMapDeco.put(decoData, deco);
    }

    @Override
    public void removeDeco(DecoData decoData) {
        super.removeDeco(decoData);
        OverlayDeco deco = mMapDeco.remove(decoData);
        if (deco != null) {
            // The deco is stopped before its view leaves the layer.
            deco.stop();
            mLayer.removeView(deco.getView());
        }
        // Clears the selection so the edit frame stops drawing a removed deco.
        if (mEditingDecoData == decoData) setEditingDecoData(null);
    }

    @Override
    public void moveDeco(DecoData decoData, int moveIndex) {
        super.moveDeco(decoData, moveIndex);
        OverlayDeco deco = mMapDeco.get(decoData);
        if (deco == null) return;
        // Removing and re-adding the view at the list index keeps layer z-order equal to list
        // order.
        mLayer.removeView(deco.getView());
        mLayer.addView(deco.getView(), moveIndex);
    }

    @Override
    public void updateToTime(CMTime time) {
        super.updateToTime(time);
        // Walks the list rather than the map, so decos are updated in list order.
        for (DecoData decoData : mDecoDataList) {
            OverlayDeco deco = mMapDeco.get(decoData);
            deco.setCurrentTime(time);
            deco.update();
        }
        mEditFrameView.invalidate();
    }

    @Override
    public void releaseResource() {
        for (OverlayDeco deco : mMapDeco.values()) {
            deco.stop();
            mLayer.removeView(deco.getView());
        }
        mMapDeco.clear();
        mDecoDataList.clear();
        // Goes through setEditingDecoData, so the edit frame is redrawn empty.
        setEditingDecoData(null);
    }

    private OverlayDeco createOverlayDeco(OverlayDecoData data) {
        // Subclasses are tested before their bases.
        if (data instanceof TextDecoData) return new TextDeco(mContext);
        if (data instanceof TemplateActorData) return new TemplateActor(mContext);
        if (data instanceof TransitionActorData) return new TransitionActor(mContext);
        if (data instanceof LabelActorData) return new LabelActor(mContext);
        if (data instanceof ActorData) return new Actor(mContext);
        if (data instanceof PIPGIFData) return new PIPGIFDeco(mContext);
        if (data instanceof PIPImageData) return new PIPImageDeco(mContext);
        // Mosaics are drawn by the renderer; their view only carries the frame being edited.
        return new OverlayDeco(mContext);
    }

    //endregion

    //region geometry

    private float layerWidth() {
        // Before the first layout the width is 0, so the LayoutParams size is used instead.
        return mLayer.getWidth() > 0 ? mLayer.getWidth() : mLayer.getLayoutParams().width;
    }

    private float layerHeight() {
        return mLayer.getHeight() > 0 ? mLayer.getHeight() : mLayer.getLayoutParams().height;
    }

    private ActionFrameOverlay currentFrame(OverlayDecoData data) {
        // The deco's action frame at mCurrentTime, cast to the overlay frame type.
        return (ActionFrameOverlay) data.genActionFrameProper(mCurrentTime);
    }

    /**
     * The deco's box in layer pixels: centre, size and clockwise rotation in degrees. The width is
     * a share of the layer width and the height follows the deco's aspect ratio.
     */
    private float[] box(OverlayDecoData data) {
        // For example, width 0.5 on a 1080 × 1920 layer gives w = 540; aspect 2 gives h = 270;
        // position (0.5, 0.5) gives a centre of (540, 960).
        ActionFrameOverlay frame = currentFrame(data);
        float w = frame.mTransform.mWidth * layerWidth();
        return new float[] {
                frame.mTransform.mPosition.x * layerWidth(), frame.mTransform.mPosition.y * layerHeight(),
                w, w / data.aspectRatio(mCurrentTime), frame.mTransform.mRotation };
    }

    /** A layer point in the box's own unrotated coordinates, centred on the box. */
    private static float[] toLocal(float[] box, float x, float y) {
        // Undoes the box rotation: with a box at 90°, a point 10 px below the centre maps to local
        // (10, 0).
        double r = Math.toRadians(box[4]);
        float dx = x - box[0], dy = y - box[1];
        return new float[] { (float) (dx * Math.cos(r) + dy * Math.sin(r)), (float) (-dx * Math.sin(r) + dy * Math.cos(r)) };
    }

    /** The layer point of a box corner; sx and sy are -1 or 1. */
    private static float[] corner(float[] box, int sx, int sy) {
        double r = Math.toRadians(box[4]);
        // Half extents signed by sx and sy, rotated by the box angle; at 0° the box above gives
        // corner(1, 1) = (810, 1095).
        float lx = sx * box[2] / 2, ly = sy * box[3] / 2;
        return new float[] { (float) (box[0] + lx * Math.cos(r) - ly * Math.sin(r)), (float) (box[1] + lx * Math.sin(r) + ly * Math.cos(r)) };
    }

    private static boolean boxContains(float[] box, float x, float y) {
        float[] local = toLocal(box, x, y);
        // Inside when both local offsets fall within the half sizes, which also holds for rotated
        // boxes.
        return Math.abs(local[0]) <= box[2] / 2 && Math.abs(local[1]) <= box[3] / 2;
    }

    private boolean nearCorner(float[] box, int sx, int sy, float x, float y) {
        float[] c = corner(box, sx, sy);
        return Math.hypot(x - c[0], y - c[1]) <= mHandleRadius * 1.5f;
    }

    private static boolean canTransform(OverlayDecoData data) {
        // True when the deco allows any rotation or resizing; only then is the bottom-right handle
        // live.
        return data.canRotate() || data.canResizeAspect() || data.canResizeFree();
    }

    /** The editing deco when it is shown now, else null. */
    private OverlayDecoData shownEditingData() {
        // Null unless editing data is an overlay deco this player shows and its time range holds
        // the current time.
        if (!(mEditingDecoData instanceof OverlayDecoData) || !mMapDeco.containsKey(mEditingDecoData)) return null;
        return mEditingDecoData.containsTime(mCurrentTime) ? (OverlayDecoData) mEditingDecoData : null;
    }

    /** The topmost deco shown at the point, or null. */
    private OverlayDecoData decoAt(float x, float y) {
        // Scans from the end of the list, the top of the stack, down; non-editable decos and decos
        // not active now are passed over.
        for (int i = mDecoDataList.size() - 1; i >= 0; i--) {
            DecoData data = mDecoDataList.get(i);
            if (data.isEditable() && data.containsTime(mCurrentTime) && boxContains(box((OverlayDecoData) data), x, y)) {
                return (OverlayDecoData) data;
            }
        }
        return null;
    }

    //endregion

    //region touch

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mListener == null) return false;
        // Fed before the switch so taps are seen even for events the state machine ignores.
        mTapDetector.onTouchEvent(event);
        // With editing disabled, every branch below treats the deco as absent.
        OverlayDecoData editing = mEditEnabled ? shownEditingData() : null;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTapHandled = false;
                mGesture = Gesture.NONE;
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                if (editing != null) {
                    float[] box = box(editing);
                    // Order of tests: delete corner first, then the resize handle if the deco can
                    // transform, then the body. Where regions overlap, the earlier test wins.
                    if (nearCorner(box, -1, -1, mDownX, mDownY)) mGesture = Gesture.DELETE;
                    else if (canTransform(editing) && nearCorner(box, 1, 1, mDownX, mDownY)) mGesture = Gesture.HANDLE;
                    else if (boxContains(box, mDownX, mDownY)) mGesture = Gesture.MOVE;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch if the first was already moving the deco or the
                // second lands inside its box.
                if (editing != null && event.getPointerCount() == 2 && canTransform(editing)
                        && (mGesture == Gesture.MOVE || boxContains(box(editing), event.getX(1), event.getY(1)))) {
                    mGesture = Gesture.PINCH;
                    mLastSpan = span(event);
                    mLastAngle = angle(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (editing == null) break;
                if (mGesture == Gesture.MOVE && event.getPointerCount() == 1) {
                    // The slop applies only until a session opens; afterwards every move is
                    // applied.
                    if (mSnapshot == null && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) < mTouchSlop) break;
                    ActionFrameOverlay frame = beginChange(editing);
                    // Finger deltas are divided by the layer size because positions are shares of
                    // it.
                    frame.mTransform.mPosition.x += (event.getX() - mLastX) / layerWidth();
                    frame.mTransform.mPosition.y += (event.getY() - mLastY) / layerHeight();
                    mLastX = event.getX();
                    mLastY = event.getY();
                    applyChange(editing, frame);
                } else if (mGesture == Gesture.PINCH && event.getPointerCount() >= 2) {
                    float span = span(event), angle = angle(event);
                    ActionFrameOverlay frame = beginChange(editing);
                    // Scale is the ratio of spans, for example 200 → 220 px gives 1.1, turning
                    // width 0.5 into 0.55; a zero last span leaves the width alone.
                    transform(editing, frame, mLastSpan > 0 ? span / mLastSpan : 1f, angle - mLastAngle);
                    mLastSpan = span;
                    mLastAngle = angle;
                    applyChange(editing, frame);
                } else if (mGesture == Gesture.HANDLE) {
                    handleDrag(editing, event.getX(), event.getY());
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (mGesture == Gesture.PINCH) {
                    // The finger left down carries on as a move.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    mGesture = Gesture.MOVE;
                    mLastX = event.getX(remaining);
                    // Resets the last point to that finger so the next move does not jump.
                    mLastY = event.getY(remaining);
                }
                break;

            case MotionEvent.ACTION_UP:
                // The delete fires only if the finger lifts near the delete corner, so sliding off
                // it cancels.
                if (mGesture == Gesture.DELETE && editing != null && nearCorner(box(editing), -1, -1, event.getX(), event.getY())) {
                    mTapHandled = true;
                    mListener.OverlayDecoPlayer_onDeleteOverlayDeco(this, editing);
                }
                // Closes any edit session this gesture opened.
                finishChange();
                break;

            case MotionEvent.ACTION_CANCEL:
                finishChange();
                break;
        }
        return true;
    }

    /** Opens the edit session on the first change and returns the frame at the current time. */
    private ActionFrameOverlay beginChange(OverlayDecoData data) {
        if (mSnapshot == null) {
            // Taken once per gesture, before the first change, so didChangeActionFrames can report
            // the state before the edit.
            mSnapshot = data.representation();
            mListener.OverlayDecoPlayer_onBeginEditSession();
        }
        return currentFrame(data);
    }

    private void applyChange(OverlayDecoData data, ActionFrameOverlay frame) {
        // Writes the frame back into the data, refreshes the view and the edit frame, and reports
        // the change in progress.
        data.setActionFrame(frame);
        OverlayDeco deco = mMapDeco.get(data);
        deco.update();
        mEditFrameView.invalidate();
        mListener.OverlayDecoPlayer_isChangingActionFrame(this, data);
    }

    private void finishChange() {
        DecoData data = mEditingDecoData;
        // A session is reported only if a change was actually made; it also marks the tap handled
        // so no tap follows a drag.
        if (mSnapshot != null && data != null) {
            mTapHandled = true;
            mListener.OverlayDecoPlayer_didChangeActionFrames(this, data, mSnapshot);
            mListener.OverlayDecoPlayer_onFinishEditSession();
        }
        mSnapshot = null;
        mGesture = Gesture.NONE;
    }

    /** Scales the width (kept above MIN_DECO_WIDTH) and turns the deco, as far as it allows. */
    private void transform(OverlayDecoData data, ActionFrameOverlay frame, float scale, float degree) {
        if (data.canResizeAspect() || data.canResizeFree()) {
            // For example, width 0.06 scaled by 0.5 gives 0.03, which is raised to 0.05.
            frame.mTransform.mWidth = Math.max(MIN_DECO_WIDTH, frame.mTransform.mWidth * scale);
        }
        if (data.canRotate()) {
            // The step is normalised before it is added and the sum again after; for example 170°
            // + 30° gives 200°, stored as −160°.
            frame.mTransform.mRotation = normalize(frame.mTransform.mRotation + normalize(degree));
        }
    }

    /**
     * The corner handle follows the finger: a freely resizable deco takes the finger's offset as
     * its half size; any other deco scales by the change of distance from its centre and turns
     * by the change of angle.
     */
    private void handleDrag(OverlayDecoData data, float x, float y) {
        float[] box = box(data);
        ActionFrameOverlay frame = beginChange(data);
        // The finger's offset in the box's own axes becomes the half size, so the handle tracks
        // the finger even on a rotated box.
        if (data.canResizeFree()) {
            float[] local = toLocal(box, x, y);
            // For example, local (120, −60) on a 1000 px layer gives w = 240 and h = 120, so width
            // 0.24 and aspect 2. Neither side may fall below 50 px.
            float w = Math.max(MIN_DECO_WIDTH * layerWidth(), 2 * Math.abs(local[0]));
            float h = Math.max(MIN_DECO_WIDTH * layerWidth(), 2 * Math.abs(local[1]));
            frame.mTransform.mWidth = w / layerWidth();
            frame.mTransform.mAspectRatio = w / h;
        } else {
            // Distance and angle from the centre, before and after the drag; moving from 100 to
            // 150 px away scales by 1.5.
            float before = (float) Math.hypot(mLastX - box[0], mLastY - box[1]);
            float after = (float) Math.hypot(x - box[0], y - box[1]);
            float degree = (float) Math.toDegrees(Math.atan2(y - box[1], x - box[0]) - Math.atan2(mLastY - box[1], mLastX - box[0]));
            transform(data, frame, before > 0 ? after / before : 1f, degree);
        }
        // Stored so the next drag step measures only its own change.
        mLastX = x;
        mLastY = y;
        applyChange(data, frame);
    }

    private static float span(MotionEvent event) {
        // Distance in pixels between pointers 0 and 1; callers check that two pointers are down.
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        // Direction from pointer 0 to pointer 1, from −180° to 180°.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    private static float normalize(float degree) {
        while (degree > 180f) degree -= 360f;
        while (degree <= -180f) degree += 360f;
        return degree;
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Returning false leaves a tap after a drag or a delete unreported.
            if (mTapHandled || mListener == null) return false;
            OverlayDecoData data = mEditEnabled ? decoAt(e.getX(), e.getY()) : null;
            // Empty space, or any tap while editing is disabled, reports a screen tap.
            if (data == null) {
                mListener.OverlayDecoPlayer_onTapScreen(OverlayDecoPlayer.this);
            } else if (data != mEditingDecoData
                    && mListener.OverlayDecoPlayer_willEditOverlayDeco(OverlayDecoPlayer.this, mMapDeco.get(data), e)) {
                setEditingDecoData(data);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mListener == null || !mEditEnabled) return false;
            OverlayDecoData editing = shownEditingData();
            // The editing deco wins inside its own box even when another deco lies above it.
            OverlayDecoData data = editing != null && boxContains(box(editing), e.getX(), e.getY()) ? editing : decoAt(e.getX(), e.getY());
            if (data == null) return false;
            mListener.OverlayDecoPlayer_onDoubleTapOverlayDeco(OverlayDecoPlayer.this, mMapDeco.get(data));
            return true;
        }
    }

    //endregion

    /** Draws the frame and the handles of the deco being edited. */
    private class EditFrameView extends View {
        private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        EditFrameView(Context context) {
            super(context);
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 1.5f);
            mLinePaint.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Same condition as onTouch, so handles appear only where they can be hit.
            OverlayDecoData data = mEditEnabled ? shownEditingData() : null;
            if (data == null) return;
            float[] box = box(data);

            Path path = new Path();
            // Traces the four corners in turn and closes the path into the rotated outline.
            float[] c = corner(box, -1, -1);
            path.moveTo(c[0], c[1]);
            for (int[] s : new int[][] { { 1, -1 }, { 1, 1 }, { -1, 1 } }) {
                c = corner(box, s[0], s[1]);
                path.lineTo(c[0], c[1]);
            }
            path.close();
            canvas.drawPath(path, mLinePaint);

            // Delete handle: a red disc with a white cross.
            float[] d = corner(box, -1, -1);
            // k is the half length of each cross arm, 0.45 of the radius.
            float r = mHandleRadius, k = r * 0.45f;
            mFillPaint.setColor(0xFFE53935);
            canvas.drawCircle(d[0], d[1], r, mFillPaint);
            canvas.drawLine(d[0] - k, d[1] - k, d[0] + k, d[1] + k, mLinePaint);
            canvas.drawLine(d[0] - k, d[1] + k, d[0] + k, d[1] - k, mLinePaint);

            // Resize/rotate handle: a teal disc with a white ring.
            if (canTransform(data)) {
                float[] h = corner(box, 1, 1);
                mFillPaint.setColor(0xFF26C0BB);
                canvas.drawCircle(h[0], h[1], r, mFillPaint);
                canvas.drawCircle(h[0], h[1], r * 0.5f, mLinePaint);
            }
        }
    }
}
