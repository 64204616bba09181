/*
 * Holds the data for a sticker-type actor overlay: applyRepresentation reads the loop frame and
 * resolves the asset path and single-colour flag from asset info, then postInit builds an
 * SWFController from the cached Movie and records its frame size and aspect ratio.
 * initSWFController reads assetPath, so it relies on applyRepresentation having run first.
 * swfFrame turns a timeline time into a 1-based SWF frame number that plays once and then loops
 * from loopFrame. The tint colour is pushed into the controller as a ColorOverride, and
 * representation and copy carry loopFrame through a round trip.
 */
package com.syletia.vimomodule.deco.Overlay.Actor;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.flagstone.transform.Movie;
import com.flagstone.transform.datatype.Color;
import com.flagstone.transform.renderer.ColorOverride;
import com.jalvomex.swfinterface.SWFController;
import com.syletia.vimomodule.deco.DecoData;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimomodule.resourceManager.AssetCacheManager;
import com.syletia.vimomodule.resourceManager.DecoManagerFacade;
import com.syletia.vimomodule.utils.ColorInfo;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.util.CGSize;

/**
 * DecoChannelItem::Overlay::Actor DecoData class.
 * Actor Layer에 대한 기본적인 자료를 관리하는 Class입니다.
 * @see OverlayDecoData
 */
public class ActorData extends OverlayDecoData
{
	// Key

	public static final String ActorKey_LoopFrame = "LoopFrame";


	// Const

	// Fps
	public static final int ActorFPS = 24;


	// Variable


	/* Deco Resource */

	// 루프 시작 프레임
	public int loopFrame;

	// 에셋 경로
	public String assetPath;

	// SWFController
	public SWFController swfController;

	// 단일 컬러 여부
	protected boolean mIsSingleColor;

	// Actual size
	protected CGSize actualSize;

	// aspect ratio
	protected float mAspectRatio;

	// ms -> s
	private static final int MSTOS = 1000;


	/* MISC */


	public ActorData(NSDictionary representation)
	{
		super(representation);
	}


	@Override
	protected void postInit()
	{
		super.postInit();

		// SWF Controller initialize
		this.initSWFController();

        // The tint is set again through the override below so that the newly built controller
        // receives the colour override.
        if (getTintColor2() != null)
        {
            this.setTintColor2(getTintColor2());
        }
	}

	@Override
	public float aspectRatio(CMTime time)
	{
		return this.mAspectRatio;
	}

	@Override
	public CGSize actualSize()
	{
		return this.actualSize;
	}

	@Override
	public String description()
	{
		return super.description();
	}


	/* Tint Color 2 */


	@Override
	public void setTintColor2(ColorInfo tintColor2)
	{
		super.setTintColor2(tintColor2);

		if (this.swfController == null) return;

		// A null or non-ARGB tint clears the override; if swfColor() returns null, the existing
		// override is left as it is.
		if (tintColor2 != null && tintColor2.isARGB())
		{

			Color overrideColor = this.getTintColor2().swfColor();

			if (overrideColor != null)
			{
				swfController.setColorOverride(new ColorOverride()
				{
					@Override
					public Color replacedColor(Color color)
					{
						// The incoming colour is ignored and the tint is passed to super instead,
						// so every colour in the movie is replaced by the tint.
						return super.replacedColor(overrideColor);
					}
				});
			}
		} else
		{
			this.swfController.setColorOverride(null);
		}
	}


	/* Duration */


	@Override
	public CMTime defaultAnimationDuration()
	{
		// This default is 0.5 seconds, with a nanosecond timescale.
		return CMTime.NewWithSeconds(0.5f, 1000000000L);
	}


	/* Frame */


	public boolean isSingleColor()
	{
		return this.mIsSingleColor;
	}

