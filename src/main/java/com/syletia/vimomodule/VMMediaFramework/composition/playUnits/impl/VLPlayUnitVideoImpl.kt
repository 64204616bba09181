package com.syletia.vimomodule.VMMediaFramework.composition.playUnits.impl

import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import com.jalvomex.vidmakeditor.trump.utils.caches.LRUCache
import com.syletia.vimomodule.VMMediaFramework.composition.items.VMVideoItem
import com.syletia.vimomodule.VMMediaFramework.composition.playUnits.VLInterfaceVideoPlayUnit
import com.syletia.vimomodule.renderer.textures.VMSurfaceTexture
import com.syletia.vimoutil.time.CMTime

class VLPlayUnitVideoImpl : VLPlayUnitStreamImpl(), VLInterfaceVideoPlayUnit {

	private var mSurfaceTexture: VMSurfaceTexture? = null

	// MARK: - Public Method
	override var surfaceTexture: VMSurfaceTexture?
		get() {
		return mSurfaceTexture
	}
		set(surfaceTexture) {
		mSurfaceTexture = surfaceTexture
	}

	override fun setImageCache(cache: LRUCache<String, Bitmap>?) {}

	override fun makeReady() {
		// 1. 현재 상태가 ReadyState 가 아니면 진행하지 않는다.
		if (!isReadyState()) return

		// 2. 현재 재생 시간이 재생구간 시작과 다를 때만 decoder 초기화 동작을 수행한다.
		if (CMTime.Compare(mCurrentTime, mMediaItem!!.displayTimeRange.start) != 0) {
			this.resetDecoderToStart()
		}
	}

	override fun forceReady() {
		if (!isReadyState()) return
		this.resetDecoderToStart()
	}

	override fun seekToTime(targetTime: CMTime) {
		if (!isReadyState()) return
		val videoItem = mMediaItem as VMVideoItem?
		videoItem?.let {
			val decoderTime = mCurrentTime.seconds
			val requestedTime = targetTime.seconds
			// The window shrinks as speed grows: at speedScale 2 it is 1 second. Forward jumps
			// inside it keep decoding from the current position instead of seeking.
			val backwardThreshold = 2.0f / it.speedScale

			// requestedTime 이 decoderTime 보다 작거나,
			// requestedTime 이 decoderTime 보다 backwardThreshold 이상 크거나, EOS 상태일 경우
			// => Decoder 를 초기화하고 소스를 targetTime 으로 seek 한다.
			if ((requestedTime < decoderTime) || (requestedTime > decoderTime + backwardThreshold) || mEOS) {
				// Status is reset and the codec flushed before the source seek, so samples queued
				// for the old position are not decoded after the jump.
				this.resetDecodingStatus()
				mDecoder!!.flush()
				this.seekSourceToTime(targetTime)
			}

			// decoding
			this.decodeToTime(targetTime)
			mCurrentTime = targetTime.copy()
		}
	}

	// MARK: - Internal Impl

