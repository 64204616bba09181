/*
 * Android View that hands its canvas to a Delegate on each draw; SWFController registers itself
 * through setDelegate and paints the movie there. Every constructor forces a software layer and
 * enables onDraw. With no delegate set, the view draws only what View itself draws.
 */
package com.jalvomex.swfinterface;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class SWFView extends View {

	interface Delegate {
		void onDrawOnCanvas(Canvas canvas);
	}

	protected Delegate mDelegate = null;

	public SWFView(Context context) {
		super(context);
		initView();
	}

	public SWFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SWFView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public SWFView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initView();
	}

	protected void initView() {

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		setWillNotDraw(false);
	}

	public void setDelegate(Delegate delegate) {

		mDelegate = delegate;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (mDelegate != null) {
			mDelegate.onDrawOnCanvas(canvas);
		}
	}
}
