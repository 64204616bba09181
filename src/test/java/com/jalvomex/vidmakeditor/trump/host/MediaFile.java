/*
 * Reads an MP4 or a PCM WAV file into what the host's media shadows serve: a MIME type, the
 * longest track's duration, the first video track's size and rotation, and per track a MediaFormat
 * with its samples joined end to end. read chooses the parser from the first bytes. mp4 walks
 * boxes through box and boxes, which return [start, end) body ranges in a buffer over the whole
 * file. It builds each track's format from its sample description and hands its sample table to
 * samples, skipping tracks that are neither AVC nor AAC. wav reads the fmt chunk and the first
 * data chunk after it.
 */
package com.jalvomex.vidmakeditor.trump.host;

import android.media.AudioFormat;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * What a device's media framework reads from a media file, read here from the file's own header and
 * data: an MP4 (its moov box: mdhd, tkhd, stsd with avcC or esds, and the samples through stsc, stco
 * or co64 and stsz) with H.264 and AAC tracks, or a WAV of 8- or 16-bit PCM. Each track comes as the
 * MediaFormat a device's MediaExtractor gives (H.264 parameter sets and samples with start codes)
 * and its samples one after the other.
 */
public final class MediaFile {
    /**
     * The four-byte Annex B start code written before each parameter set and NAL unit.
     */
    private static final byte[] START_CODE = {0, 0, 0, 1};

    public String mime;
    public long durationUs;
    public int width, height, rotation;
    public boolean hasVideo, hasAudio;
    /**
     * formats and samples are parallel lists: samples.get(i) holds all of track i's samples end to
     * end.
     */
    public final List<MediaFormat> formats = new ArrayList<>();
    public final List<byte[]> samples = new ArrayList<>();

    /** The file's description; null when it is neither an MP4 nor a PCM WAV. */
    public static MediaFile read(File file) throws IOException {
        // The whole file is read into memory; the buffer stays big-endian, as MP4 is, and only WAV
        // switches to little-endian.
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
        // A RIFF header with WAVE at byte 8 means WAV; an ftyp box first means MP4; anything else
        // gives null.
        if (b.limit() >= 12 && tag(b, 0).equals("RIFF") && tag(b, 8).equals("WAVE")) return wav(b.order(ByteOrder.LITTLE_ENDIAN));
        if (b.limit() >= 8 && tag(b, 4).equals("ftyp")) return mp4(b);
        return null;
    }

