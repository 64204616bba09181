package com.syletia.vimomodule.resourceManager;

import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.flagstone.transform.Movie;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimoutil.util.CGSize;
import com.syletia.vimoutil.util.CGUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The deco catalogues: stickers with their tags, labels, captions by pack, templates and graphic
 * transitions, plus the shared indicator and logo movies. Its readers take an asset entry or a
 * deco representation (both use the same keys) and give a default for a missing dictionary or key.
 */
public class DecoManagerFacade {

    static final String STICKER_LIST_PATH = "deco/sticker/sticker_list.plist";
    static final String LABEL_LIST_PATH = "deco/label/label_list.plist";
    static final String CAPTION_LIST_PATH = "deco/caption/caption_list.plist";
    static final String INDICATOR_PATH = "deco/common/indicator.swf";
    static final String LOGO_PATH = "deco/common/logo.swf";

    private static final String KEY_TAGS = "Tags";
    private static final String KEY_TAG = "Tag";
    private static final String KEY_LABEL = "Label";
    private static final String KEY_CAPTION = "Caption";

    private static String[] gTagList = new String[0];
    private static Map<String, String> gTagDisplayNames = new HashMap<>();
    private static List<NSDictionary> gStickers = new ArrayList<>();
    private static List<NSDictionary> gLabels = new ArrayList<>();
    private static Map<String, NSDictionary> gCaptionPacks = new LinkedHashMap<>();
    private static Map<String, NSDictionary> gAssetsByName = new HashMap<>();

    /** Loads every deco catalogue and the shared movies. Runs on a worker thread at start. */
    public static synchronized void setup() {
        Context context = VimoModuleInfo.context;

        NSDictionary stickerCatalogue = (NSDictionary) AssetCommonAccess.loadAssetPlist(context, STICKER_LIST_PATH);
        List<NSDictionary> tags = dictionaries(AssetCommonAccess.getArray(stickerCatalogue, KEY_TAGS));
        String[] tagList = new String[tags.size()];
        Map<String, String> tagDisplayNames = new HashMap<>();
        for (int i = 0; i < tagList.length; i++) {
            tagList[i] = AssetCommonAccess.getString(tags.get(i), KEY_TAG, "");
            tagDisplayNames.put(tagList[i], AssetCommonAccess.getString(tags.get(i), AssetCommonAccess.KEY_DISPLAY_NAME, tagList[i]));
        }
        gTagList = tagList;
        gTagDisplayNames = tagDisplayNames;
        gStickers = dictionaries(AssetPackAccess.getAssetList(stickerCatalogue));

        gLabels = dictionaries((NSArray) AssetCommonAccess.loadAssetPlist(context, LABEL_LIST_PATH));

        Map<String, NSDictionary> captionPacks = new LinkedHashMap<>();
        for (NSDictionary pack : dictionaries((NSArray) AssetCommonAccess.loadAssetPlist(context, CAPTION_LIST_PATH)))
            captionPacks.put(AssetCommonAccess.getString(pack, AssetCommonAccess.KEY_PACK_NAME, ""), pack);
        gCaptionPacks = captionPacks;

        DecoTemplateManager.shared().setup(context);
        DecoTransitionManager.shared().setup(context);

        Map<String, NSDictionary> byName = new HashMap<>();
        List<NSDictionary> all = new ArrayList<>(gStickers);
        all.addAll(gLabels);
        for (NSDictionary pack : gCaptionPacks.values())
            all.addAll(dictionaries(AssetPackAccess.getAssetList(pack)));
        all.addAll(dictionaries(DecoTemplateManager.shared().getTemplateList()));
        for (NSDictionary info : all)
            byName.put(getAssetName(info), info);
        gAssetsByName = byName;

        getIndicatorMovie();
        getLogoMovie();
    }

