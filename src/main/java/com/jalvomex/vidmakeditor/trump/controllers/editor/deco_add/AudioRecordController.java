/*
 * A state machine of idle, recording and recorded drives the buttons. startRecording opens the
 * microphone and the file, writes a placeholder header and starts a worker thread that copies
 * 16-bit samples into the file and counts them. closeRecorder stops the microphone, joins the
 * thread and rewrites the header with the final size. The UI thread reads the sample count and
 * peak level through volatile fields that the worker writes. The delegate is told at each step and
 * receives the same SoundRecordData this controller edits.
 */
package com.jalvomex.vidmakeditor.trump.controllers.editor.deco_add;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvomex.vidmakeditor.trump.R;
import com.jalvomex.vidmakeditor.trump.controllers.base.TimedControllerBase;
import com.syletia.vimomodule.deco.sound.SoundRecordData;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeRange;
import com.syletia.vimoutil.time.TimeConvert;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a WAV file in the project folder for a voice deco. Record starts at
 * the time the delegate returns from onPrepareRecording while the delegate plays the video; each
 * updateToTime stretches the deco to the play head. Stop closes the file and gives the deco its
 * path and length, Reset throws the take away (both show the deco at its new length), Done hands the deco over once something is
 * recorded, Cancel or back gives it up.
 */
public class AudioRecordController extends TimedControllerBase {

    /**
     * onPrepareRecording is called once per take, after the microphone and file opened.
     * onDecoUpdate always comes before onStopRecording and onResetRecording.
     */
    public interface Delegate {
        /** Returns the time the recording starts at. */
        CMTime onPrepareRecording(AudioRecordController controller, SoundRecordData data);
        void onStartRecording(AudioRecordController controller, SoundRecordData data);
        void onStopRecording(AudioRecordController controller, SoundRecordData data);
        void onResetRecording(AudioRecordController controller, SoundRecordData data);
        void onDecoUpdate(AudioRecordController controller, SoundRecordData data);
        void onComplete(AudioRecordController controller, SoundRecordData data);
        void onCancel(AudioRecordController controller, SoundRecordData data);
    }

    /**
     * Mono 16-bit at this rate is 88200 bytes per second of sound.
     */
    private static final int SAMPLE_RATE = 44100;
    private static final int WAV_HEADER_SIZE = 44;

    /**
     * Record moves IDLE to RECORDING. Stopping gives RECORDED, or IDLE if no sample was written.
     * Reset and Cancel return to IDLE.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_RECORDED = 2;

    @BindView(R.id.view_top_space) protected View mViewTopSpace;
    @BindView(R.id.btn_record) protected Button mBtnRecord;
    @BindView(R.id.btn_reset) protected Button mBtnReset;
    @BindView(R.id.btn_done) protected Button mBtnDone;
    @BindView(R.id.tv_record_time) protected TextView mTvTime;
    @BindView(R.id.view_record_level) protected ProgressBar mLevelBar;

    private int mTopSpace;
    private SoundRecordData mData;
    private CMTime mProjectDuration;
    private Delegate mDelegate;

    private int mState = STATE_IDLE;
    /**
     * Start of the deco's range for the current take. It is set in startRecording.
     */
    private CMTime mStartTime;
    /** One file a session: a new take after Reset writes it again, so the deco's sound id stays its name. */
    private File mFile;
    /**
     * Non-null only between startRecording and closeRecorder. closeRecorder uses it to tell
     * whether there is anything to stop.
     */
    private AudioRecord mRecorder;
    private RandomAccessFile mOut;
    private Thread mThread;
    /**
     * Loop condition of the worker. It is volatile so that false set on the UI thread is seen
     * there.
     */
    private volatile boolean mRecording = false;
    /**
     * During a take only the worker writes this. It is reset to 0 only while no worker runs.
     */
    private volatile long mSamples = 0;
    /**
     * Peak of the last block as a percentage, from 0 to 100.
     */
    private volatile int mLevel = 0;

