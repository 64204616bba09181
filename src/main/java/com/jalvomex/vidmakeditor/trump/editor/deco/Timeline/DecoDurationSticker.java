/*
 * Timeline row view for sticker and template decorations that shows one frame of the decoration's
 * animated asset in a bound SWF view. configure checks the type of mDecoData, inherited from
 * DecoDurationBase, and only logs a type it does not expect. updateInfo treats that data as
 * ActorData, builds a new SWF controller from the cached movie for its asset path, and draws it
 * into mSwfView. The layout must contain the view that the binding class looks up.
 */
package com.jalvomex.vidmakeditor.trump.editor.deco.Timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import butterknife.BindView;

import com.jalvomex.swfinterface.SWFController;
import com.jalvomex.swfinterface.SWFView;
import com.jalvomex.vidmakeditor.trump.R;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.Actor.ActorData;
import com.syletia.vimomodule.resourceManager.AssetCacheManager;

public class DecoDurationSticker extends DecoDurationBase {

    /**
     * Set by DecoDurationSticker_ViewBinding from the view_swf_sticker id and cleared to null by
     * unbind, so updateInfo must run only while the view is bound.
     */
    @BindView(R.id.view_swf_sticker) protected SWFView mSwfView;

    public DecoDurationSticker(Context context) {
        super(context);
    }

    public DecoDurationSticker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DecoDurationSticker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DecoDurationSticker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //--------------------------------------------------------------------------------------------
    //SWF Control
    //--------------------------------------------------------------------------------------------
    private SWFController mSWFControl = null;


    //--------------------------------------------------------------------------------------------
    //<!-- region 001 [super method override] -->
    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

    }

    @Override
    public void configure(DecoData decoData, int minDurationMs, int maxDurationMs) {
        super.configure(decoData, minDurationMs, maxDurationMs);

        // Sticker and template need no extra setup. Any other type is only logged under the "dev"
        // tag, and configuration goes on unchanged.
        switch (mDecoData.type()){
            case "sticker":
            case "template":{

                break;
            }
            default:{
                Log.d("dev","DecoDurationSticker - wrong type - "+mDecoData.type());
                break;
            }
        }

    }
    //<!-- endregion -->
    //--------------------------------------------------------------------------------------------

    @Override
    public void updateInfo(){
        super.updateInfo();

        // This cast throws ClassCastException when the data is not an ActorData, because configure
        // does not reject other types.
        ActorData actorData = (ActorData)mDecoData;

        // Each call builds a new controller from the movie that AssetCacheManager returns for the
        // asset path, replaces the one held in mSWFControl, and attaches it to mSwfView.
        mSWFControl = SWFController.build(AssetCacheManager.INSTANCE.getMovieForAssetPath(actorData.assetPath), null).withTargetView(mSwfView);

        // Shows frame 1 as a still preview, and nothing here starts playback.
        mSWFControl.gotoFrame(1);

    }

    @Override
    protected int getLayoutResourceId() {
        // This layout must contain a view with id view_swf_sticker, or the binding constructor
        // fails.
        return R.layout.deco_duration_sticker;
    }

    @Override protected boolean hasLayoutResource() {
        return true;
    }

}