    /** The dictionaries of a catalogue array; none for a missing catalogue. */
    private static List<NSDictionary> dictionaries(NSArray array) {
        List<NSDictionary> list = new ArrayList<>();
        if (array != null) {
            for (NSObject o : array.getArray())
                list.add((NSDictionary) o);
        }
        return list;
    }

    /** The sticker, label, caption, template or graphic transition of that name; null if none. */
    public static synchronized NSDictionary assetInfoForName(String name) {
        NSDictionary info = gAssetsByName.get(name);
        return info != null ? info : DecoTransitionManager.shared().assetInfoForName(name);
    }

    // <><><> item readers <><><>

    public static String getAssetName(NSDictionary info) {
        return AssetCommonAccess.getString(info, AssetCommonAccess.KEY_ASSET_NAME, "");
    }

    /** "sticker", "label", "caption", "template", "transition", "text", "sound_bgm", ... */
    public static String getAssetType(NSDictionary info) {
        return AssetCommonAccess.getString(info, AssetCommonAccess.KEY_TYPE, "");
    }

    public static String getAssetSupportType(NSDictionary info) {
        return AssetCommonAccess.getSupportType(info);
    }

    public static String getAssetDisplayName(NSDictionary info) {
        return AssetCommonAccess.getString(info, AssetCommonAccess.KEY_DISPLAY_NAME, "");
    }

    /** "CO", "NC" or "BY"; null when the asset names no licence. */
    public static String getAssetLicenseType(NSDictionary info) {
        return AssetCommonAccess.getString(info, AssetCommonAccess.KEY_LICENSE_TYPE, null);
    }

    /** Path of the thumbnail image within the assets. */
    public static String getAssetThumbPath(NSDictionary info) {
        return AssetCommonAccess.getString(info, AssetCommonAccess.KEY_THUMB_PATH, "");
    }

    /** Path of the SWF movie within the assets. */
    public static String getAssetFilePath(NSDictionary info) {
        return AssetCommonAccess.getFilePath(info);
    }

    /** A single-colour sticker can be tinted as a whole. */
    public static boolean getAssetIsSingleColor(NSDictionary info) {
        return AssetCommonAccess.getBool(info, "SingleColor");
    }

    public static boolean assetIsDeprecated(NSDictionary info) {
        return AssetCommonAccess.getBool(info, "Deprecated");
    }

    // <><><> labels: the "Label" dictionary of a label or caption <><><>

    public static NSArray getLabelActionFrameSet(NSDictionary info) {
        NSArray set = AssetCommonAccess.getArray(AssetCommonAccess.getDict(info, KEY_LABEL), "ActionFrameSet");
        return set != null ? set : new NSArray(0);
    }

    /** Size of the text region in SWF pixels. */
    public static CGSize getLabelTextRegionSize(NSDictionary info) {
        return size(AssetCommonAccess.getDict(info, KEY_LABEL), "TextRegionSize");
    }

    public static boolean getLabelMasked(NSDictionary info) {
        return AssetCommonAccess.getBool(AssetCommonAccess.getDict(info, KEY_LABEL), "Masked");
    }

    /** Null means the default font. */
    public static String getLabelFontName(NSDictionary info) {
        return AssetCommonAccess.getString(AssetCommonAccess.getDict(info, KEY_LABEL), "FontName", null);
    }

    /** A colour representation, or null. */
    public static NSDictionary getLabelTextColor(NSDictionary info) {
        return AssetCommonAccess.getDict(AssetCommonAccess.getDict(info, KEY_LABEL), "TextColor");
    }

    private static CGSize size(NSDictionary d, String key) {
        NSArray array = AssetCommonAccess.getArray(d, key);
        CGSize size = array != null ? CGUtil.sizeFromNSArray(array) : null;
        return size != null ? size : CGSize.CGSizeMake(0, 0);
    }

    // <><><> captions: the "Caption" dictionary; the main text uses the "Label" one <><><>

    public static boolean getCaptionSupportsName(NSDictionary info) {
        return AssetCommonAccess.getBool(AssetCommonAccess.getDict(info, KEY_CAPTION), "SupportsName");
    }