    private static MediaFile mp4(ByteBuffer b) {
        MediaFile m = new MediaFile();
        m.mime = "video/mp4";
        // Searches the whole file for moov, then each trak inside it.
        int[] moov = box(b, new int[]{0, b.limit()}, "moov");
        for (int[] trak : boxes(b, moov, "trak")) {
            int[] mdia = box(b, trak, "mdia"), stbl = box(b, box(b, mdia, "minf"), "stbl");
            // mdhd is a full box: version byte and three flag bytes, then creation and
            // modification times of four bytes in version 0 or eight in version 1, so the
            // timescale sits at 12 or 20 and the duration at 16 or 24.
            int p = box(b, mdia, "mdhd")[0];
            boolean v1 = b.get(p) == 1;
            long scale = b.getInt(p + (v1 ? 20 : 12)) & 0xffffffffL;
            long duration = v1 ? b.getLong(p + 24) : b.getInt(p + 16) & 0xffffffffL;
            // The first sample entry, past stsd's version, flags and entry count; its type is at
            // entry + 4.
            int entry = box(b, stbl, "stsd")[0] + 8;
            MediaFormat format;
            int nalLength = 0;
            switch (tag(b, entry + 4)) {
                case "avc1":
                case "avc3": {
                    // In a visual sample entry width and height are 16-bit fields at 32 and 34;
                    // the avcC child starts after the 86-byte entry header and ends with the
                    // entry.
                    format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, b.getShort(entry + 32) & 0xffff, b.getShort(entry + 34) & 0xffff);
                    int[] avcC = box(b, new int[]{entry + 86, entry + b.getInt(entry)}, "avcC");
                    // The low two bits of avcC's fifth byte are the NAL length size minus one,
                    // e.g. 3 gives 4-byte prefixes.
                    nalLength = (b.get(avcC[0] + 4) & 3) + 1;
                    p = avcC[0] + 5;
                    for (String csd : new String[]{"csd-0", "csd-1"}) {     // the SPSs, then the PPSs
                        ByteArrayOutputStream sets = new ByteArrayOutputStream();
                        // The SPS count is the low five bits of its byte, the PPS count a full
                        // byte; each set has a 16-bit length and is written after a start code.
                        for (int n = b.get(p++) & (csd.equals("csd-0") ? 31 : 255); n > 0; n--) {
                            int length = b.getShort(p) & 0xffff;
                            sets.write(START_CODE, 0, 4);
                            sets.write(b.array(), p + 2, length);
                            p += 2 + length;
                        }
                        format.setByteBuffer(csd, ByteBuffer.wrap(sets.toByteArray()));
                    }
                    // Rotation goes on the format only when nonzero; the file's width, height and
                    // rotation come from the first video track only.
                    int rotation = rotation(b, box(b, trak, "tkhd")[0]);
                    if (rotation != 0) format.setInteger(MediaFormat.KEY_ROTATION, rotation);
                    if (!m.hasVideo) {
                        m.width = format.getInteger(MediaFormat.KEY_WIDTH);
                        m.height = format.getInteger(MediaFormat.KEY_HEIGHT);
                        m.rotation = rotation;
                    }
                    m.hasVideo = true;
                    break;
                }
                case "mp4a": {
                    // Sound sample entry: version at 16, channel count at 24, sample rate as 16.16
                    // fixed point at 32, where >>> 16 keeps the whole part; children follow at 36,
                    // or 16 bytes later for version 1 and 36 later for version 2.
                    int version = b.getShort(entry + 16);
                    format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, b.getInt(entry + 32) >>> 16, b.getShort(entry + 24));
                    int[] kids = {entry + 36 + (version == 1 ? 16 : version == 2 ? 36 : 0), entry + b.getInt(entry)};
                    // esds is a full box, so its ES_Descriptor starts four bytes in.
                    p = descriptor(b, box(b, kids, "esds")[0] + 4);    // ES_Descriptor
                    // The ES_Descriptor's flags byte follows the 2-byte ES_ID: 0x80 adds a 2-byte
                    // dependency id, 0x40 a URL after a length byte, 0x20 a 2-byte OCR id.
                    int flags = b.get(p + 2);
                    p += 3;
                    if ((flags & 0x80) != 0) p += 2;
                    if ((flags & 0x40) != 0) p += 1 + (b.get(p) & 0xff);
                    if ((flags & 0x20) != 0) p += 2;
                    // The DecoderConfigDescriptor's fixed fields (object type, stream type, buffer
                    // size, maximum and average bitrate) take 13 bytes; its first child is the
                    // DecoderSpecificInfo.
                    p = descriptor(b, p) + 13;                  // DecoderConfigDescriptor
                    int end = p;
                    p = descriptor(b, p);                       // DecoderSpecificInfo: the AudioSpecificConfig
                    int length = 0;
                    // The length bytes lie between the tag byte at end and the body at p, seven
                    // bits each; e.g. 0x80 0x80 0x80 0x02 gives 2.
                    for (int i = end + 1; i < p; i++) length = (length << 7) | (b.get(i) & 0x7f);
                    // slice() makes the AudioSpecificConfig begin at position zero of its own
                    // buffer while still sharing the file's bytes.
                    format.setByteBuffer("csd-0", ByteBuffer.wrap(b.array(), p, length).slice());
                    m.hasAudio = true;
                    break;
                }
                default:
                    // Any other entry type skips the track: it gets no format and its duration
                    // does not count.
                    continue;
            }
            // Multiplies before dividing to keep precision; e.g. 90000 units at a timescale of
            // 90000 is 1000000 µs. The file's duration is the longest added track's.
            long durationUs = duration * 1000000L / scale;
            format.setLong(MediaFormat.KEY_DURATION, durationUs);
            m.durationUs = Math.max(m.durationUs, durationUs);
            m.add(format, samples(b, stbl, nalLength, format));
        }
        return m;
    }

    /**
     * The track's samples in order (stsc lays them in the chunks of stco or co64, stsz gives their
     * sizes); the largest is the format's max-input-size.
     */
    private static byte[] samples(ByteBuffer b, int[] stbl, int nalLength, MediaFormat format) {
        // stsz, stsc and stco or co64 are full boxes, so each count or value starts four bytes
        // into the body.
        int stsz = box(b, stbl, "stsz")[0], stsc = box(b, stbl, "stsc")[0];
        int[] stco = box(b, stbl, "stco");
        // Without stco, the chunk offsets are 64-bit and come from co64.
        boolean wide = stco == null;
        int co = (wide ? box(b, stbl, "co64") : stco)[0];
        // A nonzero fixed size means every sample has it and stsz holds no table; runs is stsc's
        // entry count.
        int fixed = b.getInt(stsz + 4), count = b.getInt(stsz + 8), runs = b.getInt(stsc + 4), maxSize = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // stsc entries are 12 bytes with a 1-based first chunk, so run advances once chunk + 1
        // reaches the next entry's first chunk; e.g. entries (1, 10) and (3, 5) give 10 samples to
        // each of chunks 1 and 2, then 5 to each later chunk.
        for (int chunk = 0, run = 0, s = 0; chunk < b.getInt(co + 4) && s < count; chunk++) {
            while (run + 1 < runs && b.getInt(stsc + 8 + 12 * (run + 1)) <= chunk + 1) run++;
            long offset = wide ? b.getLong(co + 8 + 8 * chunk) : b.getInt(co + 8 + 4 * chunk) & 0xffffffffL;
            // A chunk's samples lie back to back from its offset, and the walk stops when either
            // the chunks or the samples run out.
            for (int k = b.getInt(stsc + 12 + 12 * run); k > 0 && s < count; k--, s++) {
                int size = fixed != 0 ? fixed : b.getInt(stsz + 12 + 4 * s), start = out.size();
                if (nalLength == 0) {
                    out.write(b.array(), (int) offset, size);
                } else {                                        // length-prefixed NAL units to start codes
                    // Each prefix of nalLength bytes becomes a 4-byte start code, so with 2-byte
                    // prefixes a sample grows 2 bytes per NAL unit; maxSize measures the written
                    // size.
                    for (int p = (int) offset; p < offset + size; ) {
                        int length = 0;
                        for (int i = 0; i < nalLength; i++) length = (length << 8) | (b.get(p++) & 0xff);
                        out.write(START_CODE, 0, 4);
                        out.write(b.array(), p, length);
                        p += length;
                    }
                }
                maxSize = Math.max(maxSize, out.size() - start);
                offset += size;
            }
        }
        // The largest sample as written, so an input buffer of this size holds any of them.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxSize);
        return out.toByteArray();
    }

    private static MediaFile wav(ByteBuffer b) {
        int fmt = -1;
        // Chunks start after the 12-byte RIFF header; each is an id and a 32-bit length, then a
        // body padded to an even length.
        for (int p = 12; p + 8 <= b.limit(); ) {
            String id = tag(b, p);
            int length = b.getInt(p + 4);
            if (id.equals("fmt ")) {
                fmt = p + 8;
            } else if (id.equals("data") && fmt >= 0) {
                // In fmt the format tag is at 0 (1 is PCM), channels at 2, sample rate at 4 and
                // bits per sample at 14; only 8- or 16-bit PCM is read.
                int channels = b.getShort(fmt + 2), rate = b.getInt(fmt + 4), bits = b.getShort(fmt + 14);
                if (b.getShort(fmt) != 1 || (bits != 8 && bits != 16)) return null;
                // A header not yet completed (a recording being written) tells no length: the data runs to the end.
                if (length <= 0 || p + 8 + length > b.limit()) length = b.limit() - p - 8;
                // Drops a trailing partial frame; e.g. 16-bit stereo frames are 4 bytes, so 176401
                // becomes 176400, which at 44100 Hz is 1000000 µs.
                length -= length % (channels * bits / 8);
                MediaFile m = new MediaFile();
                m.mime = "audio/x-wav";
                m.hasAudio = true;
                m.durationUs = length / (channels * bits / 8) * 1000000L / rate;
                MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, rate, channels);
                format.setInteger(MediaFormat.KEY_PCM_ENCODING, bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT);
                format.setLong(MediaFormat.KEY_DURATION, m.durationUs);
                byte[] pcm = new byte[length];
                // Copies the data chunk's body from just past its 8-byte header.
                b.position(p + 8);
                b.get(pcm);
                m.add(format, pcm);
                return m;
            }
            p += 8 + length + (length & 1);
        }
        // A file with no data chunk after a fmt chunk gives null.
        return null;
    }

    private void add(MediaFormat format, byte[] data) {
        formats.add(format);
        samples.add(data);
    }

    /** tkhd's matrix as a device reads it: a quarter, half or three-quarter turn, else 0. */
    private static int rotation(ByteBuffer b, int tkhd) {
        // The matrix follows tkhd's times, track id, duration and reserved fields, at 40 in
        // version 0 and 52 in version 1; its values are 16.16 fixed point, so one is 0x10000.
        int m = tkhd + (b.get(tkhd) == 1 ? 52 : 40), one = 0x10000;
        int a = b.getInt(m), bb = b.getInt(m + 4), c = b.getInt(m + 12), d = b.getInt(m + 16);
        // Reads a, b, c and d at 0, 4, 12 and 16; only exact turn matrices match, so any scaling
        // or shear gives 0.
        if (a == 0 && bb == one && c == -one && d == 0) return 90;
        if (a == -one && bb == 0 && c == 0 && d == -one) return 180;
        if (a == 0 && bb == -one && c == one && d == 0) return 270;
        return 0;
    }

    /** The start of a descriptor's body (after its tag and its length of up to four bytes). */
    private static int descriptor(ByteBuffer b, int p) {
        // Skips the tag byte, then the length bytes, each of which has its high bit set except the
        // last.
        p++;
        while ((b.get(p++) & 0x80) != 0) { }
        return p;
    }

    /** The bodies [start, end) of the boxes of that type inside the body given. */
    private static List<int[]> boxes(ByteBuffer b, int[] body, String type) {
        List<int[]> found = new ArrayList<>();
        for (int p = body[0]; p + 8 <= body[1]; ) {
            // A size of 1 means a 64-bit size follows the type, making a 16-byte header; 0 means
            // the box runs to the end of the enclosing body.
            long size = b.getInt(p) & 0xffffffffL;
            int head = 8;
            if (size == 1) {
                size = b.getLong(p + 8);
                head = 16;
            } else if (size == 0) {
                size = body[1] - p;
            }
            // A size smaller than its header would not move p forward, so the scan stops there.
            if (size < head) break;
            // A body's end is clamped to the enclosing body's end.
            if (tag(b, p + 4).equals(type)) found.add(new int[]{p + head, (int) Math.min(p + size, body[1])});
            p += size;
        }
        return found;
    }

    private static int[] box(ByteBuffer b, int[] body, String type) {
        List<int[]> found = boxes(b, body, type);
        // The first box of the type, or null when there is none.
        return found.isEmpty() ? null : found.get(0);
    }

    private static String tag(ByteBuffer b, int p) {
        // ISO-8859-1 maps each byte to one character, so four-character codes compare exactly.
        return new String(b.array(), p, 4, StandardCharsets.ISO_8859_1);
    }

    @Override
    public String toString() {
        // A one-line summary, e.g. "audio/x-wav, 1000 ms, audio/raw 176400 bytes".
        StringBuilder sb = new StringBuilder(mime).append(", ").append(durationUs / 1000).append(" ms");
        if (hasVideo) sb.append(", ").append(width).append('x').append(height).append(rotation != 0 ? " turned " + rotation : "");
        for (int i = 0; i < formats.size(); i++) {
            sb.append(", ").append(formats.get(i).getString(MediaFormat.KEY_MIME)).append(' ').append(samples.get(i).length).append(" bytes");
        }
        return sb.toString();
    }
}
