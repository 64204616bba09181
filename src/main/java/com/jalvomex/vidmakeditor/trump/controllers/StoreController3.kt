/*
 * Shows a store screen with a horizontal list of feature cards, built from two parallel tables of
 * names and title strings, plus buttons to buy all features, to buy ad removal or to restore
 * purchases. Purchases and restores go to IAPTransactionActivity through startActivityForResult
 * with REQUEST_IN_APP. updateIAPStatus refreshes button labels, clickability and tint when that
 * activity returns, and also on each IAP_PRICE_UPDATE notification while the view is attached. The
 * list is built only after the first global layout, because card widths come from the
 * RecyclerView's measured size. Leaving through the back button or a test-automation exit command
 * calls the delegate's onComplete.
 */
package com.jalvomex.vidmakeditor.trump.controllers

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.OnClick

import com.jalvomex.swfinterface.SWFView
import com.jalvomex.vidmakeditor.trump.Answers.AnswersHelper
import com.jalvomex.vidmakeditor.trump.R
import com.jalvomex.vidmakeditor.trump.controllers.base.ControllerBase
import com.jalvomex.vidmakeditor.trump.controllers.base.TAControllerBase
import com.jalvomex.vidmakeditor.trump.inapp.IAPHelper
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct
import com.jalvomex.vidmakeditor.trump.inapp.IAPTransactionActivity
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TACommand
import com.jalvomex.vidmakeditor.trump.utils.test_automation.TAScriptEngine
import com.jalvomex.vidmakeditor.trump.utils.test_automation.VLTAUnit
import com.syletia.vimoutil.observe.ObservingService
import com.syletia.vimoutil.util.DpConverter

import kotlin.math.roundToInt

/**
 * Acts as its own global layout listener so that UI setup can wait until the views have real
 * sizes.
 */
class StoreController3 : TAControllerBase, ViewTreeObserver.OnGlobalLayoutListener {

    // [Public Interface] ==================================================================================================================================
    interface Delegate {
        /**
         * Called when the user leaves the store; the back button calls it before popping the
         * controller from the main router.
         */
        fun onComplete(controller: StoreController3)
    }

    // [Constants] =========================================================================================================================================
    companion object {
        /**
         * Purchases and restores both use this request code, and onActivityResult refreshes
         * purchase state only for it.
         */
        const val REQUEST_IN_APP = 1

        /**
         * Cards are sized so about one and a half fit across the list width, which leaves the next
         * card half visible.
         */
        const val STORE_ITEMS_PER_SCREEN      = 1.5f
        /**
         * Space kept for a card's title; adjustItemCellSize subtracts it from the list height
         * before limiting the card width.
         */
        private val STORE_ITEM_TITLE_HEIGHT     = DpConverter.dpToPx(40)
        private val ITEM_SPACING                = DpConverter.dpToPx(1)

        /**
         * Order matters: the name at index i pairs with gItemTitleResIDs[i], and "store_item_"
         * plus the name must be a drawable resource name. Both arrays hold twelve entries.
         */
        private val gItemNames = arrayOf("mosaic", "caption", "bgm", "effect", "transition", "adjust", "sticker", "label", "background", "recentstyle", "textstyle", "ad")
        /**
         * prepareStoreItems indexes this array by each name's position, so it must be at least as
         * long as gItemNames.
         */
        private val gItemTitleResIDs = intArrayOf(
                R.string.store_item_mosaic,
                R.string.store_item_caption,
                R.string.store_item_bgm,
                R.string.store_item_sound_effect,
                R.string.store_item_transition,
                R.string.store_item_filter_adjustments,
                R.string.store_item_motion_sticker,
                R.string.store_item_motion_label,
                R.string.store_item_background,
                R.string.store_item_text_format,
                R.string.store_item_text_style,
                R.string.store_item_ad
                )
    }