    public static int getCaptionTextMaxFontSize(NSDictionary info) {
        return (int) AssetCommonAccess.getNumber(AssetCommonAccess.getDict(info, KEY_CAPTION), "TextMaxFontSize", 0);
    }

    public static NSArray getCaptionNameActionFrameSet(NSDictionary info) {
        NSArray set = AssetCommonAccess.getArray(AssetCommonAccess.getDict(info, KEY_CAPTION), "NameActionFrameSet");
        return set != null ? set : new NSArray(0);
    }

    public static CGSize getCaptionNameRegionSize(NSDictionary info) {
        return size(AssetCommonAccess.getDict(info, KEY_CAPTION), "NameRegionSize");
    }

    public static int getCaptionNameMaxFontSize(NSDictionary info) {
        return (int) AssetCommonAccess.getNumber(AssetCommonAccess.getDict(info, KEY_CAPTION), "NameMaxFontSize", 0);
    }

    /** Null when not set. */
    public static String getCaptionNameText(NSDictionary info) {
        return AssetCommonAccess.getString(AssetCommonAccess.getDict(info, KEY_CAPTION), "NameText", null);
    }

    /** Null when not set. */
    public static String getCaptionNameFont(NSDictionary info) {
        return AssetCommonAccess.getString(AssetCommonAccess.getDict(info, KEY_CAPTION), "NameFontName", null);
    }

    /** A colour representation, or null. */
    public static NSDictionary getCaptionNameColor(NSDictionary info) {
        return AssetCommonAccess.getDict(AssetCommonAccess.getDict(info, KEY_CAPTION), "NameTextColor");
    }

    // <><><> shared movies <><><>

    /** The looping wait indicator shown while something loads. */
    public static Movie getIndicatorMovie() {
        return AssetCacheManager.INSTANCE.getMovieForAssetPath(INDICATOR_PATH);
    }

    public static Movie getLogoMovie() {
        return AssetCacheManager.INSTANCE.getMovieForAssetPath(LOGO_PATH);
    }

    // <><><> stickers <><><>

    public static synchronized String[] Sticker_getTagList() {
        return gTagList;
    }

    public static synchronized String Sticker_getTagDisplayName(String tag) {
        String name = gTagDisplayNames.get(tag);
        return name != null ? name : tag;
    }

    /** The stickers carrying the tag, in catalogue order; every sticker for a null tag. */
    public static synchronized List<NSDictionary> Sticker_getStickerForTag(String tag) {
        if (tag == null)
            return gStickers;
        List<NSDictionary> list = new ArrayList<>();
        for (NSDictionary sticker : gStickers) {
            NSArray tags = AssetCommonAccess.getArray(sticker, KEY_TAGS);
            if (tags != null && tags.containsObject(tag))
                list.add(sticker);
        }
        return list;
    }

    // <><><> labels, templates <><><>

    public static synchronized List<NSDictionary> Label_getList() {
        return gLabels;
    }

    public static NSArray Template_getList() {
        return DecoTemplateManager.shared().getTemplateList();
    }

    // <><><> captions by pack <><><>

    public static synchronized List<String> Caption_getPackNameList() {
        return new ArrayList<>(gCaptionPacks.keySet());
    }

    public static synchronized NSArray Caption_getAssetList(String packName) {
        return AssetPackAccess.getAssetList(gCaptionPacks.get(packName));
    }

    public static NSDictionary Caption_getAssetInfo(String packName, int index) {
        return (NSDictionary) Caption_getAssetList(packName).objectAtIndex(index);
    }

    public static synchronized String Caption_getPackDisplayName(String packName) {
        return AssetPackAccess.getDisplayName(gCaptionPacks.get(packName));
    }

    public static synchronized String Caption_getPackSupportType(String packName) {
        return AssetPackAccess.getSupportType(gCaptionPacks.get(packName));
    }
}
