/*
 * Records microphone audio while the button is held. ACTION_DOWN starts a MediaRecorder that
 * writes AAC in MPEG-4 to a temporary file beside the save path. Move events track whether the
 * finger is above the cancel line. ACTION_UP or ACTION_CANCEL hands off to finishRecording, which
 * stops and releases the recorder and decides whether to keep the clip. Only a kept clip replaces
 * the saved file and reaches the listener.
 */
package com.elbera.communityclient.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

/**
 * 按住说话的录音按钮: recording runs while the finger is down and goes into the save path; on
 * release the listener gets the path and the length in milliseconds. Sliding the finger up off
 * the button and releasing cancels; a clip under a second is dropped. A new clip replaces the
 * file only when it is kept, so a dropped one leaves the previous recording as it was.
 */
public class RecordButton extends Button {

    public interface OnFinishedRecordListener {
        void onFinishedRecord(String audioPath, long time);
    }

    private static final long MIN_TIME = 1000;

    private String mSavePath;
    private OnFinishedRecordListener mListener;
    private MediaRecorder mRecorder;
    private File mTempFile;
    private long mStartTime;
    private boolean mCancel;
    private CharSequence mIdleText;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps text set in the layout as the idle label, and otherwise falls back to the built-in
        // label.
        mIdleText = getText().length() > 0 ? getText() : "按住 说话";
        setText(mIdleText);
    }

    public void setSavePath(String path) {
        mSavePath = path;
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mRecorder != null) {
                    // The cancel zone starts one full button height above the top. For example, a
                    // 120 px button cancels once y goes below -120.
                    boolean cancel = event.getY() < -getHeight();
                    // The text changes only when the finger crosses the line, not on every move.
                    if (cancel != mCancel) {
                        mCancel = cancel;
                        setText(cancel ? "松开手指, 取消录音" : "松开 结束");
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                // Release keeps the clip unless the finger is in the cancel zone; a system
                // ACTION_CANCEL always drops it.
                finishRecording(!mCancel);
                return true;
            case MotionEvent.ACTION_CANCEL:
                finishRecording(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startRecording() {
        // With no save path nothing is recorded, and finishRecording then returns early because
        // mRecorder stays null.
        if (mSavePath == null) {
            return;
        }
        mTempFile = new File(mSavePath + ".tmp");
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mTempFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // A recorder that failed during setup is released and cleared, so releasing the finger
            // later does nothing.
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(getContext(), "无法录音", Toast.LENGTH_SHORT).show();
            return;
        }
        mStartTime = SystemClock.elapsedRealtime();
        mCancel = false;
        setPressed(true);
        setText("松开 结束");
    }

    private void finishRecording(boolean keep) {
        setPressed(false);
        setText(mIdleText);
        if (mRecorder == null) {
            return;
        }
        // The length runs from start to release, measured before stop, on the elapsed-time clock,
        // which does not jump with wall-clock changes.
        long time = SystemClock.elapsedRealtime() - mStartTime;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() 在几乎没录到内容时会抛出, 这段录音不要了
            keep = false;
        }
        mRecorder.release();
        mRecorder = null;
        // Only a clip that would otherwise be kept shows the too-short message; for example, 800
        // ms is dropped with that message.
        if (keep && time < MIN_TIME) {
            keep = false;
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
        }
        if (!keep) {
            mTempFile.delete();
            return;
        }
        File target = new File(mSavePath);
        // The old file is removed and the temporary file takes its name before the listener is
        // given the path.
        target.delete();
        mTempFile.renameTo(target);
        if (mListener != null) {
            mListener.onFinishedRecord(mSavePath, time);
        }
    }
}