    // [IBOutlets] =========================================================================================================================================
    @BindView(R.id.fl_main_container)       lateinit var rootView: FrameLayout
    @BindView(R.id.rv_store_items)          lateinit var rvStoreItems: RecyclerView
    @BindView(R.id.view_indicator)          lateinit var indicator: SWFView
    @BindView(R.id.view_group_waiting)      lateinit var viewWaiting: ViewGroup
    /**
     * updateIAPStatus sets the clickability, label and tint of this button and of btnRemoveAds.
     */
    @BindView(R.id.btn_purchase_all)        lateinit var btnPurchaseAll: FrameLayout
    @BindView(R.id.iv_purchase_all_background) lateinit var ivPurchaseAllBackground: ImageView
    @BindView(R.id.tv_purchase_all_price)   lateinit var tvPurchaseAllPrice: TextView
    @BindView(R.id.btn_remove_ads)          lateinit var btnRemoveAds: Button


    // [IBActions] =========================================================================================================================================
    @OnClick(R.id.btn_back) fun onBtnBack() {
        // The delegate hears of completion before the controller is removed from the main router.
        delegate?.onComplete(this)
        ControllerBase.popCurrentControllerFromMainRouter()
    }

    @OnClick(R.id.btn_restore) fun onBtnRestore() {
        val intent: Intent = Intent(applicationContext, IAPTransactionActivity::class.java)
        // The restore flag is set and no product name is passed, unlike in purchaseItem.
        intent.putExtra("IAPTransactionActivity.isRestore", true)
        startActivityForResult(intent, REQUEST_IN_APP)
    }



    @OnClick(R.id.btn_purchase_all) fun onBtnPurchaseAll() {
        purchaseItem("com.jalvomex.vidmakeditor.trump.allfeatures")
    }


    @OnClick(R.id.btn_remove_ads) fun onBtnRemoveAds() {
        purchaseItem("product_nonconsumable_remove_ads")
    }

    private fun purchaseItem(productID: String) {
        // An empty product ID launches nothing.
        if( productID.isEmpty() )
            return

        val intent: Intent = Intent(applicationContext, IAPTransactionActivity::class.java)
        intent.putExtra("IAPTransactionActivity.isRestore", false)
        intent.putExtra("IAPTransactionActivity.productName", productID)
        startActivityForResult(intent, REQUEST_IN_APP)
    }




    // [Other Android Events]===============================================================================================================================
    internal fun updateIAPStatus() {
        // 모두 넣기
        val isPurchasedAllFeature = IAPProduct.shared().isProductAvailable("com.jalvomex.vidmakeditor.trump.allfeatures")
        // Once the product is bought, the label shows the purchase-complete string instead of a
        // price.
        val allItemPrice = if( isPurchasedAllFeature ) resources!!.getString(R.string.store_purchase_complete) else IAPProduct.shared().getProductPrice("com.jalvomex.vidmakeditor.trump.allfeatures")
        // A bought product leaves the button visible but not clickable.
        btnPurchaseAll.isClickable = !isPurchasedAllFeature
        tvPurchaseAllPrice.text = allItemPrice
        // These changes are applied but never undone here, so the not-bought branch leaves the
        // background and tint as they were laid out.
        if( isPurchasedAllFeature ) {
            ivPurchaseAllBackground.visibility = View.INVISIBLE
            btnPurchaseAll.backgroundTintList = ColorStateList.valueOf(0xFF26C0BB.toInt())
        }

        // 광고 제거
        val isPurchasedRemoveAds = IAPProduct.shared().purchasedRemoveAds()
        // Ad-removal status comes from purchasedRemoveAds, not from isProductAvailable as for the
        // all-features product above.
        val removeAdsPrice = if( isPurchasedRemoveAds ) resources!!.getString(R.string.store_purchase_complete) else IAPProduct.shared().getProductPrice("product_nonconsumable_remove_ads")
        btnRemoveAds.isClickable = !isPurchasedRemoveAds
        btnRemoveAds.text = removeAdsPrice
        if( isPurchasedRemoveAds ) {
            btnRemoveAds.backgroundTintList = ColorStateList.valueOf(0xFF26C0BB.toInt())
        }
    }


