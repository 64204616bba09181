package com.syletia.vimomodule.deco.Overlay.Actor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.flagstone.transform.datatype.Color;
import com.flagstone.transform.renderer.ColorOverride;
import com.jalvomex.swfinterface.SWFController;
import com.jalvomex.swfinterface.SWFView;
import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimomodule.deco.Overlay.OverlayDeco;
import com.syletia.vimomodule.deco.Overlay.OverlayDecoData;
import com.syletia.vimoutil.thread.DispatchQueue;
import com.syletia.vimoutil.time.CMTime;

/**
 * Decoration::Overlay::Actor Layer class.
 * Actor Layer에 대한 기본적인 기능 구현한 Class입니다.
 */


public class Actor extends OverlayDeco
{
    // 데코 비율
    public static final float DECO_ACTOR_SCALE = 0.7f;
    // SWFView
	public SWFView actorView;

	// 애니메이션이 동작중인지 여부를 가지고 있는 변수 ( 애니메이션 중복 요청 제어를 위해 필요 )
    protected boolean mIsPlaying = false;

	// drawQueue ( 프레임 업데이트 담당 ) - 별도 쓰레드
    private static final DispatchQueue gDrawQueue = new DispatchQueue("ActorDrawQueue", null);

	// 업데이트 할 프레임 번호
    private int mNextFrameNo;

	// 애니메이션 반복 여부
    protected boolean mReplay;



	/* Constructor & Setting */


    /**
     * Constructor
     * @param context
     */
    public Actor(Context context)
    {
        super(context);

        // Start at time zero so the first update() maps to a valid frame: zero elapsed time gives
        // frame 1 through swfFrame.
        this.mCurrentTime = CMTime.kCMTimeZero();
    }

    /**
     * ActorView update
	 * 현재 프레임을 기반으로 View를 갱신합니다.
     */
    @Override
    public void update()
	{
		// 부모 클래스 Update
		super.update();

		// mView의 Visibility 검사 (View가 Hidden일 경우 update 하지 않음)
		if (this.mView.getVisibility() == View.VISIBLE)
		{
			// The frame number is computed here, but the SWF jump happens later on the shared draw
			// thread.
			int frameNo = getActorData().swfFrame(this.mCurrentTime);
			this.enqueueUpdateFrame(frameNo);
		}
	}

    /**
     * DecoData Getter
     * {@link #getDecoData()}을 ActorData로 캐스팅한 결과를 반환합니다.
     * @return {@link ActorData} DecoData
     */
    public ActorData getActorData()
    {
        return (ActorData) this.getDecoData();
    }
    
    public void setReplay(boolean replay)
    {
        this.mReplay = replay;
    }
    

    /**
     * Superview에서 제거합니다.
     */
    public void release()
    {
         // Only detaches this deco; the SWF controller stays with the ActorData.
         this.removeFromSuperview();
    }
    
    @Override
    public void setDecoData(OverlayDecoData decoData)
	{
		// 액터 관련 리소스 해제
		synchronized (this) {
		if (this.actorView != null)
		{
			// Detach and drop the old SWFView before the data changes, so two actor views never
			// sit in mDecoView at once.
			ViewGroup decoView = (ViewGroup)this.actorView.getParent();
			decoView.removeView(this.actorView);

			this.actorView.setVisibility(View.GONE);
			this.actorView = null;
		}

		super.setDecoData(decoData);

		// With null data no new actor view is created, so update() and the other calls that read
		// getActorData() are never reached here.
		if (decoData == null) return;
		this.createActorView();
		}
		this.update();
    }

	public void createActorView()
	{
		this.actorView = new SWFView(VimoModuleInfo.context);
		this.mDecoView.addView(this.actorView);
		this.mDecoView.setVisibility(View.VISIBLE);
		this.getActorData().swfController.setTargetView(this.actorView);
	}

	/* Play & Stop */

	/**
	 * 애니메이션 플레이
	 */
    @Override
    public void play()
	{
		// Repeated play() calls are ignored until stop() clears the flag.
		if (this.mIsPlaying) return;
		this.mIsPlaying = true;

        if (this.actorView != null && this.getActorData().swfController != null)
        {
            this.getActorData().swfController.start();
            this.showAnimation();
        }
    }

	/**
	 * 애니메이션 Stop
	 * 현재 재생중인 애니메이션을 종료합니다.
	 */
	@Override
	public void stop()
	{
		this.mIsPlaying = false;

		if (this.actorView != null && this.getActorData().swfController != null)
			this.getActorData().swfController.stop();
	}

	/* Invalidate Tint Color*/

	// 색상 반영
	@Override
	public void invalidate()
	{
		SWFController swfController = this.getActorData().swfController;
        if (swfController == null) return;

		// for tint color
		if (this.getActorData().getTintColor2() != null)
		{
			Color overrideColor = this.getActorData().getTintColor2().swfColor();
            if(overrideColor != null)
            {
                swfController.setColorOverride(new ColorOverride()
                {
                    @Override
                    public Color replacedColor(Color original)
                    {
                        // Every original color is replaced by the single tint color.
                        return super.replacedColor(overrideColor);
                    }
                });
            }
			else
                swfController.setColorOverride(null);
		}
        else
            swfController.setColorOverride(null);
    }
    

	/* DrawQueue enqueuing & dequeueing, Draw */


	/**
	 * 업데이트 할 프레임 번호를 Queue에 저장
	 * @param frameNo 업데이트 할 프레임 번호
	 */
    private synchronized void enqueueUpdateFrame(int frameNo)
	{
		// Only the latest frame number is kept. If several posts run before the queue drains, the
		// first runnable applies the newest frame and the rest find -1 and return.
		this.mNextFrameNo = frameNo;
		
		Runnable r = () -> updateSWFFrame();
		gDrawQueue.postRunnable(r);
	}

	/**
	 * Queue에서 업데이트 할 프레임 번호를 가져옴
	 * @return {@link #mNextFrameNo}
	 */
    private synchronized int dequeueUpdateFrame()
	{
        int frameNo = this.mNextFrameNo;
        // -1 marks the pending frame as already consumed.
        this.mNextFrameNo = -1;
        return frameNo;
	}

    /**
     * 특정 프레임으로 이동
     * @see ActorData
     */
    private void updateSWFFrame()
	{
        SWFController swfController;
        SWFView targetView;
        synchronized (this)
        {
            ActorData actorData = this.getActorData();
            swfController = actorData == null ? null : actorData.swfController;
            targetView = this.actorView;
        }

        // Actor SWFController nil 체크 (nil: update 불필요)
        if (swfController == null || targetView == null)
        {
            return;
        }

        int frameNo = this.dequeueUpdateFrame();
        if (frameNo < 0) return;

        // Retarget every time, because setDecoData may have replaced actorView since this runnable
        // was posted.
        swfController.setTargetView(targetView);

        swfController.gotoFrame(frameNo);
    }

	/* etc */

	// DecoScale
	@Override
	public float getDecoScale()
	{
		return DECO_ACTOR_SCALE;
	}
}
