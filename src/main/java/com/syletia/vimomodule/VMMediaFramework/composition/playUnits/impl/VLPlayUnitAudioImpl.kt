/*
 * Decodes an audio track with a MediaCodec decoder fed from the media item's extractor, and hands
 * decoded sample buffers, stamped with display-time microseconds, to a callback. configureInternal
 * creates and starts the decoder, then confirmReady runs one decode pass and rewinds to the
 * display start. seekToTime and bufferToTime move decoding forward by taking one output buffer and
 * then queuing one input sample, in turn. They share mDecodeTime, mCurrentTime, mInputEOS and mEOS
 * with the base class. decodeThrough runs the input and output loops on two threads and blocks
 * until the output reaches end of stream.
 */
package com.syletia.vimomodule.VMMediaFramework.composition.playUnits.impl

import android.media.MediaCodec
import android.util.Log

import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLInterfaceAudioPlayUnit
import com.syletia.vimoutil.time.CMTime

import java.nio.ByteBuffer
import java.util.concurrent.Semaphore

class VLPlayUnitAudioImpl : VLPlayUnitStreamImpl(), VLInterfaceAudioPlayUnit {

    override fun makeReady() {
        if (!isReadyState())
            return
        // Nothing is reset when the unit already sits at the item's display start, so calling this
        // again costs nothing.
        if (0 == CMTime.Compare(mCurrentTime, mMediaItem!!.displayTimeRange.start))
            return

        resetDecoderToStart()
    }
    /**
     * Unlike makeReady, this rewinds even when the current time is already the display start.
     */
    override fun forceReady() {
        if (!isReadyState())
            return
        resetDecoderToStart()
    }
    override fun seekToTime(targetTime: CMTime) {

        if (!isReadyState())
            return

        // 타겟 타임이 디코더타임 근처가 아니면 싹다 날린다

        val currentTargetTime = mCurrentTime.seconds
        val newTargetTime = targetTime.seconds
        // The margin is in display seconds: at speedScale 2 it is 1.0 s, at speedScale 0.5 it is
        // 4.0 s.
        val resetTimeMargin = 2.0f / mediaItem!!.speedScale  // 2초 정도의 템포가 있으면 리셋은 하지 않는다.

        // A backward seek, a jump past the margin, or a finished stream flushes the codec and
        // seeks the extractor. A small forward step just keeps decoding. With current 10.0 s and
        // margin 2.0, a target of 11.5 decodes onward, but 12.5 resets.
        if (newTargetTime < currentTargetTime ||
                newTargetTime > (currentTargetTime + resetTimeMargin) ||
                mEOS) {

            resetDecodingStatus()
            mDecoder!!.flush ()
            seekSourceToTime (targetTime)
        }
        // With a null callback, decoded output is thrown away while catching up.
        bufferToTime(targetTime = targetTime, callback = null)
        mCurrentTime = targetTime.copy()
    }

    override fun bufferToTime(targetTime: CMTime,
                              callback: VLInterfaceAudioPlayUnit.DataReadyCallback?) {

        if (!isReadyState())
            return

        val targetTimeRange = mediaItem!!.displayTimeRange
        // The target is clamped to the item's display end, then mapped to source time so it can be
        // compared with the decoder's presentation times.
        val displayTargetTime = CMTime.Min(targetTime, targetTimeRange.end)
        val sourceTargetTime = mMediaItem!!.timeInSource(displayTargetTime)

        // mDecodeTime holds the last output presentation time in source microseconds.
        if (mDecodeTime >= sourceTargetTime.microseconds.toLong()) {
            fillDecoderInput(2) // 목표 타임이 이미 디코딩된 경우 입력만 조금 더 채워 준다.
            return
        }

        // Each pass takes one output buffer and then feeds one input sample. consumeDecoderOutput
        // returns -1 when no output is ready, so mDecodeTime can drop to -1 between passes.
        while (!mEOS) {

            mDecodeTime = consumeDecoderOutput(sourceTargetTime.microseconds.toLong(), callback)
            if (mDecodeTime >= sourceTargetTime.microseconds.toLong())
                break

            if (feedDecoderInput() >= 0) {
                advanceSource()
            }
        }
        // Keeps up to two more samples queued ahead of the decoded position.
        fillDecoderInput(2)
        mCurrentTime = displayTargetTime.copy()
    }

    override fun configureInternal(): Boolean {

        if (!super.configureInternal())
            return false

        val mediaFormat = mMediaItem!!.mediaFormat
        try {
            mDecoder = MediaCodec.createDecoderByType(mMediaItem!!.mimeType)
            // With no output surface, decoded data stays in ByteBuffers that are read through
            // getOutputBuffer.
            mDecoder!!.configure(mediaFormat, null, null, 0)
            mDecoder!!.start()

            confirmReady()

        } catch (e: Exception) {
            e.printStackTrace()
            // On any failure the codec is released and cleared, so no half-configured decoder is
            // kept.
            mDecoder?.release()
            mDecoder = null
            return false
        }
        return true
    }


    /**
     * Runs a decode pass up to the display start, then resetDecoderToStart flushes the codec and
     * rewinds the extractor, leaving mCurrentTime at the start.
     */
    private fun confirmReady() {

        resetDecodingStatus()

        seekSourceToStart()
        mCurrentTime = mMediaItem!!.displayTimeRange.start.copy()
        bufferToTime(targetTime = mCurrentTime, callback = null)
        resetDecoderToStart()
    }

