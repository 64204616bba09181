/*
 * Holds the shared state machine for play units: an integer state, the media item, a tag and a
 * semaphore used as a readiness handshake. Configuration is two calls: beginConfig sets state 1,
 * and commitConfig runs only in state 1, calls resetInternal and then configureInternal, and sets
 * state 2 or 3 from the result. Subclasses plug in through resetInternal, configureInternal and
 * releaseInternal. waitForReady blocks until a matching notifyReady, and invalidate discards
 * permits that were released but never consumed.
 */
package com.syletia.vimomodule.VMMediaFramework.composition.playUnits.impl

import com.syletia.vimomodule.VMMediaFramework.composition.items.VMMediaItem
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLInterfacePlayUnit
import com.syletia.vimoutil.time.CMTime

import java.util.concurrent.Semaphore

open class VLPlayUnitImpl : VLInterfacePlayUnit {

    /// 유닛의 재생상태. 0: 초기화 전, 1: 설정 중, 2: 준비 완료, 3: 오류
    protected var state = 0

    override fun getCurrentState(): Int {
        return state
    }

    override fun isUninitState(): Boolean {
        return state == 0
    }

    override fun isErrorState(): Boolean {
        return state == 3
    }

    override fun isReadyState(): Boolean {
        return state == 2
    }
// ------------------------------------------------------------------------------------------------


// - Plain 프로퍼티 ------------------------------------------------------------------------------------

    protected var mMediaItem: VMMediaItem? = null

    protected var mCurrentTime: CMTime = CMTime.kCMTimeZero()

    /**
     * Starts with zero permits, so waitForReady blocks until notifyReady is called; extra
     * notifyReady calls with no waiter pile up as permits.
     */
    var mFlowSema: Semaphore = Semaphore(0)       // no one can acquire before release
// ------------------------------------------------------------------------------------------------

    override fun getMediaItem(): VMMediaItem? {
        return mMediaItem
    }

    override fun setMediaItem(mediaItem: VMMediaItem?) {
        mMediaItem = mediaItem
    }

    // 이 개체가 담당하는 표시 구간에 속하는지 여부 검사
    override fun containsTime(time: CMTime) : Boolean {
        // The null-safe comparison with true yields false when there is no media item.
        return mMediaItem?.displayTimeRange?.containsTime(time) == true
    }

    /**
     * 상태를 초기화하고 남아 있는 준비 신호를 비운다.
     */
    override fun invalidate() {
        state = 0
        // Without this drain, a stale notifyReady would let the next waitForReady return at once.
        mFlowSema.drainPermits()
    }

    override fun reset() {
        // Unlike invalidate, this keeps any pending semaphore permits.
        state = 0
        resetInternal()
    }

    override fun seekToTime(targetTime: CMTime) {

    }

    protected open fun resetInternal() {

    }

    /**
     * 각각의 재생단계 준비작업
     */
    override fun beginConfig() {
        // Must come before commitConfig, which rejects any other starting state.
        state = 1
    }

    override fun commitConfig() : Boolean {
        // A commit without beginConfig, or a repeated commit after reaching 2 or 3, returns false
        // and leaves the state unchanged.
        if (state != 1) {
            return false
        }

        // configure는 둘 이상의 단계로 구성될 수 있으며, reset을 하고 시작한다.
        resetInternal()

        val ok = configureInternal()
        // For example, a unit with no media item fails configureInternal and ends in state 3, so
        // isErrorState returns true.
        state = if (ok) 2 else 3
        return ok
    }

    override fun waitForReady() {
        // Ignores thread interrupts and uses up one permit per call.
        mFlowSema.acquireUninterruptibly()
    }

    override fun notifyReady() {
        mFlowSema.release()
    }

    override fun makeReady() {

    }

    override fun forceReady() {

    }

    override fun release() {
        // Does not drain the semaphore, so permits left over survive a release.
        state = 0
        // 하위 클래스에서 오버라이드
        releaseInternal()
    }

    protected open fun configureInternal() : Boolean {
        // The base rule: configuration succeeds only when a media item has been set.
        return mMediaItem != null
    }

    protected open fun releaseInternal() {
        // Subclasses clear their own resources first and call this last.
        mMediaItem = null
    }

    protected var mTag: String = ""
    override fun setTag(tag: String) {
        mTag = tag
    }

    override fun getTag(): String {
        return mTag
    }

// - 디버그 ------------------------------------------------------------------------------------------

    override fun debugString(builder: StringBuilder, depth: Int) {

    }
}
