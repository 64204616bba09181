/*
 * Plays a decoded SWF movie on an SWFView by replaying its tags into a display list of Actor
 * objects keyed by layer. On construction, indexSWF records where each frame ends and which define
 * tags exist. parseToFrame then applies the Place and Remove tags between two frame marks, and
 * rebuilds from the start when seeking backward. While running, a Timer calls parseAndDisplayFrame
 * once per frame interval; it advances one frame, notifies the delegate and asks the view to
 * redraw, and the view calls back into draw to paint actors in layer order. Playback, seeking and
 * drawing entry points are synchronized on the controller, so the timer thread and the drawing
 * thread take turns on the display list.
 */
package com.jalvomex.swfinterface;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import com.flagstone.transform.DefineTag;
import com.flagstone.transform.Movie;
import com.flagstone.transform.MovieHeader;
import com.flagstone.transform.MovieTag;
import com.flagstone.transform.Place;
import com.flagstone.transform.Place2;
import com.flagstone.transform.Place3;
import com.flagstone.transform.Remove;
import com.flagstone.transform.Remove2;
import com.flagstone.transform.ShowFrame;
import com.flagstone.transform.datatype.Bounds;
import com.flagstone.transform.renderer.ColorOverride;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.DataFormatException;

public class SWFController implements SWFView.Delegate {
	/**
	 * Scale modes read by computeScaleMatrix and getSizeForScaleMode; any other value falls into
	 * their default branch and behaves as ASPECT_FIT.
	 */
	static final public int ASPECT_FIT = 0;		// show full image within view
	static final public int ASPECT_FILL = 1;	// fill full view, may cause cut off but no distortion
	static final public int SCALE_TO_FILL = 2;	// fill full view, may distort

	protected int mDrawMode = ASPECT_FIT;

	/**
	 * @return the mDrawMode
	 */
	public int getDrawMode() {
		return mDrawMode;
	}

	/**
	 * @param mDrawMode the mDrawMode to set
	 */
	public void setDrawMode(int mDrawMode) {
		this.mDrawMode = mDrawMode;
	}

	protected SWFControllerDelegate delegate;

	protected Movie mMovie;
	protected MovieHeader movieHeader;
	/**
	 * Actors currently on stage, keyed by layer; drawing visits keys in ascending order, so higher
	 * layers paint on top.
	 */
	protected Map<Integer, Actor> mDisplayList;
	/**
	 * Pool of actors taken off stage by Remove tags or a reset; a NEW placement reuses the head of
	 * this list before allocating.
	 */
	protected List<Actor> lActorCache;
	/**
	 * Last frame applied to the display list, 1-based; 0 means no frame has been applied yet.
	 */
	protected int currentFrameNo = 1;
	protected MovieTag[] lTagArray = null;
	/**
	 * Entry k holds the tag index of the k-th ShowFrame, so frame k's tags lie between entries k-1
	 * and k; entry 0 is 0.
	 */
	protected int[] lShowFrameMarks = null;
	/**
	 * Define tags by identifier, used to resolve the character a Place tag refers to.
	 */
	private SparseArray<DefineTag> mDefTagTable = new SparseArray<>();
	/**
	 * Clip depth of the actor whose canvas save is still open during _draw; null when no clip is
	 * open.
	 */
	protected Integer clippingDepth = null;
	protected ColorOverride colorOverride = null;
	protected boolean repeat = false;
	protected int mRepeatDelay = 0;
	protected boolean running = false;

	// loop start frame, default is the first frame
	protected int mLoopFrame = 1;

	protected SWFView targetView = null;

	protected TimerTask updateTask = null;
	protected Timer updateTimer = null;
	protected int interval = 50; // timer interval in ms, recomputed from the frame rate in the constructor
	/**
	 * Timer ticks still to skip before the next frame is shown.
	 */
	protected int delayCounter = 0; // delay counter

	// for debug only
	public boolean bDebug = false;

	public static SWFController build(InputStream stream, SWFControllerDelegate delegate) throws DataFormatException, IOException {

		SWFController controller = new SWFController(stream, delegate);
		return controller;
	}

	public static SWFController build(Movie movie, SWFControllerDelegate delegate) {

		SWFController controller = new SWFController(movie, delegate);
		return controller;
	}

