/*
 * Hosts a pager of five deco timeline pages, creating each page lazily through a Conductor router
 * adapter and recording it by position in a SparseArray. Player time, state updates and changes of
 * player or parent scroll view fan out from here to every page recorded so far. When a page
 * reports it has loaded, its available layers are indexed by deco type and by identifier and
 * filled with the project's decos of that type, so later lookups such as updateDeco can resolve.
 * Edit mode ties one layer, its page and its duration together and locks paging until
 * exitEditMode, while page callbacks are forwarded to the Delegate with this controller attached.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_timeline;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.support.RouterPagerAdapter;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.jalvomex.vidmakeditor.trump.controllers.editor.ComplexPlayerController;
import com.jalvomex.vidmakeditor.trump.editor.deco.Timeline.DecoDurationBase;
import com.jalvomex.vidmakeditor.trump.utils.ui.EventViewPager;
import com.jalvomex.vidmakeditor.trump.utils.ui.VLHScrollView;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.frame.ActionFrame;
import com.syletia.vimomodule.project.Project;
import com.syletia.vimoutil.time.CMTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the delegate of every page the adapter creates, so all page events pass through the
 * DecoPage_ methods below before reaching the outer Delegate.
 */
public class DecoTimelineController extends TimedControllerBase implements DecoTimelinePageController.Delegate
{
    /**
     Delegate
     */
    public interface Delegate
    {
        /**
         * offsetY is the pager's vertical scroll, reported whenever the view tree under this
         * controller scrolls.
         */
        void DecoTimeline_onScrollY(DecoTimelineController controller, int offsetY);
        /**
         * pageNo is the pager index from onPageSelected, so it lies in 0..4.
         */
        void DecoTimeline_onChangeDecoGroup(int pageNo);

        void DecoTimeline_onSelectDeco(DecoTimelineController controller, DecoTimelinePageController page, DecoLayer2 layer, DecoDurationBase decoDuration);

        /**
         * Only the action frame's time is passed on, not the frame itself.
         */
        void DecoTimeline_onSelectActionFrame(DecoTimelineController controller, DecoTimelinePageController page, CMTime frameTime);

        void DecoTimeline_willChangeDecoDuration(DecoTimelineController controller, DecoTimelinePageController page, DecoLayer2 layer, DecoDurationBase decoDuration);
        void DecoTimeline_isChangingDecoStartTime(DecoTimelineController controller, DecoDurationBase decoDuration);
        void DecoTimeline_isChangingDecoEndTime(DecoTimelineController controller, DecoDurationBase decoDuration);
        /**
         * changed carries the page's touchEnd flag unchanged.
         */
        void DecoTimeline_didChangeDecoDuration(DecoTimelineController controller, DecoTimelinePageController page, DecoLayer2 layer, DecoDurationBase decoDuration, boolean changed);

        void DecoTimeline_willMoveDecoDuration(DecoTimelineController controller, DecoDurationBase decoDuration);
        void DecoTimeline_isMovingDecoDuration(DecoTimelineController controller, DecoDurationBase decoDuration);
        void DecoTimeline_didMoveDecoDuration(DecoTimelineController controller, DecoDurationBase decoDuration);
    }

    /**
     members
     */
    @BindView(R.id.view_pager_deco) protected EventViewPager mDecoPager;

    private Project                 mProject    = null;
    private ComplexPlayerController mPlayer     = null;
    private RouterPagerAdapter      mPagerAdapter = null;
    /**
     * Holds only pages built by the adapter, keyed by pager position. It is emptied in
     * onDestroyView, so loops over it reach only the pages recorded since then.
     */
    private SparseArray<DecoTimelinePageController> mMapPages = null;