	override fun configureInternal(): Boolean {
		// 1. 상위 클래스의 설정이 먼저 성공해야 한다.
		if (!super.configureInternal()) return false

		// 2. Video Play 는 Video Item 과 SurfaceTexture 가 필수다.
		val videoItem = mediaItem as VMVideoItem?
		if (videoItem == null || mSurfaceTexture == null) return false

		// 3. Decoder 설정.
		val format = videoItem.mediaFormat
		try {
			mDecoder = MediaCodec.createDecoderByType(videoItem.mimeType)
			format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0)
			mDecoder!!.configure(format, mSurfaceTexture!!.reSurface(), null, 0)
			mDecoder!!.start()
			this.confirmReady()

			return true
		} catch (e: Exception) {
			e.printStackTrace()
			// Frees a codec that was created before configure or start threw.
			mDecoder?.release()
			mDecoder = null

			return false
		}
	}

	override fun releaseInternal() {
		// The surface reference is dropped before the parent class releases the rest.
		mSurfaceTexture = null
		super.releaseInternal()
	}

	private fun confirmReady() {
		// 소스를 처음으로 되돌리고, 재생 구간의 시작 값으로 mCurrentTime 을 초기화한다.
		this.resetDecodingStatus()
		this.seekSourceToStart()

		mCurrentTime = mMediaItem!!.displayTimeRange.start.copy()

		// 첫 번째 동영상 frame 을 decoding 한다.
		this.decodeToTime(mCurrentTime)
		// The first frame is decoded only so it reaches the surface. The decoder is then rewound
		// so playback starts again from the range start with input already queued.
		this.resetDecoderToStart()
	}

	private fun resetDecoderToStart() {
		try {
			// Decoder 에 연관 된 속성 변수들을 모두 초기화 하고, 소스 상태도 처음으로 시작한다.
			this.resetDecodingStatus()

			mDecoder?.flush()
			this.seekSourceToStart()

			// 현재 재생 시간을 재생 구간의 시작으로 설정하고, 버퍼에 데이터를 채운다.
			mCurrentTime = mMediaItem!!.displayTimeRange.start.copy()
			// Queues up to two samples ahead so the next decode has input waiting. It stops early
			// at EOS or when no input buffer is free.
			this.fillDecoderInput(2)
		} catch (e: Error) {
			e.printStackTrace()
		}
	}

	private fun decodeToTime(time: CMTime) {
		// 디코딩 해야 하는 동영상 소스에 대한 시간을 설정한다. (마이크로 초 단위로 변환)
		val sourceTime = mMediaItem!!.timeInSource(time)
		// Converts seconds to microseconds to match codec timestamps. For example, 1.5 s gives
		// 1_500_000.
		val targetTime = (sourceTime.seconds * 1_000_000L).toLong()

		// 마지막으로 디코딩 한 시간이 targetTime 이상이면, 더 이상 진행을 하지 않는다.
		if (mDecodeTime >= targetTime) return

		// 소스가 끝나기 전까지 또는 decodeTime 가 targetTime 값에 도달할 때까지 Decoding 동작을 진행한다.
		// 1. consumeDecoderOutput() 을 호출해 디코딩 된 데이터를 꺼내고 그 timestamp 를 받는다.
		// 2. feedDecoderInput() 을 호출해 입력 버퍼에 데이터를 전달하고, 성공하면 소스를 진행시킨다.
		while (!mEOS) {
			val decodedTime = consumeDecoderOutput(targetTime)
			// When no frame came out, this is -1, so the loop keeps going until a frame at or
			// after the target is rendered or EOS is set.
			mDecodeTime = decodedTime
			if (decodedTime >= targetTime) {
				break
			}

			// 입력 버퍼에 decode 데이터를 전달한다.
			if (feedDecoderInput() >= 0L) {
				this.advanceSource()
			}
		}

		// 다음 디코딩을 위해 입력 버퍼를 미리 채운다.
		this.fillDecoderInput(2)
	}

	private fun fillDecoderInput(maxCount: Int) {
        var count = 0
        while (!mEOS && count < maxCount) {
            val pts = feedDecoderInput()
            if (pts < 0) {
	            break
            }

            this.advanceSource()
            count++
        }
    }

	// 디코딩 버퍼에 유입되는 영상 데이터의 크기와 시간 정보를 전달한다.
	private fun feedDecoderInput(): Long {
		// Decode 하고자 하는 비디오 파일의 extractor 를 가져온다.
		val extractor = mMediaItem!!.extractor ?: run {
			Log.d("tester", "feedDecoderInput() - extractor is null. ${mMediaItem!!.filePath}")
			return -1L
		}
		if (mInputEOS) return -1L
		val inputBufIndex = mDecoder!!.dequeueInputBuffer(300)
		if (inputBufIndex < 0) return -1L

		val inputBuf = mDecoder!!.getInputBuffer(inputBufIndex)
		val sampleSize = extractor.readSampleData(inputBuf!!, 0)
		return if (sampleSize < 0) {
			// 더 이상 읽을 데이터가 없으면 EOS queueing (flags=4)
			mDecoder!!.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
			mInputEOS = true
			-1L
		} else {
			// 원본 타임스탬프(us)를 그대로 사용하여 enqueue 한다.
			val pts = extractor.sampleTime
			mDecoder!!.queueInputBuffer(inputBufIndex, 0, sampleSize, pts, 0)
			pts
		}
	}

	// 디코딩 된 버퍼를 Renderer 에게 전달하고 시간 값을 반환한다.
	private fun consumeDecoderOutput(renderTime: Long): Long {
		return try {
			val outIndex = mDecoder!!.dequeueOutputBuffer(mBufferInfo, 300)
			// EOS is taken from the output side. It ends the loops in decodeToTime and
			// fillDecoderInput.
			mEOS = (mBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
			if (outIndex >= 0) {
				// 출력 버퍼 크기가 0 보다 클 때만 render 한다.
				val shouldRender = mBufferInfo.size > 0
				// Empty buffers, such as an EOS-only buffer, are released without rendering and
				// return -1, so they never count as reaching the target.
				val ptsUs = if (shouldRender) mBufferInfo.presentationTimeUs else -1L

				mDecoder!!.releaseOutputBuffer(outIndex, shouldRender)
				ptsUs
			} else {
				-1L
			}
		} catch (e: Exception) {
			e.printStackTrace()
			Log.d("tester", "내가 미쳤어")
			-1L
		}
	}

	private fun debugMsg(detail: String): String {
		return "VLPlayUnitVideoImpl($mTag).$detail"
	}

	override fun debugString(builder: StringBuilder, depth: Int) {
		for (i in 0 until depth) {
			builder.append("\t")
		}
		builder.append("<VLPlayUnitVideoImpl")

		builder.append("\n state=")
		builder.append(currentState)

		builder.append(" iEOS=")
		builder.append(mInputEOS)

		builder.append(" EOS=")
		builder.append(mEOS)

		builder.append("/>\n")
	}
}