	public SWFController(Movie m, SWFControllerDelegate delegate) {

		myid = counter++;

		mMovie = m;
		// The first object must be the MovieHeader, or this cast fails.
		movieHeader = (MovieHeader)mMovie.getObjects().get(0);
		// Truncated to whole milliseconds: 24 fps gives 1000/24 = 41 ms per tick.
		interval = (int) (1000f / movieHeader.getFrameRate());
		// Starts before frame 1, so the first tick or gotoFrame(1) applies the first frame's tags.
		currentFrameNo = 0;

		this.delegate = delegate;

		mDisplayList = new HashMap<Integer, Actor>();
		lActorCache = new LinkedList<Actor>();

		// Must run after mMovie and movieHeader are set, because the frame marks are sized from
		// the header's frame count.
		indexSWF();
	}

	/**
	 * Decoding errors propagate as DataFormatException or IOException before any playback state is
	 * built.
	 */
	public SWFController(InputStream is, SWFControllerDelegate delegate) throws DataFormatException, IOException {

		myid = counter++;
		mMovie = new Movie();
		mMovie.decodeFromStream(is);
		movieHeader = (MovieHeader)mMovie.getObjects().get(0);
		interval = (int) (1000f / movieHeader.getFrameRate());
		currentFrameNo = 0;

		this.delegate = delegate;

		mDisplayList = new HashMap<Integer, Actor>();
		lActorCache = new LinkedList<Actor>();

		indexSWF();
	}

	public synchronized SWFController withRepeat(boolean repeat){
		this.repeat = repeat;
		return this;
	}
	public synchronized SWFController withRepeatDelay(int delay){
		mRepeatDelay = delay;
		return this;
	}
	public synchronized SWFController withTargetView(SWFView view){
		setTargetView(view);
		return this;
	}

	@Override
	public void onDrawOnCanvas(Canvas canvas) {
		draw(canvas, mDrawMode);
	}

	/**
	 * Detaches from the previous view before attaching to the new one, so the old view stops
	 * calling onDrawOnCanvas; passing null only detaches.
	 */
	public synchronized void setTargetView(SWFView targetView) {

		if (this.targetView != null)
			this.targetView.setDelegate(null);

		this.targetView = targetView;
		if (targetView != null)
			targetView.setDelegate(this);
	}

	public void setbDebug(boolean b)
	{
		bDebug = b;
	}

	public int getCurrentFrameNo() {
		return currentFrameNo;
	}

	/**
	 * Frame size is stored in twips (twentieths of a pixel), so dividing by 20 gives pixels,
	 * rounded down.
	 */
	public int getFrameWidth() {
		return movieHeader.getFrameSize().getWidth() / 20;
	}

	public int getFrameHeight() {
		return movieHeader.getFrameSize().getHeight() / 20;
	}

	public Bounds getFrameSize() {
		return movieHeader.getFrameSize();
	}

	/**
	 * Uses in.right and in.bottom as the box width and height, so in is expected to start at the
	 * origin; a null box yields an empty rect. Example: a 200x100 movie in a 400x300 box gives
	 * 400x200 for ASPECT_FIT (scale 2) and 600x300 for ASPECT_FILL (scale 3).
	 */
	public Rect getSizeForScaleMode(Rect in, int mode){

		Rect out = new Rect(0,0,0,0);
		if (in == null)
			return out;
		float w = movieHeader.getFrameSize().getWidth()/20f;
		float h = movieHeader.getFrameSize().getHeight()/20f;
		float sx = in.right / w;
		float sy = in.bottom / h;
		switch (mode){
		default:
		case ASPECT_FIT: {
			float s = Math.min(sx, sy);
			out.right = (int)(w*s);
			out.bottom = (int)(h*s);
			} break;
		case ASPECT_FILL:{
			float s = Math.max(sx, sy);
			out.right = (int)(w*s);
			out.bottom = (int)(h*s);
			} break;
		case SCALE_TO_FILL:{
			out.right = in.right;
			out.bottom = in.bottom;
			} break;
		}
		return out;
	}

	public int getFrameCount() {

		return movieHeader.getFrameCount();
	}

	public float getFrameRate() {

		return movieHeader.getFrameRate();
	}

	public SWFControllerDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(SWFControllerDelegate delegate) {
		this.delegate = delegate;
	}

