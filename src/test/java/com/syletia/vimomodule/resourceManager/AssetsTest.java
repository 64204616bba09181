/*
 * Checks, under Robolectric, that the managers built from the bundled test assets expose the
 * expected catalogues, keep paid items locked until a purchase, and keep text recents across a
 * restart. setUp hands the Robolectric application to VimoModuleInfo and then runs every manager's
 * setup, so each test starts with loaded singletons. Those singletons and their saved preferences
 * outlive a single test. That is why the purchase test clears its preferences at the end, and why
 * the recents test drops the recents instance by reflection before and after it runs. The expected
 * names and counts only hold for the asset files shipped with the tests.
 */
package com.syletia.vimomodule.resourceManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import com.dd.plist.NSDictionary;
import com.jalvomex.vidmakeditor.trump.inapp.IAPProduct;
import com.jalvomex.vidmakeditor.trump.manager.FontManager.FontManager;
import com.jalvomex.vidmakeditor.trump.manager.TextRecentsManager;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.deco.Overlay.text.TextDecoData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** The managers set up from the shipped assets, as the splash screen does it. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Assigned before any manager's setup runs, so the context is already in place when the
        // catalogues are read.
        VimoModuleInfo.context = context;
        // SplashController.loadAppResourcesInBackground, in its order
        IAPProduct.shared().setup(context);
        DecoManagerFacade.setup();
        FontManager.shared().setup(context);
        TransitionManager.INSTANCE.setup(context);
        ImageAssetManager.shared().setup();
        DecoSoundManager2.shared().setup(context);
        ColorManager2.INSTANCE.setup(context);
    }

    /**
     * Maps each dictionary to its asset name in list order. The assertEquals calls below therefore
     * check the order of the items as well as their names.
     */
    private static List<String> names(List<NSDictionary> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = DecoManagerFacade.getAssetName(items.get(i));
        return Arrays.asList(names);
    }

    @Test
    public void everyCatalogueListsItsItems() {
        // sticker_circle is listed under both "New" and "Basic", so one sticker can belong to
        // several tags.
        assertArrayEquals(new String[] {"New", "Basic"}, DecoManagerFacade.Sticker_getTagList());
        assertEquals(Arrays.asList("sticker_circle", "sticker_star"), names(DecoManagerFacade.Sticker_getStickerForTag("New")));
        assertEquals(Arrays.asList("sticker_circle"), names(DecoManagerFacade.Sticker_getStickerForTag("Basic")));
        assertEquals(Arrays.asList("label_box"), names(DecoManagerFacade.Label_getList()));
        assertEquals(Arrays.asList("basic", "premium"), DecoManagerFacade.Caption_getPackNameList());
        // Index 1 is the second asset in the "basic" caption pack, and that asset must support a
        // name.
        assertTrue(DecoManagerFacade.getCaptionSupportsName(DecoManagerFacade.Caption_getAssetInfo("basic", 1)));
        assertEquals(2, DecoManagerFacade.Template_getList().count());
        assertEquals(1, DecoTemplateManager.shared().getTemplateIndex("template_corner"));
        // assetInfoForName searches across catalogues: a transition name resolves with the type
        // "transition", while an unknown name gives null instead of throwing.
        assertEquals("transition", DecoManagerFacade.getAssetType(DecoManagerFacade.assetInfoForName("transition_swf_wipe")));
        assertNull(DecoManagerFacade.assetInfoForName("no_such_asset"));
        assertNotNull(DecoManagerFacade.getIndicatorMovie());
        assertNotNull(DecoManagerFacade.getLogoMovie());

        // every graphic transition has its SWF, every JSON transition its spec
        for (TransitionPack pack : TransitionManager.INSTANCE.getPackageList()) {
            for (TransitionInfo info : pack.getTransitionList()) {
                // The resource type is compared as an exact string, so only "SWF" and "JSON"
                // transitions are checked here. A SWF transition must be found by
                // DecoTransitionManager, and a JSON one must have a spec in TransitionManager.
                if (info.getResourceType().equals("SWF"))
                    assertNotNull(DecoTransitionManager.shared().assetInfoForName(info.getName()));
                if (info.getResourceType().equals("JSON"))
                    assertNotNull(TransitionManager.INSTANCE.getJSONSpecByName(info.getName()));
            }
        }

        // The first "sound_bgm" pack, whose second asset (index 1) is the one with the "BY"
        // licence in the test assets.
        NSDictionary bgmPack = DecoSoundManager2.shared().getAvailablePackInfoListForCategory("sound_bgm").get(0);
        NSDictionary byTune = (NSDictionary) AssetPackAccess.getAssetList(bgmPack).objectAtIndex(1);
        assertEquals("BY", AssetCommonAccess.getLicenseType(byTune));
        assertTrue(new File(DecoSoundManager2.shared().getSoundPath(byTune)).isFile());
        // The duration comes back in milliseconds, so 1000 here means the bundled tune is one
        // second long.
        assertEquals(1000, DecoSoundManager2.shared().getSoundDurationMillis(byTune));
        List<NSDictionary> fxPacks = DecoSoundManager2.shared().getAvailablePackInfoListForCategory("sound_fx");
        assertEquals(1, fxPacks.size());
        // The single fx pack holds three sounds. Each is used below for a different state:
        // deprecated (fx_old), still to be downloaded (fx_rain) and already present (fx_click).
        assertEquals(3, AssetPackAccess.getAssetList(fxPacks.get(0)).count());
        assertTrue(DecoManagerFacade.assetIsDeprecated(DecoSoundManager2.shared().getSoundInfoFromName("fx_old")));
        assertTrue(DecoSoundManager2.shared().needDownload(DecoSoundManager2.shared().getSoundInfoFromName("fx_rain")));
        assertFalse(DecoSoundManager2.shared().needDownload(DecoSoundManager2.shared().getSoundInfoFromName("fx_click")));

        assertEquals(2, AssetFilterManager.shared().getFilterCount());
        assertTrue(AssetFilterManager.shared().checkFilterName("filter_warm"));
        // An empty filter name is rejected rather than matched against any filter.
        assertFalse(AssetFilterManager.shared().checkFilterName(""));
        assertEquals(2, AssetTextManager.shared().getPackageList().count());
        assertEquals(Arrays.asList("DejaVuSans", "DejaVuSerif"), FontManager.shared().getFontNameList());
        // A reference comparison, so it passes only when a font from the assets was loaded in
        // place of the platform's default object.
        assertTrue(FontManager.shared().getAppDefaultTypeface() != Typeface.DEFAULT);
        assertNotNull(ColorManager2.INSTANCE.getPatternItemWithName("pattern_dots"));

        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the image header, which fills outWidth and outHeight without decoding any
        // pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(ImageAssetManager.shared().getNoMediaImagePath(), size);
        // The declared size is cast to int, so a fractional width or height would be truncated
        // before the comparison.
        assertEquals((int) ImageAssetManager.ASSET_NO_MEDIA_IMAGE_SIZE.width, size.outWidth);
        assertEquals((int) ImageAssetManager.ASSET_NO_MEDIA_IMAGE_SIZE.height, size.outHeight);
    }

    @Test
    public void paidItemsStayLockedUntilTheirProductIsBought() {
        IAPProduct iap = IAPProduct.shared();
        NSDictionary freeSticker = DecoManagerFacade.assetInfoForName("sticker_circle");
        NSDictionary paidSticker = DecoManagerFacade.assetInfoForName("sticker_star");
        NSDictionary paidCaption = DecoManagerFacade.Caption_getAssetInfo("premium", 0);
        // Before any purchase, only free items pass. This relies on the purchase preferences being
        // empty, which the end of this test restores.
        assertTrue(iap.isAssetAvailable(freeSticker));
        assertFalse(iap.isAssetAvailable(paidSticker));
        assertFalse(iap.isAssetAvailable(paidCaption));
        assertFalse(iap.isAssetAvailable(DecoManagerFacade.assetInfoForName("transition_swf_wipe")));
        assertFalse(TransitionManager.INSTANCE.getPackageInfoByName("graphic").isAvailable());
        assertTrue(TransitionManager.INSTANCE.getPackageInfoByName("basic").isAvailable());
        assertFalse(iap.isSoundAvailable(DecoSoundManager2.shared().getSoundInfoFromName("bgm_premium")));
        assertTrue(iap.isSoundAvailable(DecoSoundManager2.shared().getSoundInfoFromName("bgm_calm")));
        assertFalse(ColorManager2.INSTANCE.getPatternItemWithName("pattern_stripes").isAvailable());
        assertTrue(ColorManager2.INSTANCE.getPatternItemWithName("pattern_dots").isAvailable());
        // The first asset of the second text package is a paid one.
        assertFalse(iap.isAssetAvailable((NSDictionary) AssetPackAccess.getAssetList(
                (NSDictionary) AssetTextManager.shared().getPackageList().objectAtIndex(1)).objectAtIndex(0)));

        // the sticker packs' product unlocks stickers, not captions
        iap.iapPurchased(Arrays.asList(IAPProduct.IAP_ALL_MOTION_PACKS));
        // IAP_ALL_MOTION_PACKS unlocks the paid sticker but leaves the premium caption locked.
        assertTrue(iap.isAssetAvailable(paidSticker));
        assertFalse(iap.isAssetAvailable(paidCaption));
        // Running setup again reloads purchases from the preferences, so this shows that
        // iapPurchased saved the purchase.
        iap.setup(context);   // read back from the saved purchases
        assertTrue(iap.isAssetAvailable(paidSticker));

        // the shared IAPProduct outlives this test: leave it unpaid
        context.getSharedPreferences(IAPProduct.IAP_Preferences, Context.MODE_PRIVATE).edit().clear().commit();
        // Reloads the now-empty preferences, so the shared IAPProduct is back to the unpaid state.
        iap.setup(context);
    }

    /** Drops the shared recents, as a new start of the app does. */
    private static void restartTextRecents() throws Exception {
        // The field name must match TextRecentsManager exactly: if it is renamed, getDeclaredField
        // throws NoSuchFieldException. Once the field is null, the next shared() call builds a new
        // instance from the saved recents.
        Field instance = TextRecentsManager.class.getDeclaredField("gInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void textRecentsKeepTheNewestFirstAcrossAStart() throws Exception {
        // Uses the first asset of the first text package as the template for every added item.
        NSDictionary template = (NSDictionary) AssetPackAccess.getAssetList(
                (NSDictionary) AssetTextManager.shared().getPackageList().objectAtIndex(0)).objectAtIndex(0);
        restartTextRecents();
        // Adds 21 items, "text 0" to "text 20", which is one more than the list keeps.
        for (int i = 0; i < 21; i++) {
            TextDecoData text = new TextDecoData(template);
            text.mAttrText.setText("text " + i);
            TextRecentsManager.shared().addTextItem(text);
        }
        restartTextRecents();
        TextRecentsManager recents = TextRecentsManager.shared();
        // After a restart 20 items remain, newest first: "text 20" is at index 0, "text 1" at
        // index 19, and the oldest, "text 0", has been dropped.
        assertEquals(20, recents.count());
        assertEquals("text 20", recents.getTextItem(0).mAttrText.getText());
        assertEquals("text 1", recents.getTextItem(19).mAttrText.getText());
        // Resets again so later tests do not get the instance filled here.
        restartTextRecents();
    }
}