    override fun onViewBound(v: View) {
        super.onViewBound(v)

        // Prices are requested up front. Until a later IAP_PRICE_UPDATE triggers a refresh, the
        // labels show whatever getProductPrice returns.
        IAPHelper.sharedManager().requestIAPPrice();
        AnswersHelper.currentContentView(AnswersHelper.STORE)

        // configureUI needs the RecyclerView's measured width and height to size the cells, so it
        // waits for a layout pass.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)


    }

    override fun onGlobalLayout() {
        // The listener is removed first so that setup runs once and not on every later layout.
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        configureUI()

        // Jumps to the last card, then 300 ms later smooth-scrolls back to the first, so the list
        // sweeps across every card when it appears.
        rvStoreItems.scrollToPosition(storeItems.size-1)
        Handler().postDelayed({
            rvStoreItems.smoothScrollToPosition(0)
        }, 300)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        updateIAPStatus()

        // The observer is keyed by the context and notification strings. onDetach removes it with
        // the same pair, so each attach adds one and each detach removes it.
        ObservingService.addObserver("IAP_Noti_context", "IAP_PRICE_UPDATE") {
            _, _ ->
            if( isViewDestroyed )
                return@addObserver


            activity!!.runOnUiThread {
                if( isViewDestroyed )
                    return@runOnUiThread
                updateIAPStatus()
            }
        }

    }

    override fun onDetach(view: View) {
        super.onDetach(view)

        ObservingService.removeObserver("IAP_Noti_context", "IAP_PRICE_UPDATE");
    }

    override fun onDestroyView(view: View) {
        // This covers a view destroyed before its first layout, while the listener is still
        // registered.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)

        super.onDestroyView(view)
    }

    override fun onDestroy() {
        // Drops the delegate so it is not held after the controller is destroyed.
        delegate = null
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A result can arrive after the view or controller is gone; bound views are then left
        // alone.
        if (isViewDestroyed || isBeingDestroyed || isDestroyed) {
            return
        }

        // Purchase and restore share REQUEST_IN_APP, so both refresh the same way whatever the
        // result code is.
        if (requestCode == REQUEST_IN_APP) {
            updateIAPStatus()
        }
    }

    override fun handleBack(): Boolean {
        // If the base class handles back, the delegate is not told. Otherwise onComplete runs and
        // false reports the press as not handled.
        if (super.handleBack()) {
            return true
        }

        delegate?.onComplete(this)
        return false
    }

    // [Public Functions] ==================================================================================================================================
    constructor(focusItem: String, _delegate: Delegate?) : super() {
        // The delegate kept here receives onComplete on leaving.
        delegate = _delegate
    }

    /**
     * This constructor leaves the delegate null, so a controller created this way never calls
     * onComplete.
     */
    constructor(args: Bundle) : super(args) {
    }


    // [Private Functions] =================================================================================================================================
    private fun configureUI() {
        // Items must exist before initRecyclerView, because the adapter reads storeItems.
        prepareStoreItems()

        // Swallow touches on the waiting overlay.
        viewWaiting.setOnTouchListener { v, event -> true }

        // Runs again after onAttach's call, so the labels match the purchase state at first
        // layout.
        updateIAPStatus()

        initRecyclerView()
    }


    // [Private Member Variables] ==========================================================================================================================
    private var delegate: Delegate? = null

    /**
     * Filled by prepareStoreItems during the first global layout; reading it before then throws.
     */
    private lateinit var storeItems: ArrayList<StoreItemInfo>


    // [Store Helper] ======================================================================================================================================
    inner class StoreItemInfo(val imgID: Int, val titleID: Int ) {
    }
    private fun prepareStoreItems() {
        // Replaced on each call, sized to the number of names.
        storeItems = ArrayList<StoreItemInfo>(gItemNames.count())

        val packageName = activity!!.getPackageName()

        gItemNames.forEachIndexed { idx, name ->
            val identifier: Int = resources!!.getIdentifier("store_item_$name", "drawable", packageName)
            val itemInfo = StoreItemInfo(identifier, gItemTitleResIDs[idx])
            storeItems.add(itemInfo)

        }
    }