    // variable
    private DecoTimelinePageController mEditDecoPage = null;
    /**
     * Set together in enterDecoEditMode and cleared together in exitEditMode, so they are non-null
     * only while a deco is being edited.
     */
    private DecoLayer2                 mEditDecoLayer = null;
    private DecoDurationBase    mEditDecoDuration = null;
    /**
     * Filled in DecoPage_didLoad. A later layer with the same type or identifier replaces the
     * earlier entry.
     */
    private Map<String, DecoLayer2> mMapDecoType2Layer = new HashMap<>();
    private Map<String, DecoLayer2> mMapLayerID2Layer = new HashMap<>();

    // parent
    private VLHScrollView mParentScrollView;

    // delegate
    private Delegate mDelegate = null;


    //----------------------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------------------
    public DecoTimelineController(Bundle args) {
        // This path leaves project, player, page map and adapter null, so the methods that loop
        // over pages need the four-argument constructor.
        super(args);
    }

    public DecoTimelineController(Project project, ComplexPlayerController player, VLHScrollView scrollView, Delegate delegate)
    {
        mProject = project;
        mPlayer = player;
        mParentScrollView = scrollView;
        mDelegate = delegate;

        // map pages
        mMapPages = new SparseArray<>();

        // pager adapter
        mPagerAdapter = new RouterPagerAdapter(this) {
            @Override
            public void configureRouter(Router router, int position) {
                // The router keeps its root across reconfiguration, so each position builds and
                // records its page only once.
                if (!router.hasRootController()) {
                    DecoTimelinePageController page = new DecoTimelinePageController(position, mPlayer, mParentScrollView, DecoTimelineController.this);
                    router.setRoot(RouterTransaction.with(page));
                    mMapPages.put(position, page);
                }
            }

            @Override
            public int getCount() {
                // The pager always has exactly five pages.
                return 5;
            }
        };
    }


    //----------------------------------------------------------------------------------------------
    // View life cycle
    //----------------------------------------------------------------------------------------------
    @Override
    protected int layoutResID() {
        return R.layout.controller_deco_timeline;
    }

    @Override
    protected void onViewBound(View view)
    {
        super.onViewBound(view);

        // pager
        mDecoPager.setLayerType(View.LAYER_TYPE_NONE, null);
        mDecoPager.setPagingEnabled(true);
        // A limit of five keeps every neighbouring page attached, so no page is torn down while
        // swiping.
        mDecoPager.setOffscreenPageLimit(5);
        mDecoPager.setAdapter(mPagerAdapter);
        mDecoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Fires for user swipes and for programmatic moves from setCurrentPageNo.
                if (mDelegate != null)
                    mDelegate.DecoTimeline_onChangeDecoGroup(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // scroll listener
        view.getViewTreeObserver().addOnScrollChangedListener(mScrollChangedHandler);
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);
    }

    @Override
    protected void onDetach(View view) {
        super.onDetach(view);
    }

    @Override
    protected void onDestroyView(View view) {
        // Removed here to pair with the registration in onViewBound.
        view.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedHandler);

        mDecoPager.setAdapter(null);
        mDecoPager.setOnPageChangeListener(null);

        // Nulls are pushed to every page before the pages are released, so no page keeps the old
        // player or scroll view.
        setPlayer(null);
        setParentScrollView(null);

        // release controllers
        for (int i = 0; i < mMapPages.size(); i++)
            mMapPages.valueAt(i).release();
        // After clearing, time and state updates reach no page until the adapter builds them
        // again.
        mMapPages.clear();