	public synchronized boolean isRepeat() {
		return repeat;
	}

	public synchronized void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public int getRepeatDelay() {
		return mRepeatDelay;
	}

	public void setRepeatDelay(int repeatDelay) {
		this.mRepeatDelay = repeatDelay;
	}

	public int getLoopFrame() {
		return mLoopFrame;
	}

	public void setLoopFrame(int loopFrame) {
		this.mLoopFrame = loopFrame;
	}

	public ColorOverride getColorOverride() {
		return colorOverride;
	}

	public synchronized void setColorOverride(ColorOverride colorOverride) {
		this.colorOverride = colorOverride;
	}

	/**
	 * Stops and rewinds playback, then drops the delegate, the view link and the color override.
	 */
	public void destroy() {

		stop();
		setDelegate(null);
		setTargetView(null);
		setColorOverride(null);
	}

	public synchronized void reset() {
		_reset();
	}

	/**
	 * Does nothing if already playing; otherwise rewinds to before frame 1 and starts the timer,
	 * whose first tick fires at once.
	 */
	public synchronized void start() {
		if (running)
			return;

		_reset();
		running = true;

		startTimer();
	}

	/**
	 * Unlike pause, this rewinds the display list, so a later resume or start begins from frame 1.
	 */
	public synchronized void stop() {

		running = false;

		stopTimer();
		_reset();
	}

	/**
	 * Keeps the display list and frame position, so resume continues with the next frame.
	 */
	public synchronized void pause() {

		running = false;

		stopTimer();
	}

	/**
	 * Restarts ticking from the current frame; if the controller is already running, the timer is
	 * replaced with a fresh one.
	 */
	public synchronized void resume() {

		running = true;

		startTimer();
	}

	public synchronized void refresh() {
		if (targetView != null)
			targetView.postInvalidate();
	}

	public synchronized void gotoFrame(int frameNo) {

		_gotoFrame(frameNo);
	}

	/**
	 * Stops at frame 1; moving backward rebuilds the display list from the start of the movie.
	 */
	public synchronized void gotoPrevFrame() {

		if (currentFrameNo > 1) {

			_gotoFrame(currentFrameNo - 1);
		}
	}

	/**
	 * Past the last frame it wraps to frame 1 only when repeat is set; otherwise it does nothing.
	 */
	public synchronized void gotoNextFrame() {

		int nextFrame = currentFrameNo + 1;

		if (currentFrameNo < getFrameCount()) {

			nextFrame = currentFrameNo + 1;
		}
		else if (repeat) {

			nextFrame = 1;
		}
		else {
			return;
		}

		_gotoFrame(nextFrame);
	}

	/**
	 * A null canvas is ignored; the Matrix overload has no such check.
	 */
	public synchronized void draw(Canvas canvas, int drawmode) {

		if (canvas == null)
			return;

		_draw(canvas, drawmode);
	}

	public synchronized void draw(Canvas canvas, Matrix matrix) {

		_draw(canvas, matrix);
	}

	/**
	 * Moves every on-stage actor into the pool before clearing, so later NEW placements can reuse
	 * them.
	 */
	protected void _reset() {

		lActorCache.addAll(mDisplayList.values());
		mDisplayList.clear();

		currentFrameNo = 0;
	}

	/**
	 * Frames beyond the count are ignored. A running timer repaints on its own, so the view is
	 * invalidated here only when playback is stopped or paused.
	 */
	protected void _gotoFrame(int frameNo) {

		if (frameNo > getFrameCount())
			return;

		parseToFrame(frameNo);

		if (running == false && targetView != null)
			targetView.postInvalidate();
	}

