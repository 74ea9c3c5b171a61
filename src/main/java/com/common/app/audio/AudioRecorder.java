package com.common.app.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import lib.storage.core.io.file.FileUtils2;

/**
 * Records the microphone to an AAC (.m4a) file with MediaRecorder. start2 begins a take and stop
 * ends it; a take that reaches the maximum duration stops by itself. A take shorter than the
 * minimum is deleted and reported as not successful. Listener calls arrive on the main thread.
 */
public class AudioRecorder {
    private static final long PROGRESS_INTERVAL = 100L;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long minDuration;
    private long maxDuration = Long.MAX_VALUE;
    private OnRecordListener listener;
    private MediaRecorder recorder;
    private String path;
    private long startTime;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed >= maxDuration) {
                stop();
                return;
            }
            if (listener != null) {
                listener.onProgress(elapsed);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public AudioRecorder(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setMinDuration(long minDuration) {
        this.minDuration = minDuration;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a new take unless one is running. Failing to open the file or the microphone calls
     * onFail.
     */
    public void start2() {
        if (recorder != null) {
            return;
        }
        MediaRecorder mediaRecorder = new MediaRecorder();
        path = null;
        try {
            File file = FileUtils2.createFile(context, Environment.DIRECTORY_MUSIC, ".m4a");
            path = file.getAbsolutePath();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            FileUtils2.deleteFile(path);
            path = null;
            if (listener != null) {
                listener.onFail();
            }
            return;
        }
        recorder = mediaRecorder;
        startTime = System.currentTimeMillis();
        handler.postDelayed(progressTask, PROGRESS_INTERVAL);
    }

    /**
     * Ends the running take, if any, and reports it. A take the recorder could not finish (one
     * stopped right after starting) counts as too short.
     */
    public void stop() {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(progressTask);
        long duration = Math.min(System.currentTimeMillis() - startTime, maxDuration);
        boolean finished = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            finished = false;
        }
        recorder.release();
        recorder = null;
        boolean success = finished && duration >= minDuration;
        if (!success) {
            FileUtils2.deleteFile(path);
        }
        if (listener != null) {
            listener.onRecordResult(path, duration, success);
        }
    }

    public interface OnRecordListener {
        /** Milliseconds recorded so far. */
        void onProgress(long progress);

        void onRecordResult(String path, long duration, boolean success);

        void onFail();
    }
}
