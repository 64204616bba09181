/*
 * Defines the decoration layer menus as five pages of three layer specs each, every spec giving a
 * type name, a layer ID, icon and title resources and an availability flag, plus value ranges for
 * sound volume, opacity and font size. A static block indexes every spec's layer ID to its page
 * number, so getDecoPageNoForLayerID finds the page holding a layer, while getLayerSpecForPage
 * returns a page's row directly.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco;

import com.jalvomex.vidmakeditor.trump.R;

import java.util.HashMap;
import java.util.Map;

public class DecoUXDef {

    // internal structure ..
    public static class DecoLayerSpec {
        public String mDecoType;     // deco type ( ex. "sound_fx")
        public String mLayerID;      // layer ID, must be unique (key of the page lookup)
        /**
         * Icon and title resource IDs; both are 0 in the page 2 placeholder, which has neither.
         */
        public int mIconResID;
        public int mTitleResID;
        /**
         * False on two entries: the page 2 placeholder and pip_video on page 3.
         */
        public boolean mAvailable;

        public DecoLayerSpec(String decoType, String layerID, int iconResID, int titleResID, boolean available) {
            mDecoType = decoType;
            mLayerID = layerID;
            mIconResID = iconResID;
            mTitleResID = titleResID;
            mAvailable = available;
        }

    }

    // Decoration layer page spec ..
    public static final String LAYER_ID_NONE = "none";
    public static final String LAYER_ID_TEMPLATE0 = "layer_id_template0";
    public static final String LAYER_ID_CAPTION0 = "layer_id_caption0";
    public static final String LAYER_ID_TEXT0 = "layer_id_text0";

    public static final String LAYER_ID_STICKER0 = "layer_id_sticker0";
    public static final String LAYER_ID_LABEL0 = "layer_id_label0";
    public static final String LAYER_ID_SOUND_BGM0 = "layer_id_sound_bgm0";
    public static final String LAYER_ID_SOUND_FX0 = "layer_id_sound_fx0";
    public static final String LAYER_ID_SOUND_RECORD0 = "layer_id_sound_record0";
    public static final String LAYER_ID_PIP_IMAGE = "layer_id_pip_image0";
    public static final String LAYER_ID_PIP_GIF = "layer_id_pip_gif0";
    public static final String LAYER_ID_PIP_VIDEO = "layer_id_pip_video0";
    public static final String LAYER_ID_FILTER_FX0 = "layer_id_filter_fx0";
    public static final String LAYER_ID_FILTER_ADJUST0 = "layer_id_filter_adjust0";
    public static final String LAYER_ID_FX_MOSAIC0 = "layer_id_fx_mosaic0";

    /**
     * Matches the number of rows in gDecoPageSpec, so valid page numbers are 0 to 4.
     */
    public static final int NUM_DECO_PAGES = 5;
    /**
     * Rows are pages and columns are the layer slots within a page; each row holds three specs.
     */
    private static DecoLayerSpec gDecoPageSpec[][] = {
                {    // Deco Page 0
                    new DecoLayerSpec("sound_bgm", LAYER_ID_SOUND_BGM0, R.drawable.layer_sound_bgm, R.string.editor_layer_menu_sound_bgm, true),
                    new DecoLayerSpec("sound_fx", LAYER_ID_SOUND_FX0, R.drawable.layer_sound_effect, R.string.editor_layer_menu_sound_effect, true),
                    new DecoLayerSpec("sound_record", LAYER_ID_SOUND_RECORD0, R.drawable.layer_sound_record, R.string.editor_layer_menu_sound_voice, true),
                },
                { // Deco Page 1
                    new DecoLayerSpec("sticker", LAYER_ID_STICKER0, R.drawable.layer_actor_sticker, R.string.editor_layer_menu_actor_sticker, true),
                    new DecoLayerSpec("label", LAYER_ID_LABEL0, R.drawable.layer_actor_label, R.string.editor_layer_menu_actor_label, true),
                    new DecoLayerSpec("template", LAYER_ID_TEMPLATE0, R.drawable.layer_actor_template, R.string.editor_layer_menu_actor_template, true),
                },
                {  // Deco Page 2
                    new DecoLayerSpec("text", LAYER_ID_TEXT0, R.drawable.layer_text_freestyle, R.string.editor_layer_menu_text_text, true),
                    new DecoLayerSpec("caption", LAYER_ID_CAPTION0, R.drawable.layer_actor_caption, R.string.editor_layer_menu_text_caption, true),
                    new DecoLayerSpec("none", LAYER_ID_NONE, 0, 0, false),
                },
                {  // Deco Page 3
                    new DecoLayerSpec("pip_image", LAYER_ID_PIP_IMAGE, R.drawable.layer_pip_image, R.string.editor_layer_menu_pip_image, true),
                    new DecoLayerSpec("pip_gif", LAYER_ID_PIP_GIF, R.drawable.layer_pip_gif, R.string.editor_layer_menu_pip_gif, true),
                    new DecoLayerSpec("pip_video", LAYER_ID_PIP_VIDEO, R.drawable.layer_pip_video, R.string.common_video, false),
                },
                {  // Deco Page 4
                    new DecoLayerSpec("filter_fx", LAYER_ID_FILTER_FX0, R.drawable.layer_filter_fx, R.string.editor_layer_menu_filter_fx, true),
                    new DecoLayerSpec("filter_adjust", LAYER_ID_FILTER_ADJUST0, R.drawable.layer_filter_adjust, R.string.editor_layer_menu_filter_adjust, true),
                    new DecoLayerSpec("fx_mosaic", LAYER_ID_FX_MOSAIC0, R.drawable.layer_mosaic, R.string.common_mosaic, true),
                },
    };

    /**
     * Returns the page's array itself, so changing an entry changes it for every later lookup; a
     * pageNo outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public static DecoLayerSpec[] getLayerSpecForPage(int pageNo) {
        return gDecoPageSpec[pageNo];
    }

    /**
     * Filled by the static block below, which runs after this initializer and after gDecoPageSpec
     * because static initializers run in textual order; placing the block above either field would
     * leave it reading null.
     */
    private static Map<String, Integer> gMapDecoLayerID2PageNo = new HashMap<>();

    static {
        for (int page = 0; page < gDecoPageSpec.length; page++) {
            DecoLayerSpec[] layerSpecs = gDecoPageSpec[page];
            for (int layer = 0; layer < layerSpecs.length; layer++) {
                // A repeated layer ID would overwrite the earlier page, but the IDs in the table
                // are all distinct, so each maps to one page; for example LAYER_ID_LABEL0 maps to
                // 1.
                gMapDecoLayerID2PageNo.put(layerSpecs[layer].mLayerID, page);
            }
        }
    }

    /**
     * Only IDs from the table may be passed: for any other ID the map returns null and unboxing it
     * to int throws NullPointerException.
     */
    public static int getDecoPageNoForLayerID(String layerID) {
        return gMapDecoLayerID2PageNo.get(layerID);
    }

    // Volume
    public static final float DECO_MAX_SOUND_VOLUME = 1.0f;
    public static final float DECO_MIN_SOUND_VOLUME = 0.0f;
    public static final float DECO_DEFAULT_SOUND_VOLUME = 1.0f;
    /**
     * Over the 0 to 1 range this gives 50 steps from silent to full volume.
     */
    public static final float DECO_STEP_SOUND_VOLUME = 0.02f;           // 2%

    // Opacity
    public static final float DECO_MAX_OPACITY = 1.0f;
    public static final float DECO_MIN_OPACITY = 0.0f;
    public static final float DECO_DEFAULT_OPACITY = 1.0f;
    /**
     * Same 0 to 1 range and 2% step as volume, so also 50 steps.
     */
    public static final float DECO_STEP_OPACITY = 0.02f;           // 2%

    // Text
    public static final float DECO_FONT_MIN_SIZE = 1.0f;
    public static final float DECO_FONT_STEP_SIZE = 1.0f;

}