	/**
	 * Moves the display list from currentFrameNo to frameNo and returns false only when frameNo
	 * exceeds the frame count. A forward move applies only the tags after the current frame's
	 * ShowFrame; for example, going from frame 2 to frame 4 runs from lShowFrameMarks[2]+1 up to,
	 * but excluding, lShowFrameMarks[4]. From frame 0 the loop starts at index 1, which skips the
	 * header.
	 */
	protected boolean parseToFrame(int frameNo) {

		if (frameNo > movieHeader.getFrameCount())
			return false;

		int firstTagId = 0;
		int lastTagId = 0;

		if (currentFrameNo < frameNo) {
			firstTagId = lShowFrameMarks[currentFrameNo] + 1;
			lastTagId = lShowFrameMarks[frameNo];
		}
		else if (currentFrameNo == frameNo) {
			return true;
		}
		else {
			firstTagId = 0;
			lastTagId = lShowFrameMarks[frameNo];
			// Clears the stage and sets currentFrameNo to 0 before the replay from tag 0; the lock
			// is already held, so the synchronized call re-enters.
			reset();
		}

		for (int i = firstTagId; i < lastTagId; ++i) {

			MovieTag tag = lTagArray[i];
			if (tag instanceof Place) {

				// Place tags are only logged and otherwise skipped.
				Log.d("swferror", "Place should not be used at all.");
			}
			else if (tag instanceof Place2) {

				Place2 placeTag = (Place2)tag;
				int layerId = placeTag.getLayer();
				switch (placeTag.getType()) {
					// NEW needs a known character; an unknown identifier leaves the layer
					// unchanged. A pooled actor is reinitialised in place of a new allocation.
					case NEW: {

						DefineTag src = findResourceById(placeTag.getIdentifier());
						if (src == null)
							break;

						Actor a;
						if (lActorCache.size() > 0) {
							a = lActorCache.get(0);
							lActorCache.remove(0);
							a.init(placeTag.getTransform(), placeTag.getColorTransform(), src, placeTag.getDepth());
						}
						else {
							a = new Actor(placeTag.getTransform(), placeTag.getColorTransform(), src, placeTag.getDepth());
						}


						mDisplayList.put(layerId, a);
					} break;

					// REPLACE swaps the character of the actor already on the layer and applies
					// only the transforms the tag carries; with no actor there or an unknown
					// character it does nothing.
					case REPLACE: {

						DefineTag src = findResourceById(placeTag.getIdentifier());
						if (src == null)
							break;

						Actor a = mDisplayList.get(layerId);
						if (a == null)
							break;
						a.setTagData(src);
						if (placeTag.getTransform() != null)
							a.setCoordTransform(placeTag.getTransform());
						if (placeTag.getColorTransform() != null)
							a.setColorTransform(placeTag.getColorTransform());

						break;
					}

					// MODIFY keeps the character and applies whichever of the two transforms the
					// tag supplies.
					case MODIFY: {

						Actor a = mDisplayList.get(layerId);
						if (a == null)
							break;

						if (placeTag.getTransform() != null)
							a.setCoordTransform(placeTag.getTransform());

						if (placeTag.getColorTransform() != null)
							a.setColorTransform(placeTag.getColorTransform());

						break;
					}

					default: break;
				}
			}
			else if (tag instanceof Place3) {

				// Place3 goes through the same NEW, REPLACE and MODIFY handling as Place2.
				Place3 placeTag = (Place3)tag;
				int layerId = placeTag.getLayer();
				switch (placeTag.getType()) {
					case NEW: {

						DefineTag src = findResourceById(placeTag.getIdentifier());
						if (src == null)
							break;

						Actor a;
						if (lActorCache.size() > 0) {
							a = lActorCache.get(0);
							lActorCache.remove(0);
							a.init(placeTag.getTransform(), placeTag.getColorTransform(), src, placeTag.getDepth());
						}
						else {
							a = new Actor(placeTag.getTransform(), placeTag.getColorTransform(), src, placeTag.getDepth());
						}

						mDisplayList.put(layerId, a);
					} break;

					case REPLACE: {
						DefineTag src = findResourceById(placeTag.getIdentifier());
						if (src == null)
							break;

						Actor a = mDisplayList.get(layerId);
						if (a == null)
							break;
						a.setTagData(src);
						if (placeTag.getTransform() != null)
							a.setCoordTransform(placeTag.getTransform());
						if (placeTag.getColorTransform() != null)
							a.setColorTransform(placeTag.getColorTransform());
					} break;

					case MODIFY: {
						Actor a = mDisplayList.get(layerId);
						if (a == null)
							break;

						if (placeTag.getTransform() != null)
							a.setCoordTransform(placeTag.getTransform());

						if (placeTag.getColorTransform() != null)
							a.setColorTransform(placeTag.getColorTransform());
					} break;

					default: break;
				}
			}
			else if (tag instanceof Remove) {

				// The removed actor goes back into the pool; removing an empty layer changes
				// nothing.
				Remove removeTag = (Remove)tag;
				int layerId = removeTag.getLayer();
				Actor sprite = mDisplayList.get(layerId);
				if (sprite != null)
					lActorCache.add(sprite);
				mDisplayList.remove(layerId);
			}
			else if (tag instanceof Remove2) {

				Remove2 removeTag = (Remove2)tag;
				int layerId = removeTag.getLayer();
				Actor sprite = mDisplayList.get(layerId);
				if (sprite != null)
					lActorCache.add(sprite);

				mDisplayList.remove(layerId);
			}
		}

		// Set only after all tags are applied, so the next forward move starts just after this
		// frame's ShowFrame.
		currentFrameNo = frameNo;
		return true;
	}

