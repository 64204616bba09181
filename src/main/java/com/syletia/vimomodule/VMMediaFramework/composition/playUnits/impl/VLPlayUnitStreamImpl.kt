/*
 * Adds to the base unit a MediaCodec decoder, decoding progress fields and helpers that move the
 * item's extractor. resetInternal clears progress and releases the decoder. Because commitConfig
 * calls it before configureInternal, each configuration starts with no decoder. Seeking maps
 * timeline time to source time through the item's trim mapping and moves the extractor to the
 * previous sync sample. makeReady, forceReady and seekToTime throw NotImplementedError unless a
 * subclass overrides them.
 */
package com.syletia.vimomodule.VMMediaFramework.composition.playUnits.impl

import android.media.MediaCodec
import android.media.MediaExtractor
import android.util.Log

import com.syletia.vimoutil.time.CMTime

// 공통기능을 가진 실제 유닛구현
open class VLPlayUnitStreamImpl : VLPlayUnitImpl() {
    // 디코딩에 사용되는 MediaCodec
    protected var mDecoder : MediaCodec? = null

    override fun makeReady() {
        TODO("하위 클래스에서 구현해야 한다")
    }

    override fun forceReady() {
        TODO("하위 클래스에서 구현해야 한다")
    }

    override fun seekToTime(targetTime: CMTime) {
        TODO("하위 클래스에서 구현해야 한다")
    }

    override fun resetInternal() {
        super.resetInternal()
        resetDecodingStatus()
        // Runs on reset and at the start of every commitConfig, so no decoder carries over into a
        // new configuration.
        releaseDecoder()
    }

    override fun releaseInternal() {
        // The decoder is released while the media item is still set; the base call then clears the
        // item.
        releaseDecoder()
        super.releaseInternal()
    }
// ------------------------------------------------------------------------------------------------

// - 디코딩 ---------------------------------------------------------------------------------------

    protected var mInputEOS = false
    protected var mEOS = false
    protected var mBufferInfo = MediaCodec.BufferInfo()
    /**
     * Starting value that resetDecodingStatus restores.
     */
    protected var mDecodeTime : Long = -99999

    /**
     * 디코딩 진행 현황 초기화
     */
    protected fun resetDecodingStatus() {
        mDecodeTime = -99999
        // A new BufferInfo object replaces the old one instead of clearing its fields.
        mBufferInfo = MediaCodec.BufferInfo()
        mEOS = false
        mInputEOS = false
    }
// ------------------------------------------------------------------------------------------------

// - 데이터 공급 -----------------------------------------------------------------------------------

    protected fun advanceSource() {
        // Requires a media item; with none set, the !! throws NullPointerException.
        val mediaItem = mMediaItem!!
        val extractor = mediaItem.getExtractor()
        extractor.advance()
    }

    /**
     * 재생 개체(mMedia)의 트림- 시간(시간축의 start 시각)을 기준으로 비디오 미디어리소스의 시간위치를 설정한다. (트림 반영)
     */
    protected fun seekSourceToTime(time: CMTime) {
        val mediaItem = mMediaItem!!
        // Returns without seeking when the item has no extractor.
        if (mediaItem.getExtractor() == null) {
            Log.d("devlog", "critical")
            return
        }

        // 1. 트림정보를 반영하여 주어진 시간을 '원본에서의 시간(우리가 신경 쓸 시간)'으로 변환한다.
        val timeInSource = mediaItem.timeInSource(time)

        // 2. 해당 추출기의 시간을 변경한다.
        val extractor = mediaItem.getExtractor()
        // Fractional microseconds are truncated. SEEK_TO_PREVIOUS_SYNC lands on the sync sample at
        // or before the target, so the first samples read can come before the requested time.
        extractor.seekTo(timeInSource.microseconds.toLong(), MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
    }

    /**
     * 미디어 소스(비디오 또는 음악)을 재생 시작시점으로 이동한다.
     */
    protected fun seekSourceToStart() {
        // With no item this does nothing, whereas calling seekSourceToTime directly would throw.
        val item = mMediaItem ?: return
        val start = item.displayTimeRange.start
        seekSourceToTime(start)
    }
// ---------------------------------------------------------------------------------------------------

    /**
     * MediaCodec 해제
     */
    protected fun releaseDecoder() {
        // Does nothing when no decoder exists, so repeated calls are harmless.
        val decoder = mDecoder ?: return
        try {
            decoder.release()
            // The reference is cleared only if release did not throw; on an exception the decoder
            // stays assigned.
            mDecoder = null
        } catch (e : Exception) {
            e.printStackTrace()
            Log.d("devlog", "fatal")
        }
    }

    // ------------------------------------------------------------------------------------------------

// - 디버그 ------------------------------------------------------------------------------------------------
    override fun debugString(builder : StringBuilder, depth : Int) {
        // The base implementation writes nothing, so this unit adds no debug output.
        super.debugString(builder, depth)
    }
// ------------------------------------------------------------------------------------------------
}
