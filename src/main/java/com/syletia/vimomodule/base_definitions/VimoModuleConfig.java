/*
 * Holds the editor module's shared constants: time scales, clip, speed, transition, photo, text,
 * deco and audio limits, plus CMTime forms of several second values built when the class loads.
 * Every CMTime built from seconds here uses the nanosecond scale. DefaultWidthDp and Dim_Alpha are
 * not final, so they are global state that any code can change at runtime.
 */
package com.syletia.vimomodule.base_definitions;

import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;

public class VimoModuleConfig {

    /**
     * Ticks per second for each unit: 1,000, 1,000,000 and 1,000,000,000, each built as 1000 times
     * the one before.
     */
    public static final long TIME_SCALE_MILLIS = 1000;
    public static final long TIME_SCALE_MICRO  = 1000 * TIME_SCALE_MILLIS;
    public static final long TIME_SCALE_EXTRACTOR  = TIME_SCALE_MICRO;
    public static final long TIME_SCALE_NANO   = 1000 * TIME_SCALE_MICRO;

    /**
     * Values used this app whole life cycle
     */
    public static final float CLIP_MIN_DURATION             = 0.5f;
    public static final float CLIP_PHOTO_DEFAULT_DURATION   = 5.0f;
    public static final int MEDIA_PLAY_INTERVAL             = 41;

    public static final float CLIP_SPEED_MIN                = 0.1f;
    public static final float CLIP_SPEED_MAX                = 4.0f;
    public static final float CLIP_SPEED_STEP               = 0.1f;

    /**
     * Not final, so this is a shared mutable default: any caller can reassign it, and every later
     * reader sees the new value.
     */
    public static int DefaultWidthDp = 400;
    public static final int Project_Current_Version = 10;

    public static final int MEDIA_PLAYER_FPS                = 24;

    public static final int DECODER_TIMEOUT_US              = 300;
    public static final int ENCODER_TIMEOUT_US              = 300;
    public static final int MAX_THUMB_COUNT_PER_CLIP        = 20;



    // 최대 코덱 개수
    public static final int MaxCodecCount = 3;
    public static final int PlayerMaxCodecCount = 2;
    public static final int MaxAudioCodecCount = 4;

    public static final int SWF_FPS                   = 24;
    public static final int  AUDIO_PLAY_RATE          = 44100;
    public static final int  AUDIO_CHANNEL_COUNT      = 2;
    /**
     * 16 × 1024 = 16,384.
     */
    public static final int  AUDIO_MIN_BUFFER_SIZE  = 1024 * 16;
    /**
     * 1/24 s, about 0.0417 s, stored at the nanosecond scale, so roughly 41.67 million units. The
     * float literal keeps the fraction, where the int expression 1 / 24 would be 0.
     */
    public static final CMTime  MEDIA_PLAY_AUDIO_BUFFER_DURATION  = CMTime.NewWithSeconds(1.0f / MEDIA_PLAYER_FPS, TIME_SCALE_NANO);


    // RATIO between  Portion /  Clip
    public static final float Transition_MaxPortionInClip   = 0.4f;
    public static final float Transition_Default_Duration   = 1.5f;
    // Min/Max value
    public static final float Transition_MinDuration        = 0.f;
    public static final float Transition_MaxDuration        = 4.f;
    // Step Duration
    public static final float Transition_DurationStep       = 0.1f;


    // Setting Info, Min/Max value
    public static final float ProjectSetting_Min_Photo_Duration = 1.f;
    public static final float ProjectSetting_Max_Photo_Duration = 15.f;


    public static final float TEXT_DefaultDuration = 5.0f;

    public static final float DecoDuration_Multiplier = 3;
    public static final float DECO_MIN_DURATION = 0.1f;

    public static final int GIF_DEFAULT_FRAME_DELAY = 100;
    public static final int GIF_CACHE_INTERVAL = 15;
    public static final int Value_Percent = 100;

    /**
     * Not final, so it is shared mutable state like DefaultWidthDp.
     */
    public static float Dim_Alpha = 0.4f;
    public static final float SOUND_ANI_DURATION  = 2.5f;
    public static final float ACTOR_ANI_DURATION  = 0.5f;

    /**
     * Same 1/24 s as the audio buffer duration above. The next line is five such intervals, 5/24 ≈
     * 0.208 s.
     */
    public static final CMTime MEDIA_PLAY_INTERVAL_CMTIME            = CMTime.NewWithSeconds(1.0f / MEDIA_PLAYER_FPS, TIME_SCALE_NANO);
    public static final CMTime MEDIA_PLAY_INTERVAL5_CMTIME           = CMTime.NewWithSeconds(5.0f / MEDIA_PLAYER_FPS, TIME_SCALE_NANO);

    /**
     * Java runs static initializers from top to bottom, but these read only compile-time float
     * constants, so their values do not depend on placement.
     */
    public static final CMTime CLIP_MIN_DURATION_CMTIME              = CMTime.NewWithSeconds(CLIP_MIN_DURATION, TIME_SCALE_NANO);
    public static final CMTime CLIP_PHOTO_DEFAULT_DURATION_CMTIME    = CMTime.NewWithSeconds(CLIP_PHOTO_DEFAULT_DURATION, TIME_SCALE_NANO);
    
    public static final CMTime PhotoBlankSourceDuration = CMTime.New(5, 30);
    /**
     * Reads PhotoBlankSourceDuration, so that field must be initialized first; it stays above
     * because static initializers run in textual order.
     */
    public static final CMTimeRange PhotoBlankSourceRange = CMTimeRange.Make(CMTime.kCMTimeZero(), PhotoBlankSourceDuration);
    public static final int MAX_SUPPORTABLE_PHOTO_SIZE = 4096;


    public static final CMTime THUMB_MIN_PERIOD                      = CMTime.NewWithSeconds(1.0f, TIME_SCALE_NANO);

    public static final CMTime DECO_MIN_DURATION_CMTIME               = CMTime.NewWithSeconds(DECO_MIN_DURATION, TIME_SCALE_NANO);
    /**
     * 0.3 s, three times the 0.1 s minimum on the line above.
     */
    public static final CMTime DECO_DEF_DURATION_CMTIME              = CMTime.NewWithSeconds(0.3f, TIME_SCALE_NANO);
    public static final CMTime SOUND_ANI_DURATION_CMTIME             = CMTime.NewWithSeconds(SOUND_ANI_DURATION, TIME_SCALE_NANO);
    public static final CMTime ACTOR_ANI_DURATION_CMTIME             = CMTime.NewWithSeconds(ACTOR_ANI_DURATION, TIME_SCALE_NANO);

    public static final CMTime MOTION_PHOTO_DEFAULT_PLAY_TIME        = CMTime.NewWithSeconds(10.f, TIME_SCALE_NANO);

    public static final int MAGNET_RADIUS       = 6;
    public static final CMTime  PIP_DEFAULT_DURATION                   = CMTime.NewWithSeconds(3.0f, TIME_SCALE_NANO);


}