	/**
	 * Replaces any existing timer with a new one that runs parseAndDisplayFrame on its own thread,
	 * first at once and then every interval ms.
	 */
	protected void startTimer() {

		delayCounter = 0;

		stopTimer();
		updateTimer = new Timer();
		updateTask = new TimerTask() {

			@Override
			public void run() {

				parseAndDisplayFrame();
			}
		};

		updateTimer.schedule(updateTask, 0, interval);
	}

	/**
	 * A cancelled Timer cannot be rescheduled, so it is discarded here and startTimer builds a new
	 * one.
	 */
	protected void stopTimer() {

		if (updateTimer != null) {

			updateTask.cancel();
			updateTimer.cancel();
			updateTimer.purge();
			updateTimer = null;
			delayCounter = 0;
		}
	}

	/**
	 * One tick: it returns early while stopped, without a view, or while a repeat delay counts
	 * down; otherwise it advances one frame and posts an invalidate, which Android allows from
	 * this background thread.
	 */
	protected synchronized void parseAndDisplayFrame() {

		if (!running)
			return;

		if (targetView == null)
			return;

		if (delayCounter > 0) {
			--delayCounter;
			return;
		}

		try
		{
			int frameNo = currentFrameNo + 1;

			// reach the end of the movie
			if (frameNo > getFrameCount()) {

				// At the end, the target becomes the loop frame and the repeat delay is turned
				// into ticks; 1000 ms at a 50 ms interval skips 20 ticks.
				frameNo = mLoopFrame;
				delayCounter = mRepeatDelay / interval;

				// Without repeat, playback ends with the last frame still on stage, and the
				// running flag keeps later ticks from notifying again.
				if (!repeat) {

					// stop playing this movie
					running = false;

					if (delegate != null)
						delegate.SWFControllerDidFinishPlayback(this);

					return;
				}
				else if (delegate != null) {

					delegate.SWFControllerWillRepeat(this);
				}
			}

			// When looping to an earlier frame, this goes backward, so parseToFrame rebuilds the
			// stage from the start.
			parseToFrame(frameNo);

			if (delegate != null) {

				delegate.SWFControllerWillDrawFrame(this, currentFrameNo);
			}

			targetView.postInvalidate();
		}
		catch (Exception e){
			// A failure is printed and swallowed, so an exception does not end the Timer's thread.
			e.printStackTrace();
		}
	}

	/**
	 * Converts the frame size from twips to pixels and fits it into the canvas with the chosen
	 * scale mode.
	 */
	protected void _draw(Canvas canvas, int drawmode) {

		Matrix matrix = computeScaleMatrix(canvas.getWidth(),
				canvas.getHeight(),
				getFrameSize().getWidth()/20f,
				getFrameSize().getHeight()/20f,
				drawmode);
		_draw(canvas, matrix);
	}

	/**
	 * Clears the canvas to transparent, then draws actors in ascending layer order. When an actor
	 * carries a clipping depth, the canvas state is saved before it draws and restored at the
	 * first layer above that depth.
	 */
	protected void _draw(Canvas c, Matrix matrix) {

		List<Integer> keys = new ArrayList<Integer>(mDisplayList.keySet());
		Collections.sort(keys);

		c.save();
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		for (Integer key : keys) {

			Actor a = mDisplayList.get(key);

			if (clippingDepth != null && key > clippingDepth) {

				c.restore();
				clippingDepth = null;
			}

			if (a.hasClippingDepth()) {

				c.save();
				clippingDepth = a.getClippingDepth();
			}

			a.draw(c, matrix, colorOverride);
		}
		// Closes a clip that reached past the top layer, balancing its save before the outer
		// restore.
		if (clippingDepth != null) {

			c.restore();
			clippingDepth = null;
		}
		c.restore();
	}