    private fun resetDecoderToStart() {

        try {
            resetDecodingStatus()
            mDecoder?.flush()

            seekSourceToStart()
            mCurrentTime = mMediaItem!!.displayTimeRange.start.copy()

        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * Queues at most maxCount samples. It stops early when no input buffer is free or the input
     * has ended.
     */
    private fun fillDecoderInput(maxCount: Int) {

        var count = 0
        while (!mEOS && !mInputEOS && count < maxCount) {
            if (feedDecoderInput() >= 0) {
                advanceSource()
                count += 1
            } else {
                break
            }
        }
    }


    /**
     * Returns the queued sample's presentation time in microseconds, or -1 when nothing was
     * queued: input already ended, no free buffer, source end, or a failure. Callers advance the
     * extractor only on a non-negative result.
     */
    private fun feedDecoderInput() : Long {

        var inputBufferIndex = -1
        try {

            val extractor = mMediaItem!!.extractor

            if (mInputEOS)
                return -1

            // The 300 µs timeout keeps each call from blocking for long when every input buffer is
            // busy.
            inputBufferIndex = mDecoder!!.dequeueInputBuffer(300) // wait for 300 μs
            if (inputBufferIndex < 0)
                return -1

            val inputBuffer = mDecoder!!.getInputBuffer (inputBufferIndex)!!
            val sampleSize = extractor.readSampleData(inputBuffer, 0) // try to read with input buffer
            // A negative size means the extractor has no more samples. An empty buffer flagged end
            // of stream passes that on, so the output side later reports EOS.
            if (sampleSize < 0) { // meaning source EOS
                mDecoder!!.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                mInputEOS = true
                return -1
            }

            // fill buffer
            val presentationTimeUs = extractor.sampleTime
            mDecoder!!.queueInputBuffer (inputBufferIndex, 0, sampleSize, presentationTimeUs, 0)
            return presentationTimeUs

        } catch (e: Exception) {
            e.printStackTrace()

            Log.d("choi", "feedDecoderInput exception occurred.")
            // An unreadable sample ends the input. The decoder is given EOS when a buffer is held,
            // otherwise the stream is ended here.
            mInputEOS = true
            try {
                if (inputBufferIndex >= 0)
                    mDecoder!!.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                else
                    mEOS = true
            } catch (e2: Exception) {
                e2.printStackTrace()
                mEOS = true
            }
        }
        return -1
    }

    private fun consumeDecoderOutput(renderTime: Long,
                                     callback: VLInterfaceAudioPlayUnit.DataReadyCallback?) : Long {

        var presentationTime = -1L

        val decoderOutputIndex = mDecoder!!.dequeueOutputBuffer(mBufferInfo, 300)
        // mEOS is recomputed from the output flags on every call.
        mEOS = 0 != mBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM

        if (decoderOutputIndex >= 0) {

            // Zero-size buffers, such as a bare end-of-stream buffer, leave the result at -1.
            val data = mBufferInfo.size > 0
            if (data) {
                presentationTime = mBufferInfo.presentationTimeUs
            }

            if (data && (callback != null)) {

                val buffer = mDecoder!!.getOutputBuffer(decoderOutputIndex)
                val scaledPresentTime = presentationTime - mMediaItem!!.sourceStartTimeUs
                // Maps source time back to display time. With source start 1,000,000, pts
                // 3,000,000, speed 2 and display start 500,000, the result is 2,000,000 / 2 +
                // 500,000 = 1,500,000.
                val data = (scaledPresentTime.toFloat() / mMediaItem!!.speedScale).toLong() + mMediaItem!!.displayStartTimeUs

                // copy the decoded samples so the codec buffer can be released
                val buf = ByteBuffer.allocate(mBufferInfo.size)
                buf.put(buffer)
                buffer!!.clear()
                buf.position(0)

                callback.onDataReady(this, buf, data)
            }

            // Every dequeued buffer is released without rendering, whether or not it held data.
            mDecoder!!.releaseOutputBuffer(decoderOutputIndex, false)

        } else if (decoderOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            mDecoder!!.outputFormat
        }
        return presentationTime
    }

    /**
     * Two threads run at once: one feeds input until mInputEOS, the other drains output until
     * mEOS. The caller blocks on the semaphore until the output thread has finished.
     */
    fun decodeThrough(callback: VLInterfaceAudioPlayUnit.DataReadyCallback) {

        if (!isReadyState())
            return

        val blockSema = Semaphore(0)

        val inThread = Thread(object : Runnable {
            override fun run() {
                while (!mInputEOS) {
                    fillDecoderInput(16)
                }
            }
        })
        inThread.start()

        val outThread = Thread(object : Runnable {
            override fun run() {
                while (!mEOS) {
                    mDecodeTime = consumeDecoderOutput(0, callback)
                }

                blockSema.release()

            }
        })
        outThread.start()

        // Only the output thread is waited for. The input thread ends on its own once mInputEOS is
        // set.
        blockSema.acquireUninterruptibly()

    }

    /**
     * Indents by depth tabs, then writes the state and both end-of-stream flags.
     */
    override fun debugString (builder : StringBuilder, depth : Int) {
        var cnt = depth
        while (0 < cnt--)
            builder.append("\t")

        builder.append("<VLPlayUnitAudioImpl")
        builder.append("\n state = ")
        builder.append(currentState)
        builder.append(" iEOS=")
        builder.append(mInputEOS)
        builder.append(" EOS=")
        builder.append(mEOS)
        builder.append("/>\n")
    }

}
