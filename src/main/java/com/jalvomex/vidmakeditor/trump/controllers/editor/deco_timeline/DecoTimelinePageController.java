/*
 * Hosts one page of three decoration timeline layer views, enables those that the page's layer
 * spec marks available, and wires them to the shared player, project and parent scroll view. Each
 * available layer reports selection, resize and move gestures back here through
 * DecoLayer2.Listener, and each report is passed on to the outer Delegate together with this page.
 * Time and state updates from the player fan out to the available layers only. Edit mode focuses
 * on one layer by sliding the layer container up and fading the other layers out, and exitEditMode
 * reverses both. configureUI runs when the view is bound and reads the player and scroll view, so
 * both must be set by then.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.editor.deco.DecoUXDef;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoDurationBase;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.frame.ActionFrame;
import com.syletia.vimomodule.utils.AnimationHelper;
import com.syletia.vimoutil.time.CMTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the listener of every available layer in configureUI, so layer gestures
 * arrive in the DecoLayer_ methods below.
 */
public class DecoTimelinePageController extends TimedControllerBase implements DecoLayer2.Listener {

    private ComplexPlayerController mPlayer = null;
    private VLHScrollView mParentScrollView = null;
    private Delegate mDelegate = null;

    /**
     * Chooses the layer specs through DecoUXDef.getLayerSpecForPage; only the four-argument
     * constructor sets it, so a Bundle-built instance keeps 0.
     */
    private int mPageNo;

    /**
     * Non-null only between enterDecoEditMode and exitEditMode.
     */
    private DecoLayer2 mEditDecoLayer = null;
    private boolean mEditMode = false;

    /**
     * Holds only layers whose spec is available, in spec order, while mAllLayers holds all three
     * bound views; both stay null until configureUI runs.
     */
    private List<DecoLayer2> mValidLayerList;
    private DecoLayer2[] mAllLayers;

    @BindView(R.id.container_layer)
    protected LinearLayout mLayerContainer;

    @BindView(R.id.view_layer1)
    protected DecoLayer2 mLayer1;

    @BindView(R.id.view_layer2)
    protected DecoLayer2 mLayer2;

    @BindView(R.id.view_layer3)
    protected DecoLayer2 mLayer3;

    ///////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////
    public DecoTimelinePageController(int pageNo, ComplexPlayerController player, VLHScrollView parentScrollView, Delegate delegate) {

        mPageNo = pageNo;
        mPlayer = player;
        mParentScrollView = parentScrollView;
        mDelegate = delegate;
    }

    /**
     * Leaves the player, scroll view, delegate and page number unset, yet configureUI dereferences
     * the player and scroll view for every available layer.
     */
    public DecoTimelinePageController(Bundle args) {
        super(args);
    }

