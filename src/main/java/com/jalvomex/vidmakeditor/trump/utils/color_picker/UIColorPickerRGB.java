/*
 * RGB colour picker that edits red, green and blue with three ruler views and opacity with an
 * opacity picker. The working colour is kept in mCurrentColor. Ruler and opacity callbacks write
 * their channel into that colour, then report a copy to the delegate as changing while dragging
 * and changed when done. setColor and update push the colour the other way, into the controls; the
 * first update runs after the first layout pass.
 */
package com.jalvomex.vidmakeditor.trump.utils.color_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import butterknife.BindView;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.utils.ruler_ui.RulerView;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;
import com.syletia.vimomodule.utils.ColorInfo;

public class UIColorPickerRGB extends DRFrameLayout implements IColorPicker {
	/**
	 * Stored as each ruler's view tag so one shared ruler delegate can tell which channel moved.
	 */
	enum CHANNEL_TAG {
		CHANNEL_RED,
		CHANNEL_GREEN,
		CHANNEL_BLUE
	}
	
	/**
	 * The picker's own colour, which every channel edit changes in place. Callers only ever
	 * receive copies.
	 */
	private ColorInfo mCurrentColor;
	
	@BindView(R.id.picker_opacity)
	protected UIOpacityPicker mOpacityPicker;
	
	@BindView(R.id.ruler_red)
	protected RulerView mRulerRed;
	
	@BindView(R.id.ruler_green)
	protected RulerView mRulerGreen;
	
	@BindView(R.id.ruler_blue)
	protected RulerView mRulerBlue;
	
	private IColorPickerDelegate mDelegate;

	public UIColorPickerRGB(Context context) {
		super(context);
	}
	
	public UIColorPickerRGB(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UIColorPickerRGB(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public UIColorPickerRGB(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	//
	//	Overriding
	//
	@Override
	protected void init(Context context, AttributeSet attrs) {
		super.init(context, attrs);

		this.mCurrentColor = ColorInfo.Companion.WHITE();
	}

	@Override
	public void destroy() {
		this.mRulerRed.destroy();
		this.mRulerGreen.destroy();
		this.mRulerBlue.destroy();
		
		super.destroy();
	}

	@Override
	protected boolean hasLayoutResource() {
		return true;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.ui_color_picker_rgb;
	}

	@Override
	protected void getUIReferences() {
	}

	@Override
	protected void addEvent() {
		// The listener removes itself, so the controls are first filled from mCurrentColor once
		// layout has happened.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				
				update();
			}
		});
		final UIColorPickerRGB me = this;
		
		RulerView.Delegate rulerDelegate = new RulerView.Delegate() {
			// Nothing is done at the start of a drag; edits are applied in the two callbacks
			// below.
			@Override
			public void Ruler_willChangeValue(RulerView ruler, float value) {
				
			}

			@Override
			public void Ruler_isChangingValue(RulerView ruler, float value) {
				// Relies on the tags set below; the float ruler value is truncated to an int
				// channel value.
				CHANNEL_TAG channelTag = (CHANNEL_TAG) ruler.getTag();
				UIColorPickerRGB.this.onChannelUpdate(channelTag, (int) value);
				
				if (mDelegate != null) {
                    mDelegate.onColorChanging(me, mCurrentColor.copy());
				}
			}

			@Override
			public void Ruler_didChangeValue(RulerView ruler, float value) {
				CHANNEL_TAG channelTag = (CHANNEL_TAG) ruler.getTag();
				UIColorPickerRGB.this.onChannelUpdate(channelTag, (int) value);
				
				if (mDelegate != null) {
                    mDelegate.onColorChanged(me, mCurrentColor.copy());
				}
			}
		};
		
		// Tags must be set before the delegate can fire, or the cast in the callbacks would get
		// null.
		this.mRulerRed.setTag(CHANNEL_TAG.CHANNEL_RED);
		this.mRulerGreen.setTag(CHANNEL_TAG.CHANNEL_GREEN);
		this.mRulerBlue.setTag(CHANNEL_TAG.CHANNEL_BLUE);
		
		this.mRulerRed.setDelegate(rulerDelegate);
		this.mRulerGreen.setDelegate(rulerDelegate);
		this.mRulerBlue.setDelegate(rulerDelegate);

		mOpacityPicker.setDelegate(new UIOpacityPicker.Delegate() {
			@Override
			public void onOpacityChanging(UIOpacityPicker opacityPicker, int value, ColorInfo color) {
			    // Only the alpha of mCurrentColor changes. The color argument from the opacity
			    // picker is ignored, so mCurrentColor stays the single source.
			    mCurrentColor.setOpacity(value);

				if (mDelegate != null) {
                    mDelegate.onColorChanging(me, mCurrentColor.copy());
				}
			}

			@Override
			public void onOpacityChanged(UIOpacityPicker opacityPicker, int value, ColorInfo color) {
                mCurrentColor.setOpacity(value);

				if (mDelegate != null) {
                    mDelegate.onColorChanged(me, mCurrentColor.copy());
				}
			}
		});
	}

	//
	//	Public methods
	//
	public void setDelegate(IColorPickerDelegate delegate) {
		this.mDelegate = delegate;
	}
	
	@Override
	public void setColor(ColorInfo color) {
		// Stores the result of copy(), then redraws all controls from it.
		this.mCurrentColor = color.copy();
		update();
	}

	@Override
	public ColorInfo getColor() {
		return mCurrentColor.copy();
	}

	public void enableOpacity(boolean enable) {
		mOpacityPicker.setEnabled(enable);
	}

	/**
	 * Pushes every channel of mCurrentColor into the controls, the reverse of onChannelUpdate.
	 */
	public void update() {
		this.mOpacityPicker.setColor(mCurrentColor);
		this.mRulerRed.setCurrentValue(mCurrentColor.getRed());
		this.mRulerGreen.setCurrentValue(mCurrentColor.getGreen());
		this.mRulerBlue.setCurrentValue(mCurrentColor.getBlue());

	}

	public void onChannelUpdate(CHANNEL_TAG tag, int value) {
		switch (tag) {
		case CHANNEL_RED:
			this.mCurrentColor.setRed(value);
			break;

		case CHANNEL_BLUE:
			this.mCurrentColor.setBlue(value);
			break;

		case CHANNEL_GREEN:
			this.mCurrentColor.setGreen(value);
			break;
		}
		
		// Keeps the opacity picker's colour following the rulers after each channel edit.
		this.mOpacityPicker.setColor(mCurrentColor);
	}
}
