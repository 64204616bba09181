/*
 * Tracks which in-app products the user owns and answers whether paid decorations, sounds and
 * sticker or label packs may be used. After shared() hands out the single instance, setup builds
 * the product ID list, the display resource tables and the package-to-product map, then loads
 * purchased flags from private shared preferences into an in-memory map. iapPurchased writes new
 * purchases to both that map and the preferences, while every availability check reads only the
 * in-memory map. Store price details are kept in a separate map keyed by product ID and fall back
 * to a generic buy label when none are loaded.
 */
package com.jalvomex.vidmakeditor.trump.inapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.VimoApplication;
import com.jalvomex.vidmakeditor.trump.inapp.util.SkuDetails;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.resourceManager.DecoSoundManager2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IAPProduct {

    /**
     * Name of the private shared preferences file, where each key is a product ID and a stored
     * value of "true" marks it purchased. initPurchaseInfo and iapPurchased both open this same
     * file.
     */
    public static final String IAP_Preferences = "com.jalvomex.vidmakeditor.trump.inapp";
    /**
     * Created lazily by the first call to shared().
     */
    private static IAPProduct gInstance = null;
    private String TAG = "IAPProduct";
    /**
     * A copy of mProductIDList built by setup. It decides which preference keys initPurchaseInfo
     * reads back into mPurchaseInfo.
     */
    private List<String> mProductIDTable = null;
    /**
     * Maps a lower-case pack name to a product ID. Filled by createPackageToProductIDTable and
     * read only through getProductIDForPackageName.
     */
    private Map<String, String> mPackToProductID = null;
    /**
     * Store details keyed by SKU. The constructor creates this map empty so that price lookups
     * work before any details arrive.
     */
    private Map<String, SkuDetails> mProductSkuInfo = null;
    private boolean mPriceLoadComplete = false;
    /**
     * Holds each purchased product ID mapped to "true", and an absent key means not purchased. It
     * stays null until setup runs, so every availability check needs setup to have been called
     * first.
     */
    private Map<String, String> mPurchaseInfo = null;

    private Map<String, Integer> mProductIDToDisplayTitleResId;
    private Map<String, Integer> mProductIDToDisplayIconResId;
    private Map<String, Integer> mProductIDToDisplayDescResId;

    public IAPProduct(){
        mProductSkuInfo = new HashMap<>();
    }

    /**
     * The first call creates the instance and later calls return that same object. setup(Context)
     * must be called on it before any purchase or availability query.
     */
    public static IAPProduct shared() {
        if(gInstance == null)
            gInstance = new IAPProduct();
        return gInstance;
    }

    /**
     * The order matters because initPurchaseInfo iterates mProductIDTable to know which preference
     * keys to read, so createProductList must run before it.
     */
    public void setup(Context context){
        //create iap products table
        createProductList();
        createProductDisplayInfoTable();
        createPackageToProductIDTable();
        initPurchaseInfo(context);
    }

    public List<String> getProductIDTable(){ return mProductIDTable; }

    public boolean isPriceLoadComplete() { return mPriceLoadComplete; }

    // products sku info
    public void setProductSkuInfo(Map<String, SkuDetails> productInfo) {
        // Replaces the whole map with the caller's map, so later single-item calls to the other
        // overload put entries into that same map object.
        mProductSkuInfo = productInfo;
    }
    /**
     * Returns null for a null ID or for an ID with no loaded details.
     */
    public SkuDetails getProductSkuInfo(String productID) {
        SkuDetails skuDetails = null;
        if (productID != null && mProductSkuInfo.containsKey(productID))
            skuDetails = mProductSkuInfo.get(productID);
        return skuDetails;
    }
    /**
     * Adds or overwrites one entry under the item's own SKU. Items that are null or have a null
     * SKU are ignored.
     */
    public void setProductSkuInfo(SkuDetails skuDetails){
        if(skuDetails != null && skuDetails.getSku() != null)
            mProductSkuInfo.put(skuDetails.getSku(), skuDetails);
    }
    /**
     * Returns the store's formatted price when details for the ID are loaded, and otherwise the
     * localized inapp_buy string, so a buy label shows until prices arrive.
     */
    public String getProductPrice(String productID){
        SkuDetails skuDetails = null;
        if (productID != null && mProductSkuInfo.containsKey(productID))
            skuDetails = mProductSkuInfo.get(productID);

        return skuDetails != null ? skuDetails.getPrice() : VimoApplication.getAppContext().getResources().getString(R.string.inapp_buy);
    }

    /**
     * Marks every given ID as purchased, both in memory and in preferences. The in-memory flag is
     * set for any ID, but the next setup reads back only IDs listed in mProductIDTable.
     * mPurchaseInfo must already exist, so setup has to have run.
     */
    public void iapPurchased(List<String> PurchaseInfoArray){
        Context context = VimoApplication.getAppContext();
        SharedPreferences prefs;
        prefs = context.getSharedPreferences(IAP_Preferences, Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = prefs.edit();
        for (int i = 0; i < PurchaseInfoArray.size(); i++) {
            String productID = PurchaseInfoArray.get(i);
            Log.i(TAG, "Buy : " + productID);
            edit.putString(productID, "true");
            mPurchaseInfo.put(productID, "true");
        }

        // The puts above reach the file only here, and commit writes synchronously. The in-memory
        // flags are already set whatever commit returns. An empty list commits with no changes.
        edit.commit();
    }

    //asset availability.
    public boolean isAssetAvailable(NSDictionary nsDict){
        String assetType = DecoManagerFacade.getAssetType(nsDict);
        String supportType = DecoManagerFacade.getAssetSupportType(nsDict);

        return isAssetAvailableV2(assetType, supportType);
    }

    public boolean isAssetAvailableV2(String assetType, String supportType) {
        // Any support type other than exactly "Paid" counts as free, so the asset is available.
        // supportType must be non-null or equals throws.
        if(!supportType.equals("Paid"))
            return true;

        return isAssetAvailableFromType(assetType);
    }

    public boolean isAssetAvailableFromType(String assetType){

        // For example, "transition" maps to the graphic transition product, so the asset is
        // available if that product or all features was bought.
        return isProductAvailable(getProductIDForDecoType(assetType));
    }

    public boolean isSoundAvailable(NSDictionary nsDict){
        DecoSoundManager2 dsm = DecoSoundManager2.shared();
        // Sounds that DecoSoundManager2 reports as needing purchase are unlocked only by the BGM
        // bundle, or by all features through the first check in isProductAvailable.
        boolean needPurchase = dsm.needPurchase(nsDict);

        if( !needPurchase)
            return true;
        else {
            return isProductAvailable("com.syletia.all_bgm_packs");
        }
    }

    public boolean isPackageAvailable(String packageName){
        boolean available;

        String productID = getProductIDForPackageName(packageName);

        // A name with no mapping yields false without consulting purchases, so even an owner of
        // all features gets false for an unknown pack.
        if(productID != null){
            available = isProductAvailable(productID);
        }
        else
            available = false;

        return available;
    }

    /**
     * Stickers and labels share the motion sticker bundle. Any other type, including an unlisted
     * one, falls back to all features, which is the strictest unlock. A null type throws
     * NullPointerException from the string switch.
     */
    public String getProductIDForDecoType(String decoType) {
        String productID;

        switch (decoType) {
            case "sticker":
            case "label":
                productID = "com.syletia.all_motion_sticker_packs";
                break;
            case "transition":
                productID = "com.syletia.graphic_transition";
                break;
            case "caption":
                productID = "com.syletia.caption";
                break;
            case "sound_bgm":
                productID = "com.syletia.all_bgm_packs";
                break;
            default:
                productID = "com.jalvomex.vidmakeditor.trump.allfeatures";
                break;
        }
        return productID;
    }

    /**
     * True if either the watermark product or the remove-ads product is owned. Owning all features
     * also counts, because isProductAvailable checks that first.
     */
    public boolean purchasedRemoveAds(){
        boolean purchased;

        boolean purchased_watermark = isProductAvailable("com.jalvomex.vidmakeditor.trump.watermark");
        boolean purchased_remove_ads = isProductAvailable("product_nonconsumable_remove_ads");
        purchased = purchased_watermark || purchased_remove_ads;

        return purchased;
    }

    /**
     * productID must be non-null, because compareTo on a null receiver throws once the
     * all-features check has passed.
     */
    public  boolean isProductAvailable(String productID){
        // Owning all features unlocks every product ID, so this check runs before any per-product
        // branch and short-circuits them all.
        String allFeatureStatus = mPurchaseInfo.get("com.jalvomex.vidmakeditor.trump.allfeatures");
        if(allFeatureStatus != null && allFeatureStatus.compareTo("true") == 0)
            return true;

        // Each explicit branch accepts only its own flag. These IDs are kept out of the final else
        // so that the motion sticker bundle does not unlock them.
        if(productID.compareTo("com.jalvomex.vidmakeditor.trump.allfeatures") == 0){
            String status = mPurchaseInfo.get(productID);
            if(status != null && status.compareTo("true") == 0)
                return true;
        }
        else if(productID.compareTo("product_nonconsumable_remove_ads") == 0 ||
                productID.compareTo("com.jalvomex.vidmakeditor.trump.watermark") == 0 ){
            String status = mPurchaseInfo.get(productID);
            if(status != null && status.compareTo("true") == 0)
                return true;
        }
        else if(productID.compareTo("com.syletia.all_bgm_packs") == 0 ){
            String status = mPurchaseInfo.get(productID);
            if(status != null && status.compareTo("true") == 0)
                return true;
        }
        else if(productID.compareTo("com.syletia.graphic_transition") == 0 ){
            String status = mPurchaseInfo.get(productID);
            if(status != null && status.compareTo("true") == 0)
                return true;
        } else if(productID.equals("com.syletia.caption")){
            String status = mPurchaseInfo.get(productID);
            if(status != null && status.compareTo("true") == 0)
                return true;
        } else {
            // Any other ID, such as a single sticker or label pack, is unlocked by the motion
            // sticker bundle or by its own purchase. For example,
            // "com.jalvomex.vidmakeditor.trump.sticker.pet" is true if either the bundle or the
            // pet pack is owned.
            String allMotionStatus = mPurchaseInfo.get("com.syletia.all_motion_sticker_packs");
            if(allMotionStatus != null && allMotionStatus.compareTo("true") == 0)
                return true;

            String status = mPurchaseInfo.get(productID);
            if(status != null && status.compareTo("true") == 0)
                return true;
        }

        return false;
    }

    /**
     * Only the six IDs registered in createProductDisplayInfoTable have icons. Any other ID makes
     * get return null, which throws NullPointerException when unboxed to int.
     */
    public int getIconResIDForProductID(String productID) {
        return mProductIDToDisplayIconResId.get(productID);
    }

    /**
     * Only all features and remove ads have titles. Other IDs return null and throw on unboxing,
     * as with icons.
     */
    public int getTitleResIDForProductID(String productID) {
        return mProductIDToDisplayTitleResId.get(productID);
    }

    /**
     * Descriptions exist for the same two IDs as titles, so the same precondition applies.
     */
    public int getDescResIDForProductID(String productID) {
        return mProductIDToDisplayDescResId.get(productID);
    }


    private void createProductList() {
        mProductIDTable = new ArrayList<>();
        // Copies the static array into a new, growable list, so getProductIDTable does not hand
        // out the array itself.
        mProductIDTable.addAll(Arrays.asList(mProductIDList));
    }

    private void createProductDisplayInfoTable() {
        mProductIDToDisplayIconResId = new HashMap<>();
        mProductIDToDisplayIconResId.put("com.syletia.all_motion_sticker_packs", R.drawable.store_sticker);
        mProductIDToDisplayIconResId.put("com.syletia.graphic_transition", R.drawable.store_transition);
        mProductIDToDisplayIconResId.put("com.syletia.all_bgm_packs", R.drawable.store_sound_bgm);
        mProductIDToDisplayIconResId.put("com.syletia.caption", R.drawable.store_caption);
        mProductIDToDisplayIconResId.put("com.jalvomex.vidmakeditor.trump.watermark", R.drawable.setting_watermark);
        mProductIDToDisplayIconResId.put("product_nonconsumable_remove_ads", R.drawable.store_ad);

        mProductIDToDisplayTitleResId = new HashMap<>();
        mProductIDToDisplayTitleResId.put("com.jalvomex.vidmakeditor.trump.allfeatures", R.string.store_item_vllo_premium_title_v3);
        mProductIDToDisplayTitleResId.put("product_nonconsumable_remove_ads",R.string.store_item_ad_removal_title_v3);

        mProductIDToDisplayDescResId = new HashMap<>();
        mProductIDToDisplayDescResId.put("com.jalvomex.vidmakeditor.trump.allfeatures", R.string.store_item_vllo_premium_desc_v3);
        mProductIDToDisplayDescResId.put("product_nonconsumable_remove_ads",R.string.store_item_ad_removal_desc_v3);
    }


    // package name to product id
    private void createPackageToProductIDTable(){
        // Keys are lower-case because getProductIDForPackageName lowercases its input, and a key
        // written with capitals would never match. Some pack names map to differently named
        // products, for example "joyful" maps to the cutebaby product.
        mPackToProductID = new HashMap<>();

        mPackToProductID.put("baby","com.jalvomex.vidmakeditor.trump.sticker.baby");
        mPackToProductID.put("christmas","com.jalvomex.vidmakeditor.trump.sticker.christmas");
        mPackToProductID.put("cooking","com.jalvomex.vidmakeditor.trump.sticker.cooking");
        mPackToProductID.put("emotion","com.jalvomex.vidmakeditor.trump.sticker.emotion");
        mPackToProductID.put("feeling","com.jalvomex.vidmakeditor.trump.sticker.feeling");
        mPackToProductID.put("funny","com.jalvomex.vidmakeditor.trump.sticker.funny");
        mPackToProductID.put("garden","com.jalvomex.vidmakeditor.trump.sticker.garden");
        mPackToProductID.put("music","com.jalvomex.vidmakeditor.trump.sticker.music");
        mPackToProductID.put("party","com.jalvomex.vidmakeditor.trump.sticker.party");
        mPackToProductID.put("pet","com.jalvomex.vidmakeditor.trump.sticker.pet");
        mPackToProductID.put("princess","com.jalvomex.vidmakeditor.trump.sticker.princess");
        mPackToProductID.put("sea","com.jalvomex.vidmakeditor.trump.sticker.sea");
        mPackToProductID.put("travel","com.jalvomex.vidmakeditor.trump.sticker.travel");
        // Keys may contain spaces. A pack called "Artist Word" lowercases to "artist word" and
        // resolves to the wordart1 product.
        mPackToProductID.put("artist word","com.jalvomex.vidmakeditor.trump.sticker.wordart1");
        mPackToProductID.put("cool word","com.jalvomex.vidmakeditor.trump.sticker.wordart2");
        mPackToProductID.put("joyful","com.jalvomex.vidmakeditor.trump.sticker.cutebaby");
        mPackToProductID.put("lovely","com.jalvomex.vidmakeditor.trump.sticker.lovelybaby");

        //sticker packs
        mPackToProductID.put("action", IAP_STICKER_ACTION);
        mPackToProductID.put("beauty", IAP_STICKER_BEAUTY);
        mPackToProductID.put("cartoon", IAP_STICKER_CARTOON);
        mPackToProductID.put("comic", IAP_STICKER_COMIC);
        mPackToProductID.put("festival", IAP_STICKER_FESTIVAL);
        mPackToProductID.put("letter", IAP_STICKER_LETTER);
        mPackToProductID.put("chef", IAP_STICKER_CHEF);
        mPackToProductID.put("effect", IAP_STICKER_EFFECT);
        mPackToProductID.put("halloween", IAP_STICKER_HALLOWEEN);
        mPackToProductID.put("sensation", IAP_STICKER_SENSATION);
        mPackToProductID.put("vacation", IAP_STICKER_VACATION);
        mPackToProductID.put("adorable", IAP_STICKER_ADORABLE);
        mPackToProductID.put("food", IAP_STICKER_FOOD);
        mPackToProductID.put("mosaic", IAP_STICKER_MOSAIC);
        mPackToProductID.put("christmas1", IAP_STICKER_CHRISTMAS1);
        mPackToProductID.put("christmas2", IAP_STICKER_CHRISTMAS2);
        mPackToProductID.put("effect2", IAP_STICKER_EFFECT2);

        //label packs
        mPackToProductID.put("freelabel", IAP_LABEL_FREE);
        mPackToProductID.put("cute", IAP_LABEL_CUTE);
        mPackToProductID.put("message", IAP_LABEL_MESSAGE);
        mPackToProductID.put("ornament", IAP_LABEL_ORNAMENT);
    }

    private void initPurchaseInfo(Context context) {
        SharedPreferences prefs;
        prefs = context.getSharedPreferences(IAP_Preferences, Context.MODE_PRIVATE);
        // A new map is built on each call, so a repeated setup keeps only the flags stored in
        // preferences for listed IDs.
        mPurchaseInfo = new HashMap<>();
        for(int i=0; i<mProductIDTable.size(); i++){
            String productID = mProductIDTable.get(i);

            // A missing key defaults to the empty string, so only a stored "true" marks a product
            // owned. Any other stored value counts as not purchased.
            String status = prefs.getString(productID, "");
            if (status.compareTo("true") == 0) {
                mPurchaseInfo.put(productID, "true");
            }
        }
    }

    private String getProductIDForPackageName(String pack){
        String productID;
        // Lowercasing makes the match case-insensitive. A null pack throws, and an unknown name
        // returns null to the caller.
        if(mPackToProductID.containsKey(pack.toLowerCase())) {
            productID = mPackToProductID.get(pack.toLowerCase());
            return productID;
        }
        else {
            return null;
        }
    }

    // IAP Products
    public static final String IAP_ALL_FEATURES             = "com.jalvomex.vidmakeditor.trump.allfeatures";
    public static final String IAP_ALL_MOTION_PACKS         = "com.syletia.all_motion_sticker_packs";
    public static final String IAP_GRAPHIC_TRANSITION       = "com.syletia.graphic_transition";
    public static final String IAP_PREMIUM_BGM              = "com.syletia.all_bgm_packs";
    public static final String IAP_ALL_CAPTIONS             = "com.syletia.caption";

    public static final String IAP_WATERMARK = "com.jalvomex.vidmakeditor.trump.watermark";
    public static final String IAP_REMOVE_ADS = "product_nonconsumable_remove_ads";

    /**
     * The subscription IDs are in the product list, so their stored flags load. isProductAvailable
     * treats them like single packs, through its final else branch.
     */
    public static final String IAP_SubScription_WEEK = "com.jalvomex.vidmakeditor.trump.subscriptions.week";
    public static final String IAP_SubScription_Month = "com.jalvomex.vidmakeditor.trump.subscriptions.month";
    public static final String IAP_SubScription_WEEK_TEST = "com.darinsoft.subscriptions.weektest";

    public static final String IAP_STICKER_COUNT = "com.jalvomex.vidmakeditor.trump.sticker.count";
    public static final String IAP_STICKER_BABY = "com.jalvomex.vidmakeditor.trump.sticker.baby";
    public static final String IAP_STICKER_CHRISTMAS = "com.jalvomex.vidmakeditor.trump.sticker.christmas";
    public static final String IAP_STICKER_COOKING = "com.jalvomex.vidmakeditor.trump.sticker.cooking";
    public static final String IAP_STICKER_EMOTION = "com.jalvomex.vidmakeditor.trump.sticker.emotion";
    public static final String IAP_STICKER_FEELING = "com.jalvomex.vidmakeditor.trump.sticker.feeling";
    public static final String IAP_STICKER_FUNNY = "com.jalvomex.vidmakeditor.trump.sticker.funny";
    public static final String IAP_STICKER_GARDEN = "com.jalvomex.vidmakeditor.trump.sticker.garden";
    public static final String IAP_STICKER_MUSIC = "com.jalvomex.vidmakeditor.trump.sticker.music";
    public static final String IAP_STICKER_PARTY = "com.jalvomex.vidmakeditor.trump.sticker.party";
    public static final String IAP_STICKER_PET = "com.jalvomex.vidmakeditor.trump.sticker.pet";
    public static final String IAP_STICKER_PRINCESS = "com.jalvomex.vidmakeditor.trump.sticker.princess";
    public static final String IAP_STICKER_SEA = "com.jalvomex.vidmakeditor.trump.sticker.sea";
    public static final String IAP_STICKER_TRAVEL = "com.jalvomex.vidmakeditor.trump.sticker.travel";
    public static final String IAP_STICKER_WORD_ART1 = "com.jalvomex.vidmakeditor.trump.sticker.wordart1";
    public static final String IAP_STICKER_WORD_ART2 = "com.jalvomex.vidmakeditor.trump.sticker.wordart2";
    public static final String IAP_STICKER_CUTEYBABY = "com.jalvomex.vidmakeditor.trump.sticker.cutebaby";
    public static final String IAP_STICKER_LOVELYBABY = "com.jalvomex.vidmakeditor.trump.sticker.lovelybaby";

    public static final String IAP_STICKER_ACTION = "com.jalvomex.vidmakeditor.trump.sticker.action";
    public static final String IAP_STICKER_BEAUTY = "com.jalvomex.vidmakeditor.trump.sticker.beauty";
    public static final String IAP_STICKER_CARTOON = "com.jalvomex.vidmakeditor.trump.sticker.cartoon";
    public static final String IAP_STICKER_COMIC = "com.jalvomex.vidmakeditor.trump.sticker.comic";
    public static final String IAP_STICKER_FESTIVAL = "com.jalvomex.vidmakeditor.trump.sticker.festival";
    public static final String IAP_STICKER_LETTER = "com.jalvomex.vidmakeditor.trump.sticker.letter";
    public static final String IAP_STICKER_CHEF = "com.jalvomex.vidmakeditor.trump.sticker.chef";
    public static final String IAP_STICKER_EFFECT = "com.jalvomex.vidmakeditor.trump.sticker.effect";
    public static final String IAP_STICKER_HALLOWEEN = "com.jalvomex.vidmakeditor.trump.sticker.halloween";
    public static final String IAP_STICKER_SENSATION = "com.jalvomex.vidmakeditor.trump.sticker.sensation";
    public static final String IAP_STICKER_VACATION = "com.jalvomex.vidmakeditor.trump.sticker.vacation";
    public static final String IAP_STICKER_ADORABLE = "com.jalvomex.vidmakeditor.trump.sticker.adorable";
    public static final String IAP_STICKER_FOOD = "com.jalvomex.vidmakeditor.trump.sticker.food";
    public static final String IAP_STICKER_MOSAIC = "com.jalvomex.vidmakeditor.trump.sticker.mosaic";
    public static final String IAP_STICKER_CHRISTMAS1 = "com.jalvomex.vidmakeditor.trump.sticker.christmas1";
    public static final String IAP_STICKER_CHRISTMAS2 = "com.jalvomex.vidmakeditor.trump.sticker.christmas2";
    public static final String IAP_STICKER_EFFECT2 = "com.jalvomex.vidmakeditor.trump.sticker.effect2";

    public static final String IAP_LABEL_FREE = "freelabel";
    public static final String IAP_LABEL_CUTE = "com.jalvomex.vidmakeditor.trump.label.cute";
    public static final String IAP_LABEL_MESSAGE = "com.jalvomex.vidmakeditor.trump.label.message";
    public static final String IAP_LABEL_ORNAMENT = "com.jalvomex.vidmakeditor.trump.label.ornament";

    /**
     * These are non-final and start with the same strings as the food and adorable sticker product
     * IDs, so checking either one goes through the usual sticker rule in isProductAvailable.
     */
    public static String REWARD_PACK_REVIEW = IAP_STICKER_FOOD;
    public static String REWARD_PACK_INSTAGRAM = IAP_STICKER_ADORABLE;

    /**
     * The master product list, copied by setup into mProductIDTable. Only the IDs listed here are
     * restored from preferences at startup and offered through getProductIDTable.
     */
    public static final String[] mProductIDList = new String[] {
            IAP_ALL_FEATURES,
            IAP_ALL_MOTION_PACKS,
            IAP_GRAPHIC_TRANSITION,
            IAP_PREMIUM_BGM,
            IAP_ALL_CAPTIONS,
            IAP_WATERMARK,
            IAP_REMOVE_ADS,
            IAP_SubScription_Month,
            IAP_SubScription_WEEK,
            IAP_SubScription_WEEK_TEST,

            //decorations
            IAP_STICKER_COUNT,
            IAP_STICKER_BABY,
            IAP_STICKER_CHRISTMAS,
            IAP_STICKER_COOKING,
            IAP_STICKER_EMOTION,
            IAP_STICKER_FEELING,
            IAP_STICKER_FUNNY,
            IAP_STICKER_GARDEN,
            IAP_STICKER_MUSIC,
            IAP_STICKER_PARTY,
            IAP_STICKER_PET,
            IAP_STICKER_PRINCESS,
            IAP_STICKER_SEA,
            IAP_STICKER_TRAVEL,
            IAP_STICKER_WORD_ART1,
            IAP_STICKER_WORD_ART2,
            IAP_STICKER_CUTEYBABY,
            IAP_STICKER_LOVELYBABY,
            IAP_STICKER_ACTION,
            IAP_STICKER_BEAUTY,
            IAP_STICKER_CARTOON,
            IAP_STICKER_COMIC,
            IAP_STICKER_FESTIVAL,
            IAP_STICKER_LETTER,
            IAP_STICKER_CHEF,
            IAP_STICKER_EFFECT,
            IAP_STICKER_HALLOWEEN,
            IAP_STICKER_SENSATION,
            IAP_STICKER_VACATION,
            IAP_STICKER_ADORABLE,
            IAP_STICKER_FOOD,
            IAP_STICKER_MOSAIC,
            IAP_STICKER_CHRISTMAS1,
            IAP_STICKER_CHRISTMAS2,

            IAP_LABEL_FREE,
            IAP_LABEL_CUTE,
            IAP_LABEL_MESSAGE,
            IAP_LABEL_ORNAMENT
    };
}
