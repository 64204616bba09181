/*
 * Stores a free text decoration as a VMAttrText plus the shared overlay data, and derives its size
 * from that text. The aspect ratio comes from measuring the text at the base font size, so
 * OverlayDeco sets the width from the keyframe and the height follows the text's shape. The text
 * is saved under AttrText alongside the parent keys, and copies are made by round-tripping through
 * representation().
 */
package com.syletia.vimomodule.deco.Overlay.text;

import com.dd.plist.NSDictionary;
import com.syletia.vimomodule.VMTextEngine.VMAttrText;
import com.syletia.vimomodule.VMTextEngine.VMTextAttribute;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.CGSize;

/**
 * A free text deco: styled text whose size follows its layout. Text style templates and recent
 * styles are representations of this class.
 */
public class TextDecoData extends OverlayDecoData {
    public static final String kATTR_TEXT = "AttrText";

    public interface OnTextChangedListener {
        void onTextChanged();
    }

    // Set in init(): a field initialiser would run after the representation is applied.
    public VMAttrText mAttrText;
    /**
     * Holds one listener; setting another replaces it, and copy() does not carry it over.
     */
    private OnTextChangedListener mOnTextChangedListener;

    public TextDecoData() {
        super();
    }

    public TextDecoData(NSDictionary representation) {
        super(representation);
    }

    @Override
    protected void init() {
        super.init();
        // A default attribute text, kept when a dictionary has no AttrText key.
        mAttrText = new VMAttrText(new VMTextAttribute());
    }

    public void setOnTextChangeListener(OnTextChangedListener listener) {
        mOnTextChangedListener = listener;
    }

    public void notifyTextChanged() {
        if (mOnTextChangedListener != null) mOnTextChangedListener.onTextChanged();
    }

    @Override
    public CGSize actualSize() {
        return mAttrText.measureSize(VMAttrText.BASE_FONT_SIZE);
    }

    @Override
    public float aspectRatio(CMTime time) {
        CGSize size = actualSize();
        // Ignores the time: a text measured at 300 by 100 gives 3.0, so a keyframe width of 0.5 on
        // a 1080-wide frame yields a view 540 by 180.
        return size.height > 0.f ? size.width / size.height : 1.f;
    }

    @Override
    public String getDisplayName() {
        // The shown name is the text itself, so a stored DisplayName key has no effect here.
        return mAttrText.getText();
    }

    @Override
    public void applyRepresentation(NSDictionary representation) {
        super.applyRepresentation(representation);
        if (representation != null && representation.containsKey(kATTR_TEXT)) {
            // The whole text object is replaced, not merged with the current one.
            mAttrText = new VMAttrText((NSDictionary) representation.get(kATTR_TEXT));
        }
    }

    @Override
    public NSDictionary representation() {
        NSDictionary dict = super.representation();
        dict.put(kATTR_TEXT, mAttrText.representation());
        return dict;
    }

    @Override
    public DecoData copy() {
        // The dictionary includes the Identifier, so the copy shares this deco's UUID.
        TextDecoData copy = new TextDecoData(representation());
        copy.setLayerID(getLayerID());
        return copy;
    }

    @Override
    public boolean canResizeAspect() {
        return true;
    }

    @Override
    public boolean canRotate() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public String type() {
        return "text";
    }
}
