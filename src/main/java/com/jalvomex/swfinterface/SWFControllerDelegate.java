/*
 * Callbacks from SWFController's timer ticks: before each drawn frame, on looping, and at playback
 * end.
 */
package com.jalvomex.swfinterface;

public interface SWFControllerDelegate {

	public void SWFControllerWillDrawFrame(SWFController controller, int frameNo);
	public void SWFControllerWillRepeat(SWFController controller);
	public void SWFControllerDidFinishPlayback(SWFController controller);
}
