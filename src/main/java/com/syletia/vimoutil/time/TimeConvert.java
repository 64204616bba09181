/*
 * Formats millisecond durations as clock text and maps times linearly onto pixel positions and
 * fade alpha values. The four formatters split the input using the hour, minute and second
 * constants and pad minutes and seconds to two digits. They differ only in whether an hour field
 * appears, and in whether a truncated tenths digit is appended or the seconds are rounded instead.
 * The String overload parses a decimal millisecond count and passes it to the long formatter. All
 * methods are static and keep no state.
 */
package com.syletia.vimoutil.time;

public class TimeConvert {
    private static final long MILLIS = 1000L;
    private static final long MILLIS_MIN = 60000L;
    private static final long MILLIS_HOUR = 3600000L;

    /**
     * Tenths are truncated, not rounded. For 3,723,456 ms: 1 hour leaves 123,456 ms, which is 2
     * minutes, then 3,456 ms gives 3 seconds, and 456 ms gives tenth 4, so the result is
     * "1:02:03.4". Hours are not padded and may run past two digits.
     */
    public static String timeToStringHHMMSS_S(long millis) {
        StringBuilder builder = new StringBuilder();
        if (millis == 0L) {
            return "0:00:00.0";
        } else {
            long hours = millis / MILLIS_HOUR;
            long minutes = millis % MILLIS_HOUR / MILLIS_MIN;
            long seconds = millis % MILLIS_MIN / MILLIS;
            long tenths = millis % MILLIS / 100L;
            if (hours > 0L) {
                builder.append(hours);
            } else {
                builder.append("0");
            }

            builder.append(":");
            if (minutes == 0L) {
                builder.append("00");
            } else if (minutes < 10L) {
                builder.append("0");
                builder.append(minutes);
            } else {
                builder.append(minutes);
            }

            builder.append(":");
            if (seconds == 0L) {
                builder.append("00");
            } else if (seconds < 10L) {
                builder.append("0");
                builder.append(seconds);
            } else {
                builder.append(seconds);
            }

            builder.append(".").append(tenths);
            return builder.toString();
        }
    }

    /**
     * Example of the rounding: 59,500 ms becomes 60,000 and prints "0:01:00", while 59,499 ms
     * becomes 59,000 and prints "0:00:59".
     */
    public static String timeToStringHHMMSS(long millis) {
        if (millis == 0L) {
            return "0:00:00";
        } else {
            // seconds are rounded to the nearest whole second, carrying into minutes and hours
            millis = (millis + 500L) / MILLIS * MILLIS;
            long hours = millis / MILLIS_HOUR;
            long minutes = millis % MILLIS_HOUR / MILLIS_MIN;
            long seconds = millis % MILLIS_MIN / MILLIS;
            String minuteText = String.valueOf(minutes);
            String secondText = String.valueOf(seconds);
            String hourText;
            if (minutes == 0L) {
                minuteText = "00";
            } else if (minutes < 10L) {
                minuteText = "0" + minuteText;
            }

            if (seconds == 0L) {
                secondText = "00";
            } else if (seconds < 10L) {
                secondText = "0" + secondText;
            }

            hourText = String.valueOf(hours);
            if (hours > 0L) {
                return hourText + ":" + minuteText + ":" + secondText;
            } else {
                return "0" + ":" + minuteText + ":" + secondText;
            }
        }
    }

    /**
     * Minutes are the whole count, not capped at 59, so 3,723,456 ms prints "62:03.4". Tenths are
     * truncated as in the hour form.
     */
    public static String timeToStringMMSS_S(long millis) {
        StringBuilder builder = new StringBuilder();
        if (millis == 0L) {
            return "00:00.0";
        } else {
            long minutes = millis / MILLIS_MIN;
            long seconds = millis % MILLIS_MIN / MILLIS;
            long tenths = millis % MILLIS / 100L;
            if (minutes == 0L) {
                builder.append("00");
            } else if (minutes < 10L) {
                builder.append("0");
                builder.append(minutes);
            } else {
                builder.append(minutes);
            }

            builder.append(":");
            if (seconds == 0L) {
                builder.append("00");
            } else if (seconds < 10L) {
                builder.append("0");
                builder.append(seconds);
            } else {
                builder.append(seconds);
            }

            builder.append(".").append(tenths);
            return builder.toString();
        }
    }

    /**
     * Works like the rounding hour formatter but has no hour field, so an hour or more shows as
     * minutes above 59; for example, 3,600,000 ms gives "60:00".
     */
    public static String timeToStringMMSS(long millis) {
        if (millis == 0L) {
            return "00:00";
        } else {
            // seconds are rounded to the nearest whole second, carrying into minutes
            millis = (millis + 500L) / MILLIS * MILLIS;
            long minutes = millis / MILLIS_MIN;
            long seconds = millis % MILLIS_MIN / MILLIS;
            String minuteText = String.valueOf(minutes);
            String secondText = String.valueOf(seconds);
            if (minutes == 0L) {
                minuteText = "00";
            } else if (minutes < 10L) {
                minuteText = "0" + minuteText;
            }

            if (seconds == 0L) {
                secondText = "00";
            } else if (seconds < 10L) {
                secondText = "0" + secondText;
            }

            return minuteText + ":" + secondText;
        }
    }

    /**
     * The text is read as a base-10 millisecond count. Null, empty or non-numeric text yields
     * "0:00:00", and a parse failure also prints the exception first.
     */
    public static String timeToStringHHMMSS(String text) {
        if (text != null && text.length() != 0 && text.compareTo("") != 0) {
            long value = 0L;

            try {
                value = Long.parseLong(text);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return "0:00:00";
            }

            return timeToStringHHMMSS(value);
        } else {
            return "0:00:00";
        }
    }

    /**
     * Maps a pixel position on a bar of totalPixels to a time by proportion; for example, pixel
     * 150 of 600 with a duration of 120,000 ms gives 30,000 ms. The float math truncates toward
     * zero and keeps only about seven significant digits.
     */
    public static long PixelToTimaAtDuration(int pixel, long duration, int totalPixels) {
        return (long) ((float) pixel / (float) totalPixels * (float) duration);
    }

    /**
     * Inverse of the pixel-to-time mapping: 30,000 ms of 120,000 ms on 600 pixels gives pixel 150,
     * truncated toward zero.
     */
    public static int TimeToPixelAtDuration(long time, long duration, int totalPixels) {
        return (int) ((float) time / (float) duration * (float) totalPixels);
    }

    /**
     * Fraction of the duration elapsed; for example, 250 of 1000 gives 0.25. The value is not
     * clamped, so times outside 0..duration give values outside 0..1.
     */
    public static float fadeInAlphaFromTime(long time, long duration) {
        return (float) time / (float) duration;
    }

    /**
     * Complement of the fade-in value: 250 of 1000 gives 0.75.
     */
    public static float fadeOutAlphaFromTime(long time, long duration) {
        return 1.0F - (float) time / (float) duration;
    }
}
