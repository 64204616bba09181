/*
 * Hosts one template list view that fills the whole frame and forwards work to it. The show, hide,
 * playback and selection calls pass straight to the list. The list's tap callback is raised again
 * with this container as the source. destroy drops the listener before it tears down the list and
 * then the base view.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.decoAdd;

import android.content.Context;
import android.util.AttributeSet;

import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.utils.ui.DRFrameLayout;

/**
 * The motion-photo editor's template panel: a frame holding a template list, whose picks it hands
 * on to its own listener.
 */
public class DecoTemplateContainer extends DRFrameLayout {

	public interface Listener {
		void onClickTemplateItem(DecoTemplateContainer container, NSDictionary templateInfo);
	}

	// Set in init(), which runs from the super constructor.
	private DecoTemplateListView mListView;
	private Listener mListener;

	public DecoTemplateContainer(Context context) {
		super(context);
	}

	public DecoTemplateContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean hasLayoutResource() { return false; }

	@Override
	protected int getLayoutResourceId() { return 0; }

	@Override
	protected void getUIReferences() {}

	@Override
	protected void addEvent() {}

	@Override
	protected void init(Context context, AttributeSet attrs) {
		super.init(context, attrs);

		mListView = new DecoTemplateListView(context);
		mListView.setListener(new DecoTemplateListView.Listener() {
			@Override
			public void onClickTemplateItem(DecoTemplateListView view, NSDictionary templateInfo) {
				// mListener is read at tap time, so a listener set after init is used. A tap that
				// arrives while no listener is set is dropped.
				if (mListener != null) mListener.onClickTemplateItem(DecoTemplateContainer.this, templateInfo);
			}
		});
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public void show() {
		mListView.show();
	}

	public void hide() {
		mListView.hide();
	}

	public void playSwf() {
		mListView.playSwf();
	}

	public void stopSwf() {
		mListView.stopSwf();
	}

	public void selectedItemAtIndex(int index) {
		mListView.selectedItemAtIndex(index);
	}

	@Override
	public void destroy() {
		// Once the listener is cleared, any tap the list still forwards is swallowed by the null
		// check in the forwarding callback.
		mListener = null;
		mListView.destroy();
		super.destroy();
	}
}