	// 현재 시간에 따라 프레임 번호를 반환
	public int swfFrame(CMTime time)
	{
		// The time is measured from the start of the deco's time range. Example: loopFrame 10, 48
		// frames, 3 s in gives 3000 ms, then frame 3*24+1 = 73; 73 >= 48, so the result is (63 %
		// 38) + 10 + 1 = 36. Wrapped frames fall in loopFrame+1 through the frame count. This
		// requires swfController to be built.
		CMTime realTime = CMTime.Sub(time, this.getTimeRange().start);
		int frameNo = (int) TimeToFrame((long) (realTime.getSeconds() * MSTOS));

		// 프레임이 1개 이하인 경우 항상 1번 프레임
		if (this.swfController.getFrameCount() <= 1)
		{
			frameNo = 1;
		} else if (frameNo >= this.swfController.getFrameCount())
		{
			frameNo = ((frameNo - this.loopFrame) % (this.swfController.getFrameCount() - this.loopFrame)) + this.loopFrame + 1;
		}

		return frameNo;
	}

	// 한 루프의 애니메이션 duration
	public CMTime oneLoopDuration()
	{
		if (this.swfController != null)
		{
			// The frame count is passed together with ActorFPS, so 48 frames give the pair (48,
			// 24).
			return CMTime.New(this.swfController.getFrameCount(), ActorData.ActorFPS);
		}
		return CMTime.kCMTimeZero();
	}

	// SWFController 반환
	public SWFController getSwfController()
	{
		return this.swfController;
	}

	// 애니메이션의 마지막 프레임으로 이동
	public void gotoEnd()
	{
		if (this.swfController != null)
		{
			this.swfController.gotoFrame(this.swfController.getFrameCount());
		}
	}

	// 애니메이션의 특정 프레임으로 이동
	public void gotoFrame(int frame)
	{
		if (this.swfController != null)
		{
			// Frames above the controller's frame count are ignored.
			if (frame <= this.swfController.getFrameCount())
			{
				this.swfController.gotoFrame(frame);
			}
		}
	}



	/* SWF Resource Load */


	@Override
	public void applyRepresentation(NSDictionary representation)
	{
		super.applyRepresentation(representation);

		// If the LoopFrame key is missing, loopFrame is 0, and wrapping then restarts at frame 1.
		if( representation.containsKey(ActorKey_LoopFrame) )
		{
			this.loopFrame = ((NSNumber)representation.get(ActorKey_LoopFrame)).intValue();
		} else {
			this.loopFrame = 0;
		}

		// mAssetName is read only after the superclass has applied the representation.
		NSDictionary assetInfo = DecoManagerFacade.assetInfoForName(this.mAssetName);
		this.assetPath = DecoManagerFacade.getAssetFilePath(assetInfo);
		this.mIsSingleColor = DecoManagerFacade.getAssetIsSingleColor(assetInfo);
	}

	protected void initSWFController()
	{
		// Any existing controller is destroyed before its replacement is built.
		if (this.swfController != null)
		{
			this.swfController.destroy();
		}


		SWFController newSWFController = null;

		// swfController 생성
		Movie newMovie = AssetCacheManager.INSTANCE.getMovieForAssetPath(assetPath);
		newSWFController = SWFController.build(newMovie, null);
		swfController = newSWFController;

		// Actual size
		this.actualSize = CGSize.CGSizeMake(this.swfController.getFrameWidth(), this.swfController.getFrameHeight());
		// Example: a 640x360 movie gives 1.777.
		this.mAspectRatio = this.actualSize.width/this.actualSize.height;
	}


	/* DecoData */


	@Override
	public NSDictionary representation()
	{
		NSDictionary representation = super.representation();

		// loopFrame is written back under the same key that applyRepresentation reads.
		representation.put(ActorKey_LoopFrame, this.loopFrame);

		return representation;
	}

	@Override
	public DecoData copy()
	{
		// The copy is rebuilt from the representation, so its asset-derived fields and controller
		// are reloaded; the layer ID is set separately.
		ActorData newActorData = new ActorData(representation());

		newActorData.setLayerID(this.getLayerID());

		return newActorData;
	}


	/* Utils */


	// 시간(ms) => SWF Movie 프레임 번호 (1부터 시작)
	public long TimeToFrame(long ms)
	{
		return (long) (((double) ms / MSTOS) * (double) ActorData.ActorFPS) + 1L;
	}

	@Override
	public boolean isEditable()
	{
		return true;
	}

	@Override
	public void removeCacheData()
	{
	}


	/* TYPE */


	@Override
	public String type()
	{
		return "sticker";
	}
}