	/**
	 * ASPECT_FIT and ASPECT_FILL scale both axes by the smaller or larger ratio and center the
	 * result, while SCALE_TO_FILL scales each axis separately. Example: a 200x100 frame on a
	 * 400x300 canvas gives scale 2 with offset (0, 50) for fit, and scale 3 with offset (-100, 0)
	 * for fill, which crops 100 px on each side.
	 */
	protected Matrix computeScaleMatrix(final float width, final float height,
										final float frameWidth,
										final float frameHeight,
										final int drawmode) {

		float scaleW = width / frameWidth;
		float scaleH = height / frameHeight;

		Matrix matrix = new Matrix();
		switch (drawmode){
		default:
		case ASPECT_FIT: {
			float s = Math.min(scaleH, scaleW);

			matrix.setValues(new float[] {s, 0, (width - s*frameWidth)/2,
										  0, s, (height-s*frameHeight)/2,
										  0, 0, 1
										  });
			} break;
		case ASPECT_FILL:{
			float s = Math.max(scaleH, scaleW);

			matrix.setValues(new float[] {s, 0, (width - s*frameWidth)/2,
										  0, s, (height-s*frameHeight)/2,
										  0, 0, 1
										  });
			} break;
		case SCALE_TO_FILL:{
			matrix.setScale(scaleW, scaleH);
			} break;
		}

		return matrix;
	}

	/**
	 * Builds the tag array, the frame marks and the define-tag table. ShowFrame tags beyond the
	 * header's frame count are ignored, and a later define tag with the same identifier overwrites
	 * an earlier one.
	 */
	protected void indexSWF() {

		lTagArray = new MovieTag[mMovie.getObjects().size()];
		mMovie.getObjects().toArray(lTagArray);

		int frames = movieHeader.getFrameCount();
		int frameId = 1;

		lShowFrameMarks = new int[frames + 1];
		lShowFrameMarks[0] = 0;

		for (int i = 0; i < lTagArray.length; ++i) {

			MovieTag tag = lTagArray[i];
			if (tag instanceof ShowFrame) {

				if (frameId < lShowFrameMarks.length) {
					lShowFrameMarks[frameId] = i;
					++frameId;
				}
			}
			else if (tag instanceof DefineTag) {
				mDefTagTable.put(((DefineTag)tag).getIdentifier(), (DefineTag)tag);
			}
		}
	}

	/**
	 * Returns null for an identifier with no define tag, and the caller then skips the placement.
	 */
	protected DefineTag findResourceById(int id) {
		return mDefTagTable.get(id);
	}

	/**
	 * Debug output: every tag with its index, each distinct tag class once, then the frame marks.
	 */
	public void printAll() {

		int i = 0;
		while (i < lTagArray.length) {

			Log.d("tags", "" + i + " - " + lTagArray[i].toString());
			++i;
		}

		List<String> typenames = new ArrayList<String>(lTagArray.length);
		i = 0;
		while (i < lTagArray.length) {

			String className = lTagArray[i].getClass().getSimpleName();
			if (!typenames.contains(className)) {

				typenames.add(className);
			}

			++i;
		}

		for (String name : typenames) {

			Log.d("tags", " - " + name);
		}

		i = 0;
		while (i < lShowFrameMarks.length) {

			Log.i("showframe", " " + lShowFrameMarks[i]);
			++i;
		}
	}

	/**
	 * Logs the current stage in drawing order.
	 */
	public void printDisplayList() {

		Log.i("displayList", "printDisplayList()");

		List<Integer> keys = new ArrayList<Integer>(mDisplayList.keySet());
		Collections.sort(keys);

		for (Integer key : keys) {

			Actor a = mDisplayList.get(key);
			Log.i("display_list", key + " - " + a.toString());
		}
	}

	/**
	 * Both constructors hand out instance ids in sequence from this shared counter.
	 */
	static private int counter=0;
	public int myid = 0;
	public String testName;
}