    ///////////////////////////////////////////////////////////////////////////
    //   Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onViewBound(View v) {
        super.onViewBound(v);
        // Must follow super.onViewBound because configureUI reads the layer views that binding
        // injects.
        configureUI();
    }

    @Override
    protected void onAttach(View v) {
        super.onAttach(v);
    }

    @Override
    protected void onDestroyView(View v) {
        // Destroys all three layers, hidden ones included; mAllLayers exists only after
        // configureUI has run.
        for (int i=0; i<mAllLayers.length; ++i) {
            mAllLayers[i].destroy();
        }

        super.onDestroyView(v);
    }

    @Override
    protected void onDestroy() {

        // Drops the references so the destroyed controller no longer holds the player, scroll view
        // or delegate.
        mPlayer = null;
        mParentScrollView = null;
        mDelegate = null;

        super.onDestroy();
    }

    ///////////////////////////////////////////////////////////////////////////
    //   Private methods
    ///////////////////////////////////////////////////////////////////////////
    private void configureUI() {

        // Layer i receives spec i, so the page's spec array may hold at most three entries.
        mAllLayers = new DecoLayer2[] {mLayer1, mLayer2, mLayer3 };
        mValidLayerList = new ArrayList<>();

        DecoUXDef.DecoLayerSpec[] layerSpecs = DecoUXDef.getLayerSpecForPage(mPageNo);
        for (int i=0; i<layerSpecs.length; ++i) {
            DecoLayer2 layer = mAllLayers[i];
            DecoUXDef.DecoLayerSpec spec = layerSpecs[i];
            layer.applyDecoSpec(mPageNo, spec);
            // INVISIBLE rather than GONE keeps an unavailable layer's space in the LinearLayout,
            // so the available layers stay in their fixed rows.
            layer.setVisibility(spec.mAvailable ? View.VISIBLE : View.INVISIBLE);

            if (spec.mAvailable)
                mValidLayerList.add(layer);
        }

        // Only available layers get the listener, project, player and scroll view; unavailable
        // ones receive just their spec.
        for (DecoLayer2 layer : mValidLayerList) {
            layer.setListener(this);
            layer.setProject(mPlayer.mProject);
            layer.setPlayer(mPlayer);
            layer.setParentScrollView(mParentScrollView);
            // Uses half the scroll view's width as the side margin, so a width of 1080 gives 540;
            // a scroll view not yet laid out reports 0.
            layer.setHorizMargin(mParentScrollView.getWidth() / 2);
        }

        // Fires after the wiring is finished, so the delegate can already call getDecoLayerList
        // and getDecoLayer.
        if (mDelegate != null) {
            mDelegate.DecoPage_didLoad(this);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //   Public methods
    ///////////////////////////////////////////////////////////////////////////
    public void release() {

        // Performs the same layer teardown as onDestroyView and also clears the outside
        // references.
        for (int i=0; i<mAllLayers.length; ++i) {
            mAllLayers[i].destroy();
        }

        mPlayer = null;
        mDelegate = null;
        mParentScrollView = null;
    }

    public int getPageNo() {
        return mPageNo;
    }

    /**
     * Returns the live list rather than a copy, so changes made by a caller alter which layers
     * receive updates.
     */
    public List<DecoLayer2> getDecoLayerList() {
        return mValidLayerList;
    }

    /**
     * Returns the first available layer whose getDecoType equals decoType, or null if none
     * matches, including a type that belongs only to an unavailable layer; a null decoType throws
     * once any layer is available.
     */
    public DecoLayer2 getDecoLayer(String decoType) {

        DecoLayer2 ret = null;

        for (int i=0; i<mValidLayerList.size(); ++i) {
            DecoLayer2 layer = mValidLayerList.get(i);
            if (decoType.equals(layer.getDecoType())) {
                ret = layer;
                break;
            }
        }

        return ret;
    }

    /**
     * Checks only available layers, so a bound layer whose spec is unavailable yields false.
     */
    public boolean containsDecoLayer(DecoLayer2 layer) {
        boolean result = false;

        for (int i=0; i < mValidLayerList.size(); i++) {
            if (mValidLayerList.get(i).equals(layer)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Pushes the new player to available layers only, matching how configureUI first assigned it.
     */
    public void setPlayer(ComplexPlayerController player) {
        mPlayer = player;
        for (int i=0; i<mValidLayerList.size(); ++i) {
            DecoLayer2 layer = mValidLayerList.get(i);
            layer.setPlayer(player);
        }
    }

    public void setParentScrollView(VLHScrollView parentScrollView) {
        mParentScrollView = parentScrollView;
        for (int i=0; i<mValidLayerList.size(); ++i) {
            DecoLayer2 layer = mValidLayerList.get(i);
            layer.setParentScrollView(parentScrollView);
        }
    }

    @Override
    public void updateToTime(CMTime ct) {
        // Skips the update once the view is destroyed, because onDestroyView has already destroyed
        // the layers.
        if(isViewDestroyed()) {
            return;
        }

        super.updateToTime(ct);
        for (int i=0; i<mValidLayerList.size(); ++i) {
            DecoLayer2 layer = mValidLayerList.get(i);
            layer.updateToTime(ct);
        }
    }

    @Override
    public void updateState() {
        if(isViewDestroyed()) {
            return;
        }
        super.updateState();

        for (int i=0; i<mValidLayerList.size(); ++i) {
            DecoLayer2 layer = mValidLayerList.get(i);
            layer.updateState();
        }
    }


    /**
     * editDecoLayer must be non-null; the layer first resolves decoData to its duration UI and
     * then enters edit mode on it.
     */
    public void enterDecoEditMode(DecoLayer2 editDecoLayer, DecoData decoData)
    {
        mEditMode = true;
        mEditDecoLayer = editDecoLayer;
        mEditDecoLayer.enterEditMode(mEditDecoLayer.decoDuration(decoData));


        // Translate Y
        if (mEditDecoLayer.getY() > 0) {
            float transY = -mEditDecoLayer.getY();
            AnimationHelper.animationYPos(mLayerContainer, (int)transY, 300, null);
        }

        // Hide non-edit layers
        mLayer1.setAlpha(mLayer1.equals(editDecoLayer) ? 1.0f : 0.0f);
        mLayer2.setAlpha(mLayer2.equals(editDecoLayer) ? 1.0f : 0.0f);
        mLayer3.setAlpha(mLayer3.equals(editDecoLayer) ? 1.0f : 0.0f);
    }

    public void exitEditMode() {

        // Requires an earlier enterDecoEditMode; without it mEditDecoLayer is null here.
        mEditDecoLayer.exitEditMode();

        mEditMode = false;
        mEditDecoLayer = null;

        // Restore Y position
        AnimationHelper.animationYPos(mLayerContainer, 0, 300, null);

        // Restore all
        mLayer1.setAlpha(1.0f);
        mLayer2.setAlpha(1.0f);
        mLayer3.setAlpha(1.0f);
    }

    public DecoLayer2 getEditDecoLayer() {
        return mEditDecoLayer;
    }

    ///////////////////////////////////////////////////////////////////////////
    //   DecoLayer2.Listener interfaces
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void DecoLayer_onSelectDeco(DecoLayer2 layer, DecoDurationBase durationUI)
    {
        if (mDelegate != null) {
            mDelegate.DecoPage_onSelectDeco(DecoTimelinePageController.this, layer, durationUI);
        }
    }

    @Override
    public void DecoLayer_onSelectActionFrame(DecoLayer2 layer, ActionFrame af) {
        if (mDelegate != null) {
            mDelegate.DecoPage_onSelectActionFrame(DecoTimelinePageController.this, layer, af);
        }
    }

    @Override
    public void DecoLayer_willChangeDecoDuration(DecoLayer2 layer, DecoDurationBase durationUI) {
        if (mDelegate != null) {
            mDelegate.DecoPage_willChangeDecoDuration(DecoTimelinePageController.this, layer, durationUI);
        }
    }

    @Override
    public void DecoLayer_isChangingDecoStartTime(DecoLayer2 layer, DecoDurationBase durationUI) {
        // Unlike the select and will/did-change callbacks, the start-time, end-time and move
        // callbacks pass only the duration UI and not the layer.
        if (mDelegate != null) {
            mDelegate.DecoPage_isChangingDecoStartTime(DecoTimelinePageController.this, durationUI);
        }
    }

    @Override
    public void DecoLayer_isChangingDecoEndTime(DecoLayer2 decoLayer, DecoDurationBase durationUI) {
        if (mDelegate != null) {
            mDelegate.DecoPage_isChangingDecoEndTime(DecoTimelinePageController.this, durationUI);
        }
    }

    @Override
    public void DecoLayer_didChangeDecoDuration(DecoLayer2 layer, DecoDurationBase durationUI, boolean committed) {
        if (mDelegate != null) {
            // The layer's committed flag reaches the delegate as its reflectSelectClip argument.
            mDelegate.DecoPage_didChangeDecoDuration(DecoTimelinePageController.this, layer, durationUI, committed);
        }
    }

    @Override
    public void DecoLayer_willMoveDecoDuration(DecoLayer2 layer, DecoDurationBase durationUI) {
        if (mDelegate != null) {
            mDelegate.DecoPage_willMoveDecoDuration(DecoTimelinePageController.this, durationUI);
        }
    }

    @Override
    public void DecoLayer_isMovingDecoDuration(DecoLayer2 layer, DecoDurationBase durationUI) {
        if (mDelegate != null) {
            mDelegate.DecoPage_isMovingDecoDuration(DecoTimelinePageController.this, durationUI);
        }
    }

    @Override
    public void DecoLayer_didMoveDecoDuration(DecoLayer2 layer, DecoDurationBase durationUI) {
        if (mDelegate != null) {
            mDelegate.DecoPage_didMoveDecoDuration(DecoTimelinePageController.this, durationUI);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
//   Delegate for outside
///////////////////////////////////////////////////////////////////////////
    public interface Delegate {

        void DecoPage_didLoad(DecoTimelinePageController page);
        void DecoPage_onSelectDeco(DecoTimelinePageController page, DecoLayer2 decoLayer, DecoDurationBase decoDurationBase);
        void DecoPage_onSelectActionFrame(DecoTimelinePageController page, DecoLayer2 decoLayer, ActionFrame af);

        void DecoPage_willChangeDecoDuration(DecoTimelinePageController page, DecoLayer2 decoLayer, DecoDurationBase decoDurationBase);
        void DecoPage_isChangingDecoStartTime(DecoTimelinePageController page, DecoDurationBase decoDurationBase);
        void DecoPage_isChangingDecoEndTime(DecoTimelinePageController page, DecoDurationBase decoDurationBase);
        void DecoPage_didChangeDecoDuration(DecoTimelinePageController page, DecoLayer2 decoLayer, DecoDurationBase decoDurationBase, boolean reflectSelectClip);


        void DecoPage_willMoveDecoDuration(DecoTimelinePageController page, DecoDurationBase decoDurationBase);
        void DecoPage_isMovingDecoDuration(DecoTimelinePageController page, DecoDurationBase decoDurationBase);
        void DecoPage_didMoveDecoDuration(DecoTimelinePageController page, DecoDurationBase decoDurationBase);
    }

    /**
     * The layout must contain container_layer and view_layer1 to view_layer3, because the binding
     * below requires all four.
     */
    @Override
    protected int layoutResID() {
        return R.layout.controller_deco_timeline_page;
    }

}