    public AudioRecordController(int topSpace, SoundRecordData data, CMTime projectDuration, Delegate delegate) {
        super();
        mTopSpace = topSpace;
        mData = data;
        mProjectDuration = projectDuration.copy();
        mDelegate = delegate;
    }

    public AudioRecordController(Bundle args) {
        super(args);
    }

    @Override
    protected int layoutResID() {
        return R.layout.controller_deco_add_record;
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);
        mViewTopSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTopSpace));
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);
        update();
    }

    @Override
    protected void onDestroy() {
        // A controller taken away while recording leaves the microphone free.
        closeRecorder();
        // closeRecorder runs first; it never calls the delegate, so the order is safe.
        mDelegate = null;
        super.onDestroy();
    }

    @Override
    public boolean handleBack() {
        // The base class gets the first chance. Otherwise back cancels, and the event is always
        // consumed.
        if (super.handleBack()) return true;
        onBtnCancel();
        return true;
    }

    //==============================================================================================
    // buttons

    @OnClick(R.id.btn_record)
    protected void onBtnRecord() {
        // Record toggles start and stop. In RECORDED it does nothing, and updateUI also disables
        // the button then.
        if (mState == STATE_IDLE) {
            startRecording();
        } else if (mState == STATE_RECORDING) {
            stopRecording();
        }
    }

    @OnClick(R.id.btn_reset)
    protected void onBtnReset() {
        // Reset works only on a finished take.
        if (mState != STATE_RECORDED) return;

        // mFile is kept, so the next take rewrites the same path.
        mFile.delete();
        mSamples = 0;
        mState = STATE_IDLE;
        // The duration goes to zero and the range keeps its start with zero length, so the deco
        // shrinks in place.
        mData.setOrgDuration(CMTime.kCMTimeZero());
        mData.setTimeRange(CMTimeRange.Make(mData.getTimeRange().start, CMTime.kCMTimeZero()));
        if (mDelegate != null) mDelegate.onDecoUpdate(this, mData);
        if (mDelegate != null) mDelegate.onResetRecording(this, mData);
        update();
    }

    @OnClick(R.id.btn_done)
    protected void onBtnDone() {
        if (mState == STATE_RECORDING) stopRecording();
        // A running take is stopped first. A take with no samples falls back to IDLE, and Done
        // then does nothing.
        if (mState != STATE_RECORDED) return;

        if (mDelegate != null) mDelegate.onComplete(this, mData);
    }

    @OnClick(R.id.btn_cancel)
    protected void onBtnCancel() {
        // a running take is stopped as Stop does, so the editor unlocks what onPrepareRecording locked
        if (mState == STATE_RECORDING) stopRecording();
        // After stopRecording this only clears mRecording, since mRecorder is already null.
        closeRecorder();
        // mFile is null if no take was ever started.
        if (mFile != null) mFile.delete();
        mState = STATE_IDLE;
        if (mDelegate != null) mDelegate.onCancel(this, mData);
    }

    /** The player reached the end: stops as if Stop was pressed. */
    public void finishRecordingEx() {
        if (mState == STATE_RECORDING) stopRecording();
    }

    //==============================================================================================
    // time and UI

    @Override
    public void updateToTime(CMTime time) {
        super.updateToTime(time);

        if (mState == STATE_RECORDING) {
            // The end is clamped between the start and the project duration. With start 2 s and
            // duration 10 s, time 12 s gives end 10 s, and a seek to 1 s gives end 2 s, a
            // zero-length range.
            CMTime end = CMTime.Max(mStartTime, CMTime.Min(time, mProjectDuration));
            mData.setTimeRange(CMTimeRange.MakeFromTo(mStartTime, end));
            if (mDelegate != null) mDelegate.onDecoUpdate(this, mData);
        }
        updateUI();
    }

    private void updateUI() {
        // updateToTime can arrive while no view is bound.
        if (isViewDestroyed() || mBtnRecord == null) return;

        boolean recording = (mState == STATE_RECORDING);
        mBtnRecord.setText(recording ? R.string.editor_record_stop : R.string.editor_record_start);
        // Record is enabled except in RECORDED, Reset only in RECORDED, and Done in RECORDING or
        // RECORDED.
        mBtnRecord.setEnabled(mState != STATE_RECORDED);
        mBtnReset.setEnabled(mState == STATE_RECORDED);
        mBtnDone.setEnabled(mState != STATE_IDLE);
        // Samples are converted to milliseconds: 66150 * 1000 / 44100 = 1500 ms.
        mTvTime.setText(TimeConvert.timeToStringMMSS_S(mSamples * 1000L / SAMPLE_RATE));
        mLevelBar.setProgress(recording ? mLevel : 0);
    }

    //==============================================================================================
    // recording

    private void startRecording() {
        AudioRecord recorder = null;
        try {
            // Created once per controller, in the project folder or the app's files folder when
            // that is null.
            if (mFile == null) {
                String folder = mData.getProjectFolderPath();
                File dir = (folder != null) ? new File(folder) : getApplicationContext().getFilesDir();
                dir.mkdirs();
                mFile = new File(dir, "record_" + System.currentTimeMillis() + ".wav");
            }
            // SAMPLE_RATE / 5 = 8820 bytes, that is 4410 16-bit samples, or 0.1 s, matching the
            // worker's read block.
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // A recorder that could not open the microphone reports another state. Throwing sends
            // it through the same cleanup, so the state stays IDLE.
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) throw new IOException("microphone not initialised");

            mOut = new RandomAccessFile(mFile, "rw");
            // Truncates an earlier take written to the same file.
            mOut.setLength(0);
            // Placeholder header with zero data; closeRecorder fills in the sizes.
            writeWavHeader(mOut, 0);
        } catch (Exception e) {
            e.printStackTrace();
            if (recorder != null) recorder.release();
            if (mOut != null) {
                try {
                    mOut.close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
                mOut = null;
            }
            Toast.makeText(getApplicationContext(), R.string.editor_record_fail, Toast.LENGTH_LONG).show();
            return;
        }

        // Without a delegate the take starts at the current time.
        mStartTime = (mDelegate != null) ? mDelegate.onPrepareRecording(this, mData).copy() : mCurrentTime.copy();
        mData.setTimeRange(CMTimeRange.Make(mStartTime, CMTime.kCMTimeZero()));

        // No take runs past the end of the project.
        final long maxSamples = Math.max(0, (long) (CMTime.Sub(mProjectDuration, mStartTime).getSeconds() * SAMPLE_RATE));
        // The worker uses these locals, not the fields, which closeRecorder sets to null. With
        // duration 10 s and start 7.5 s the cap is 2.5 * 44100 = 110250 samples. A start past the
        // end gives 0, and the loop never runs.
        final AudioRecord rec = recorder;
        final RandomAccessFile out = mOut;
        mRecorder = recorder;
        mSamples = 0;
        mLevel = 0;
        // Set before the thread starts, so the loop's first check passes.
        mRecording = true;
        mState = STATE_RECORDING;
        rec.startRecording();

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 4410 samples per read, 0.1 s, and two bytes for each sample.
                short[] pcm = new short[SAMPLE_RATE / 10];
                byte[] bytes = new byte[pcm.length * 2];
                try {
                    while (mRecording && mSamples < maxSamples) {
                        int n = rec.read(pcm, 0, pcm.length);
                        // A negative count is an error code and ends the loop. Zero just reads
                        // again.
                        if (n < 0) break;
                        if (n == 0) continue;
                        // Trims the last block so the total never passes maxSamples. When the cap
                        // is reached the worker ends, but the state stays RECORDING until a stop.
                        n = (int) Math.min(n, maxSamples - mSamples);
                        int peak = 0;
                        for (int i = 0; i < n; i++) {
                            peak = Math.max(peak, Math.abs(pcm[i]));
                            // Little-endian order, low byte first: -2 (0xFFFE) is written as FE
                            // FF.
                            bytes[2 * i] = (byte) pcm[i];
                            bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
                        }
                        out.write(bytes, 0, 2 * n);
                        mSamples += n;
                        // Math.abs on the promoted int gives 32768 for -32768, so the level tops
                        // out at 100. A peak of 16384 gives 50.
                        mLevel = peak * 100 / 32768;
                    }
                } catch (IOException e) {
                    // A write error ends the worker; the samples counted so far stay.
                    e.printStackTrace();
                }
            }
        }, "AudioRecordController");
        mThread.start();

        if (mDelegate != null) mDelegate.onStartRecording(this, mData);
        update();
    }

    private void stopRecording() {
        closeRecorder();

        // An empty take deletes its file and returns to IDLE. The delegate is still told of the
        // update and the stop.
        if (mSamples == 0) {
            mFile.delete();
            mState = STATE_IDLE;
        } else {
            CMTime length = CMTime.New(mSamples, SAMPLE_RATE);
            mData.setSoundPath(mFile.getPath());
            mData.setOrgDuration(length);
            mData.setTimeRange(CMTimeRange.Make(mStartTime, length));
            mData.fitDuration(mProjectDuration);
            mState = STATE_RECORDED;
        }
        if (mDelegate != null) mDelegate.onDecoUpdate(this, mData);
        if (mDelegate != null) mDelegate.onStopRecording(this, mData);
        update();
    }

    /** Stops the microphone and the writer, and completes the WAV header of what was written. */
    private void closeRecorder() {
        // Cleared first so the worker leaves its loop even if stop() throws.
        mRecording = false;
        if (mRecorder == null) return;

        try {
            // stop() throws IllegalStateException on a recorder that is not recording. It is
            // caught so cleanup goes on.
            mRecorder.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        try {
            // Joining before the header is rewritten means the worker makes no write after the
            // final sizes. An interrupt is re-flagged on the thread.
            mThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mRecorder.release();
        mRecorder = null;
        mThread = null;

        try {
            // Two bytes per sample: 88200 samples give 176400 data bytes and a RIFF size of
            // 176436.
            writeWavHeader(mOut, mSamples * 2);
            mOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mOut = null;
    }

    /** The 44-byte header of a 16-bit mono PCM WAV file holding dataBytes bytes of samples. */
    private static void writeWavHeader(RandomAccessFile out, long dataBytes) throws IOException {
        byte[] h = new byte[WAV_HEADER_SIZE];
        System.arraycopy("RIFF".getBytes("US-ASCII"), 0, h, 0, 4);
        // The RIFF size is the file length minus the 8 bytes of "RIFF" and this field.
        putInt(h, 4, (int) (36 + dataBytes));
        System.arraycopy("WAVEfmt ".getBytes("US-ASCII"), 0, h, 8, 8);
        putInt(h, 16, 16);
        h[20] = 1;                  // PCM
        h[22] = 1;                  // mono
        putInt(h, 24, SAMPLE_RATE);
        // Byte rate: 44100 samples a second times 2 bytes, which is 88200.
        putInt(h, 28, SAMPLE_RATE * 2);
        h[32] = 2;                  // bytes a frame
        h[34] = 16;                 // bits a sample
        System.arraycopy("data".getBytes("US-ASCII"), 0, h, 36, 4);
        putInt(h, 40, (int) dataBytes);

        // Returns to the end afterwards, at least past the header, so later writes append instead
        // of overwriting samples.
        long end = Math.max(out.length(), WAV_HEADER_SIZE);
        out.seek(0);
        out.write(h);
        out.seek(end);
    }

    private static void putInt(byte[] b, int at, int v) {
        // Little-endian: 44100 = 0xAC44 is written as 44 AC 00 00.
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
    }
}