    // [Store RecyclerView] ================================================================================================================================
    private fun initRecyclerView() {
        rvStoreItems.setHasFixedSize(true);
        rvStoreItems.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
        rvStoreItems.adapter = object : RecyclerView.Adapter<ViewHolderForStore>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderForStore {
                val v = LayoutInflater.from(parent.context)
                        .inflate(R.layout.recyclerview_store_v3, parent, false);

                // Every new cell gets its width here, before its view holder is made.
                adjustItemCellSize(v)

                return ViewHolderForStore(v);
            }

            override fun getItemCount(): Int {
                return storeItems.size
            }

            override fun onBindViewHolder(holder: ViewHolderForStore, position: Int) {
                val item = storeItems[position]
                holder.configure(item)
            }
        }
    }

    private fun adjustItemCellSize(view: View) {
        // The width at which STORE_ITEMS_PER_SCREEN cards fill the list.
        val modelWidth = (rvStoreItems.width / STORE_ITEMS_PER_SCREEN).roundToInt()
        // The cell may not be wider than the space left above the title.
        val heightLimit = rvStoreItems.height - STORE_ITEM_TITLE_HEIGHT

        // Example: a 900 px wide, 500 px tall list with 120 px of title space gives modelWidth 600
        // and heightLimit 380, so cells are 380 px wide.
        val width = Math.min( modelWidth, heightLimit)
        // Only the width is computed; the height fills the list.
        val height = ViewGroup.LayoutParams.MATCH_PARENT
        var lparam = view.layoutParams
        // Inflating with the parent and attachToRoot false normally gives the view parent-made
        // params, so plain new params are made only when it has none.
        if( lparam == null ) {
            lparam = ViewGroup.LayoutParams(width, height)
        }
        else {
            lparam.width = width
            lparam.height = height
        }
        view.layoutParams = lparam
    }

    /**
     * Declared inner so that configure can reach the controller's resources.
     */
    inner class ViewHolderForStore : RecyclerView.ViewHolder {
        /**
         * Nullable vars so the binding class can set them and later clear them in unbind.
         */
        @BindView(R.id.iv_feature_img)      var image: ImageView? = null
        @BindView(R.id.tv_feature_title)    var title: TextView?  = null

        constructor(v : View) : super(v) {
            // Fills image and title through the generated binding, which throws if either ID is
            // missing from the cell layout.
            butterknife.ButterKnife.bind(this, v)
        }

        fun configure(itemInfo: StoreItemInfo) {
            image!!.setImageResource(itemInfo.imgID)
            // Clips the image to its outline, which follows the view's background shape.
            image!!.clipToOutline = true

            title!!.text = resources!!.getString(itemInfo.titleID)
        }
    }


    // [Controller Layout] =================================================================================================================================
    override fun layoutResID(): Int {
        return R.layout.controller_store3
    }


    // [Test Automation] ===================================================================================================================================
    override fun taEnabled(): Boolean {
        // Test automation is turned on for this screen under the name StoreTA.
        return true;
    }

    override fun taTestName(): String {
        return "StoreTA";
    }

    override fun taHandleCommands(cmd: TACommand, taUnit: VLTAUnit): Boolean {
        if (super.taHandleCommands(cmd, taUnit)) {
            return true;
        }

        // Each of cancel, done and exit advances the script engine, leaves the store the same way
        // as the back button, then finishes the unit's flow.
        when (cmd.name()) {
            "cancel", "done", "exit" -> {
                TAScriptEngine.next()
                onBtnBack()
                taUnit.flow_finish()
                return true;
            }
        }

        // Any other command is reported as not handled.
        return false;
    }


}