        super.onDestroyView(view);
    }

    @Override
    protected void onDestroy() {
        mProject = null;
        mDelegate = null;
        mPlayer = null;
        mParentScrollView = null;

        // Drops the references only after onDestroyView has already released the pages.
        mMapLayerID2Layer = null;
        mMapDecoType2Layer = null;
        mMapPages = null;
        mPagerAdapter = null;

        super.onDestroy();
    }

    public void setPlayer(ComplexPlayerController player) {
        mPlayer = player;

        // pages
        for (int i = 0; i < mMapPages.size(); i++)
            mMapPages.valueAt(i).setPlayer(mPlayer);
    }

    public void setParentScrollView(VLHScrollView hscrollView) {
        mParentScrollView = hscrollView;

        // pages
        for (int i = 0; i < mMapPages.size(); i++)
            mMapPages.valueAt(i).setParentScrollView(mParentScrollView);
    }

    public DecoLayer2 getDecoLayerByID(String layer_id) {
        return mMapLayerID2Layer.get(layer_id);
    }

    public DecoLayer2 getDecoLayerByType(String deco_type) {
        return mMapDecoType2Layer.get(deco_type);
    }

    public void setCurrentPageNo(int pageNo) {
        // The pager moves, with a smooth scroll, only when the target differs from the current
        // page.
        if (mDecoPager.getCurrentItem() != pageNo)
            mDecoPager.setCurrentItem(pageNo, true);
    }

    public int getCurrentPageNo() {
        return mDecoPager.getCurrentItem();
    }


    //----------------------------------------------------------------------------------------------
    // Time update
    //----------------------------------------------------------------------------------------------
    @Override
    public void updateToTime(CMTime time)
    {
        // Updates arriving after the view is gone are ignored.
        if (isViewDestroyed()) return;
        super.updateToTime(time);

        // pages
        for (int i = 0; i < mMapPages.size(); i++)
            mMapPages.valueAt(i).updateToTime(time);
    }


    //----------------------------------------------------------------------------------------------
    // State update
    //----------------------------------------------------------------------------------------------
    @Override
    public void updateState()
    {
        if (isViewDestroyed()) return;
        super.updateState();

        // pages
        for (int i = 0; i < mMapPages.size(); i++)
            mMapPages.valueAt(i).updateState();
    }

    public void updateDeco(DecoData deco)
    {
        // Null decos are ignored, and so are decos whose layer is not indexed, such as those on an
        // unavailable layer or on a page that has not loaded yet.
        if (deco == null) return;
        DecoLayer2 layer = getDecoLayerByID(deco.getLayerID());
        if (layer != null) {
            layer.updateDeco(deco);
        }
    }


    //----------------------------------------------------------------------------------------------
    // Deco 편집
    //----------------------------------------------------------------------------------------------
    public void enterDecoEditMode(DecoLayer2 layer, DecoData deco)
    {
        // The pager switches first so that the page holding the layer is the visible one.
        this.setCurrentPageNo(layer.getDecoPageNo());

        mEditDecoLayer = layer;
        mEditDecoPage = pageControllerForDecoLayer(layer);
        // The duration object is taken from the layer for this deco, and callers read it back
        // through getEditDecoDuration.
        mEditDecoDuration = layer.decoDuration(deco);
        mEditDecoPage.enterDecoEditMode(layer, deco);

        // Paging stays locked until exitEditMode so the edited page cannot be swiped away.
        mDecoPager.setPagingEnabled(false);
    }

    public void exitEditMode()
    {
        // Must follow enterDecoEditMode, because it relies on the page that method recorded.
        mEditDecoPage.exitEditMode();
        mEditDecoPage = null;
        mEditDecoLayer = null;
        mEditDecoDuration = null;

        mDecoPager.setPagingEnabled(true);
    }

    public DecoLayer2 getEditDecoLayer() {
        return mEditDecoLayer;
    }

    public DecoDurationBase getEditDecoDuration() {
        return mEditDecoDuration;
    }

    private DecoTimelinePageController pageControllerForDecoLayer(DecoLayer2 layer)
    {
        // A linear scan where the first recorded page that contains the layer wins. It returns
        // null when no page does.
        for (int i = 0; i < mMapPages.size(); i++) {
            if (mMapPages.valueAt(i).containsDecoLayer(layer))
                return mMapPages.valueAt(i);
        }

        return null;
    }


    //----------------------------------------------------------------------------------------------
    // Delegate
    //----------------------------------------------------------------------------------------------
    @Override
    public void DecoPage_didLoad(DecoTimelinePageController controller)
    {
        // update
        controller.updateToTime(mPlayer.getCurrentTime());

        // ui
        List<DecoLayer2> layers = controller.getDecoLayerList();
        // For example, a page with an available text layer and an unavailable sticker layer
        // indexes only the text layer and adds only its decos.
        for (DecoLayer2 layer : layers)
        {
            // skip unavailable layers
            if (!layer.isAvailable())
                continue;

            // index layers by deco type and by ID
            mMapDecoType2Layer.put(layer.getDecoType(), layer);
            mMapLayerID2Layer.put(layer.getIdentifier(), layer);

            // deco list
            List<DecoData> clone = mProject.decoDataListByType(layer.getDecoType());
            // The list is already fetched by type, and the equals check adds only decos whose
            // type() matches the layer's type exactly.
            for (DecoData deco : clone)
            {
                if (layer.getDecoType().equals(deco.type()))
                    layer.addDeco(deco);
            }
        }
    }

    // select Deco
    @Override
    public void DecoPage_onSelectDeco(DecoTimelinePageController page, DecoLayer2 layer, DecoDurationBase decoDuration) {
        if (mDelegate != null)
            mDelegate.DecoTimeline_onSelectDeco(this, page, layer, decoDuration);
    }

    // select Action Frame
    @Override
    public void DecoPage_onSelectActionFrame(DecoTimelinePageController page, DecoLayer2 layer, ActionFrame actionFrame) {
        // Only the frame's mTime reaches the Delegate, and the layer argument is dropped.
        if (mDelegate != null)
            mDelegate.DecoTimeline_onSelectActionFrame(this, page, actionFrame.mTime);
    }

    // deco duration
    @Override
    public void DecoPage_willChangeDecoDuration(DecoTimelinePageController page, DecoLayer2 layer, DecoDurationBase decoDuration) {
        if (mDelegate != null)
            mDelegate.DecoTimeline_willChangeDecoDuration(this, page, layer, decoDuration);
    }

    @Override
    public void DecoPage_isChangingDecoStartTime(DecoTimelinePageController page, DecoDurationBase decoDuration) {
        if (mDelegate != null)
            mDelegate.DecoTimeline_isChangingDecoStartTime(this, decoDuration);
    }

    @Override
    public void DecoPage_isChangingDecoEndTime(DecoTimelinePageController page, DecoDurationBase decoDuration) {
        if (mDelegate != null)
            mDelegate.DecoTimeline_isChangingDecoEndTime(this, decoDuration);
    }

    @Override
    public void DecoPage_didChangeDecoDuration(DecoTimelinePageController page, DecoLayer2 layer, DecoDurationBase decoDuration, boolean touchEnd) {
        // touchEnd is forwarded as the Delegate's changed flag.
        if (mDelegate != null)
            mDelegate.DecoTimeline_didChangeDecoDuration(this, page, layer, decoDuration, touchEnd);
    }

    // deco move
    @Override
    public void DecoPage_willMoveDecoDuration(DecoTimelinePageController page, DecoDurationBase decoDuration) {
        if (mDelegate != null)
            mDelegate.DecoTimeline_willMoveDecoDuration(this, decoDuration);
    }

    @Override
    public void DecoPage_isMovingDecoDuration(DecoTimelinePageController page, DecoDurationBase decoDuration) {
        if (mDelegate != null)
            mDelegate.DecoTimeline_isMovingDecoDuration(this, decoDuration);
    }

    @Override
    public void DecoPage_didMoveDecoDuration(DecoTimelinePageController page, DecoDurationBase decoDuration) {
        if (mDelegate != null)
            mDelegate.DecoTimeline_didMoveDecoDuration(this, decoDuration);
    }



    //----------------------------------------------------------------------------------------------
    // Listeners
    //----------------------------------------------------------------------------------------------
    private ViewTreeObserver.OnScrollChangedListener mScrollChangedHandler = () -> {
        // The offset is read from the pager, not from whichever view triggered the scroll event.
        if (mDelegate != null)
            mDelegate.DecoTimeline_onScrollY(this, mDecoPager.getScrollY());
    };
}
