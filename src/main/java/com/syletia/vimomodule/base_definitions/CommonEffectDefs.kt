package com.syletia.vimomodule.base_definitions

import kotlin.math.sqrt

object CommonEffectDefs {
	var BLUR_REF_PIXELS: Float // 블러 효과 적용 시 기준 픽셀 수
        private set
	var BLUR_REF_RADIUS_FACTOR: Float // 블러 효과 적용 시 기준 radius 팩터
        private set
	var BLUR_MIN_SIGMA: Float // 블러 효과의 최소 sigma 값
        private set
	var BLUR_DEF_SIGMA: Float // 블러 효과의 기본 sigma 값
        private set
	var BLUR_MAX_SIGMA: Float // 블러 효과의 최대 sigma 값
        private set
	var BLUR_MIN_RADIUS: Float // 블러 효과의 최소 radius 값
        private set
	var BLUR_DEF_RADIUS: Float // 블러 효과의 기본 radius 값
        private set
	var BLUR_MAX_RADIUS: Float // 블러 효과의 최대 radius 값
        private set

	var PIXELLATE_REF_PIXELS: Float
        private set
    var PIXELLATE_MIN_RADIUS: Float
        private set
    var PIXELLATE_DEF_RADIUS: Float
        private set
    var PIXELLATE_MAX_RADIUS: Float
        private set

	init {
		BLUR_REF_PIXELS = 2073600f // 1920 * 1080
		BLUR_REF_RADIUS_FACTOR = 3.7f

		BLUR_MIN_SIGMA = 1.0f
		BLUR_DEF_SIGMA = 35.0f
		BLUR_MAX_SIGMA = 71.0f

		// 위의 최소, 기본, 최대 sigma 값을 기반으로 radius 값을 구한다.
		BLUR_MIN_RADIUS = BLUR_REF_RADIUS_FACTOR * BLUR_MIN_SIGMA
		BLUR_DEF_RADIUS = BLUR_REF_RADIUS_FACTOR * BLUR_DEF_SIGMA
		BLUR_MAX_RADIUS = BLUR_REF_RADIUS_FACTOR * BLUR_MAX_SIGMA

		PIXELLATE_REF_PIXELS = 2073600f
		PIXELLATE_MIN_RADIUS = 1f
		PIXELLATE_DEF_RADIUS = 40f
		PIXELLATE_MAX_RADIUS = 80f
	}

	/**
	 * Scales by the linear size ratio to 1920x1080. For example, 960x540 (518400 pixels) gives
	 * sqrt(0.25) = 0.5.
	 */
	fun blurComputeAdjustFactor(pixelCount: Float): Float { return sqrt(pixelCount / BLUR_REF_PIXELS) }
	fun blurSigmaToRadius(sigma: Float): Float { return BLUR_REF_RADIUS_FACTOR * sigma }
	fun blurRadiusToSigma(radius: Float): Float { return radius / BLUR_REF_RADIUS_FACTOR }
	fun blurNormSigma(sigma: Float): Float {
		// Maps sigma 1..71 onto 0..100. The default sigma 35 gives about 48.6. The result is not
		// clamped, so a sigma outside the range falls outside 0..100.
		return 100.0f * (sigma - BLUR_MIN_SIGMA) / (BLUR_MAX_SIGMA - BLUR_MIN_SIGMA) }
	fun blurDenormSigma(norm: Float): Float {
		// Inverse of blurNormSigma: 0 gives 1, 100 gives 71.
		return BLUR_MIN_SIGMA + (0.01f * norm) * (BLUR_MAX_SIGMA - BLUR_MIN_SIGMA) }
	fun blurComputeAdjustedSigma(sigma: Float, adjust: Float): Float { return sigma * adjust }


	fun pixellateComputeAdjustFactor(pixelCount: Float): Float { return sqrt(pixelCount / PIXELLATE_REF_PIXELS) }
	/**
	 * Multiplies the radius by the factor from pixellateComputeAdjustFactor.
	 */
	fun pixellateComputeAdjustedSigma(radius: Float, adjust: Float): Float { return radius * adjust }
}
