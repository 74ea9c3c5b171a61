/*
 * Records a short camera video with beauty filtering while the user holds a record control, then
 * hands the file path back to the caller. Camera frames arrive on the GL thread through
 * FaceRenderer's callback, pass through FURenderer, and the returned texture goes to
 * onFrameAvailable, which feeds the current MediaVideoEncoder. A touch down creates a muxer with
 * video and audio encoders, and a background thread then polls the elapsed time, updates the
 * progress ring and stops at maxDuration. Releasing the control or reaching the limit shows cancel
 * and confirm; confirm returns the path only if at least minDuration was recorded. The UI, GL,
 * timer and encoder threads share the recording, recordedTime and encoder fields.
 */
package com.common.app.svideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import base.util.log.Logger2;
import lib.storage.core.io.file.FileUtils2;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarMenuItems;
import com.common.app.common.widget.CircularProgressView;
import com.common.app.common.widget.CommonDialog;
import com.common.app.camera.FaceRenderer;
import com.common.app.helper.DisplayUtils;
import com.common.app.helper.StatusBarHelper;
import com.common.app.helper.ToastUtils;
import com.faceunity.FURenderer;
import com.faceunity.encoder.MediaAudioEncoder;
import com.faceunity.encoder.MediaEncoder;
import com.faceunity.encoder.MediaMuxerWrapper;
import com.faceunity.encoder.MediaVideoEncoder;
import com.mobi.ensugar.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRecordActivity extends BaseActivity {
    /**
     * Millisecond limits; DEFAULT_MAX_DURATION and DEFAULT_MIN_DURATION are the fallbacks onCreate
     * uses when the starting intent lacks the matching extra.
     */
    public static int DEFAULT_MAX_DURATION = 10_000; //ms
    public static int DEFAULT_MIN_DURATION = 3_000; //ms
    public static int DEFAULT_DURATION_LIMIT = 5_000; //ms
    public static int DEFAULT_SHORT_DURATION = 3_000; //ms

    /**
     * Owns the camera preview on the GLSurfaceView and calls back into this class on the GL thread
     * for each frame.
     */
    private FaceRenderer previewRenderer;
    /**
     * Processes each preview texture on the GL thread, so it must exist before the first surface
     * callback fires.
     */
    private FURenderer beautyRenderer;

    /**
     * A new wrapper is built on every startRecording; stopRecording reads it through a local copy.
     */
    private MediaMuxerWrapper recorder;
    /**
     * Non-null only between onPrepared and onStopped; while it is null, frames are still shown but
     * not encoded.
     */
    private MediaVideoEncoder encoder;
    /**
     * Written by the progress thread and read on the UI thread by onBackPressed and the confirm
     * button; volatile keeps those reads current.
     */
    private volatile long recordedTime;
    /**
     * Loop condition of the progress thread, set by the touch handler and startRecording and
     * cleared by stopRecording, ACTION_UP, onStopped and resetRecordState.
     */
    private volatile boolean recording;
    /**
     * Set only when the time limit ends a recording, and cleared by resetRecordState.
     */
    private boolean recordFinished;

    /**
     * startTime is the wall-clock start used to compute recordedTime; firstFrameTime stays 0 until
     * the first encoded frame.
     */
    private long startTime, firstFrameTime = 0;
    private String videoPath;
    private RecordControls viewHolder;
    private ToolbarMenuItems menuHelper;
    /**
     * Both come from the intent in onCreate and must be read before RecordControls is built,
     * because its constructor sizes the progress ring with maxDuration.
     */
    private int maxDuration;
    private int minDuration;

    /**
     * Only MediaVideoEncoder instances are picked up in onPrepared. onStopped clears the encoder and recording, which also ends
     * the progress thread's loop.
     */
    private final MediaEncoder.MediaEncoderListener recorderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onPrepared(MediaEncoder event) {
            if (event instanceof MediaVideoEncoder) {
                final MediaVideoEncoder newEncoder = (MediaVideoEncoder) event;
                // The context must be read on the GL thread, and queueEvent guarantees that. Off
                // that thread EGL14.eglGetCurrentContext has no current context to return. The
                // encoder field is set only after setEglContext has run, so onFrameAvailable never uses an
                // encoder that has not yet been given the context.
                viewHolder.glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        newEncoder.setEglContext(EGL14.eglGetCurrentContext());
                        encoder = newEncoder;
                    }
                });
            }
        }

        @Override
        public void onStopped(MediaEncoder event) {
            encoder = null;
            recording = false;
        }
    };

    private void initComponents() {
        // The beauty renderer is created first so that the preview callbacks, which dereference
        // beautyRenderer, never see it null.
        initBeautyRenderer();
        initPreview();
    }

    private void initPreview() {
        // The GLES version has to be chosen before setRenderer is called on the surface view.
        viewHolder.glSurfaceView.setEGLContextClientVersion(2);
        previewRenderer = new FaceRenderer(this, viewHolder.glSurfaceView, new FaceRenderer.RendererCallback() {
            @Override
            public void onSurfaceDestroy() {
                Logger2.log("room onSurfaceDestroy");
                beautyRenderer.onSurfaceDestroyed();
            }

            @Override
            public int onDrawFrame(byte[] bytes, int textureId, int w, int h, float[] matrix, long timestamp) {
                // A fresh buffer the size of the camera bytes is allocated on every frame and
                // passed as FURenderer's read buffer.
                byte[] readBuffer = new byte[bytes.length];
                textureId = beautyRenderer.onDrawFrame(bytes, textureId, w, h, readBuffer, w, h);
                // The nanosecond timestamp is divided by FURenderer.NANOS_PER_MILLI before it
                // reaches the encoder path.
                VideoRecordActivity.this.onFrameAvailable(textureId, matrix, timestamp / FURenderer.NANOS_PER_MILLI);
                // Returning the processed texture means the preview shows the same filtered image
                // that is encoded.
                return textureId;
            }

            @Override
            public void onCameraChange(int width, int height) {
                beautyRenderer.onCameraChange(width, height);
            }

            @Override
            public void onSurfaceChanged(GL10 gl10, int width, int height) {
                Logger2.log("room onSurfaceChanged: " + gl10 + " " + width + " " + height);
            }

            @Override
            public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
                Logger2.log("room onSurfaceCreated: " + gl10 + " " + eglConfig);
                beautyRenderer.onSurfaceCreated();
            }
        });
        viewHolder.glSurfaceView.setRenderer(previewRenderer);
        // In this mode the surface draws only when a render is requested, not in a continuous
        // loop.
        viewHolder.glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        previewRenderer.resume();
        previewRenderer.start();
    }

    private void initBeautyRenderer() {
        // Tracks up to four faces and uses the GLSurfaceView's existing context instead of
        // creating its own EGL context; readback is off.
        beautyRenderer = new FURenderer.Builder(this)
                .maxFaces(4)
                .createEGLContext(false)
                .needReadBackImage(false)
                .inputTextureType(1)
                .build();
    }

    /**
     * The extra keys must match those read in onCreate; the recorded path comes back under
     * "result_intent_data".
     */
    public static Intent createIntent(Context context, int maxDuration, int minDuration) {
        return new Intent(context, VideoRecordActivity.class).putExtra("intent_data_key", maxDuration).putExtra("intent_data_key_two", minDuration);
    }

    private void discardRecording() {
        resetRecordState();
    }

    /**
     * Shared by discard, a failed start and a too-short confirm: it deletes any file already
     * written, returns the controls to idle and zeroes the counters.
     */
    private void resetRecordState() {
        if (!TextUtils.isEmpty(videoPath)) {
            FileUtils2.deleteFile(videoPath);
        }
        videoPath = "";
        viewHolder.progressView.setProcess(0);
        viewHolder.confirmButton.setVisibility(View.GONE);
        viewHolder.cancelButton.setVisibility(View.GONE);
        viewHolder.progressContainer.setVisibility(View.VISIBLE);
        viewHolder.updateRecordButton(false);

        recordedTime = 0;
        recordFinished = false;
        recording = false;
    }

    private void startRecording() {
        try {
            // A new .mp4 file is created under the movies directory, and its path is kept so that
            // a reset or the confirm result can use it.
            File file = FileUtils2.createFile(this, Environment.DIRECTORY_MOVIES, ".mp4");
            videoPath = file.getAbsolutePath();

            this.recorder = new MediaMuxerWrapper(videoPath);
            // Neither instance is kept here. The encoder reaches this class only through
            // recorderListener.onPrepared.
            new MediaVideoEncoder(recorder, recorderListener, previewRenderer.getWidth(), previewRenderer.getHeight());
            new MediaAudioEncoder(recorder, recorderListener);

            // prepare runs before startRecording on the muxer wrapper, and this order is kept.
            recorder.prepare();
            recorder.startRecording();

            // ACTION_DOWN has already set this flag; setting it again here, just before startTime,
            // lets the timer loop run from a fresh start time.
            recording = true;
            startTime = System.currentTimeMillis();

            startProgressTimer();
        } catch (Exception e) {
            // Any failure while setting up deletes the partial file and restores the idle
            // controls, leaving recording false.
            e.printStackTrace();
            resetRecordState();
        }
    }

    /**
     * Polls every 200 ms until recording turns false, which happens through stopRecording,
     * ACTION_UP or recorderListener.onStopped. The automatic stop can therefore come up to one tick late.
     * For example, with maxDuration 10000 it may fire when recordedTime reads about 10150. Views
     * are touched only through runOnUiThread.
     */
    private void startProgressTimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (recording) {
                        // Elapsed wall-clock time since startRecording, published for the UI
                        // thread.
                        recordedTime = System.currentTimeMillis() - startTime;
                        if (recordedTime >= maxDuration) {
                            // stopRecording clears recording, so the loop exits after this pass's
                            // sleep.
                            stopRecording();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This mirrors ACTION_UP, also filling the ring to maxDuration
                                    // and marking the recording finished.
                                    recordFinished = true;
                                    viewHolder.progressView.setProcess(maxDuration);
                                    viewHolder.cancelButton.setVisibility(View.VISIBLE);
                                    viewHolder.confirmButton.setVisibility(View.VISIBLE);
                                    viewHolder.progressContainer.setVisibility(View.INVISIBLE);
                                    menuHelper.firstItem.setVisible(true);
                                    viewHolder.updateRecordButton(false);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The cast is safe in practice because the value stays close
                                    // to maxDuration, which is an int.
                                    viewHolder.progressView.setProcess((int) recordedTime);
                                }
                            });
                        }
                        SystemClock.sleep(200L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void stopRecording() {
        // The flag is cleared first so the progress thread ends even if the muxer is null or slow
        // to stop.
        recording = false;
        // A local copy is taken so the null check and the call use the same instance.
        MediaMuxerWrapper recorder = this.recorder;
        if (recorder != null)
            recorder.stopRecording();
    }

    /**
     * Called on the GL thread from onFrame. The field is copied to a local because
     * recorderListener.onStopped may null it at any moment. firstFrameTime keeps the first timestamp seen
     * after an encoder exists, and 0 means none yet.
     */
    protected void onFrameAvailable(int textureId, float[] transformMatrix, long timestamp) {
        MediaVideoEncoder encoder = this.encoder;
        if (encoder != null) {
            encoder.frameAvailableSoon(textureId, transformMatrix);
            // 0 marks that no frame has been seen; nothing in this class resets it between
            // recordings.
            if (firstFrameTime == 0) {
                firstFrameTime = timestamp;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Once any time has been recorded, back asks for confirmation, and confirming finishes
        // without setting a result.
        if (recordedTime > 0) {
            new CommonDialog.CommonDialogBuilder(getSelf()).setMessage(getString(R.string.record_give_up_video)).setConfirmText(getString(R.string.give_up)).setConfirmListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onClick(CommonDialog dialog, View view) {
                    finish();
                }
            }).create().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setTranslucent(this);
        setContentView(R.layout.activity_record_video);

        // With no extras, an intent gets maxDuration 10000 and minDuration 3000.
        maxDuration = getIntent().getIntExtra("intent_data_key", DEFAULT_MAX_DURATION);
        minDuration = getIntent().getIntExtra("intent_data_key_two", DEFAULT_MIN_DURATION);

        viewHolder = new RecordControls(this);
        viewHolder.setToolbarTitle(getString(R.string.record_sort_video));
        initComponents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated into the custom toolbar; its first item flips the camera and is
        // hidden while recording.
        viewHolder.toolbar.inflateMenu(R.menu.menu_view);

        menuHelper = new ToolbarMenuItems(viewHolder.toolbar);
        menuHelper.setTitleAndIcon("", R.drawable.ql_flip_camera);
        menuHelper.firstItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (previewRenderer != null) {
                    previewRenderer.switchCamera();
                }
                // Returning false leaves the click unconsumed for other handlers.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The renderer follows the activity lifecycle: paused in onPause, resumed in onResume and
        // released here.
        if (previewRenderer != null)
            previewRenderer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (previewRenderer != null)
            previewRenderer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (previewRenderer != null)
            previewRenderer.resume();
    }

    /**
     * Finds and binds the recording controls, and switches them between the idle and recording
     * looks.
     */
    private class RecordControls extends ActivityToolbarHelper {
        private CircularProgressView progressView;
        private View progressContainer;
        private TextView cancelButton;
        private TextView confirmButton;
        private GLSurfaceView glSurfaceView;
        private ImageView recordIcon;
        private TextView recordLabel;

        RecordControls(Activity activity) {
            super(activity);
            StatusBarHelper.initStatusBar(activity, toolbar);
            setupActionBar((AppCompatActivity) activity, R.drawable.dy_close_btn);

            progressView = findView(R.id.progressView);
            progressContainer = findChildView(R.id.view_progressView);
            cancelButton = findView(R.id.iv_cancel);
            confirmButton = findView(R.id.iv_confirm);
            glSurfaceView = findView(R.id.glSurfaceView);

            // The ring's total is maxDuration, so the millisecond values passed to setProcess map
            // onto it directly; e.g. 5000 of 10000 fills half.
            progressView.setTotal(maxDuration);
            recordIcon = findView(R.id.iv_record);
            recordLabel = findView(R.id.tv_record);
            updateRecordButton(false);
            bindListeners();
        }

        @SuppressLint("ClickableViewAccessibility") void bindListeners() {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    discardRecording();
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.log("SVideo  now time:" + recordedTime + "-min time->" + minDuration);
                    // With minDuration 3000, a take of 3600 ms is returned to the caller; a take
                    // of 2400 ms shows a toast and is deleted by resetRecordState.
                    if (recordedTime >= minDuration) {
                        setResult(RESULT_OK, new Intent().putExtra("result_intent_data", videoPath));
                        finish();
                    } else {
                        ToastUtils.showToast(getSelf(), R.string.record_video_sort_time);
                        resetRecordState();
                    }
                }
            });
            progressContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The flag is set before startRecording; if the start fails,
                            // resetRecordState clears it again.
                            recording = true;
                            startRecording();
                            if (menuHelper != null) {
                                menuHelper.firstItem.setVisible(false);
                            }
                            confirmButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);
                            // Reading recording after startRecording makes the button show the
                            // real state, so it stays idle when the start failed.
                            RecordControls.this.updateRecordButton(getRecordActivity().recording);
                            break;
                        case MotionEvent.ACTION_UP:
                            // Stopping on release turns a hold into one take; the progress
                            // container is hidden so a new take needs cancel or confirm first.
                            recording = false;
                            stopRecording();
                            if (menuHelper != null)
                                menuHelper.firstItem.setVisible(true);
                            cancelButton.setVisibility(View.VISIBLE);
                            confirmButton.setVisibility(View.VISIBLE);
                            progressContainer.setVisibility(View.INVISIBLE);
                            RecordControls.this.updateRecordButton(getRecordActivity().recording);
                            break;
                    }
                    // Consuming every event keeps this view receiving the gesture, so ACTION_UP
                    // arrives after ACTION_DOWN.
                    return true;
                }
            });
        }

        void setToolbarTitle(String title) {
            // The title is added as a centred, ellipsized white text view at the end of the
            // toolbar.
            addViewAtEnd(createEllipsizedTextView(title, Gravity.CENTER, R.color.color_white));
        }

        /**
         * Recording shrinks the icon to 50dp and shows the progress ring; idle enlarges it to 70dp
         * and shows the label instead.
         */
        void updateRecordButton(boolean recording) {
            recordIcon.setImageResource(recording ? R.drawable.dy_video_on : R.drawable.dy_video_off);
            recordLabel.setText(VideoRecordActivity.this.getString(recording ? R.string.pause : R.string.record));
            FrameLayout.LayoutParams layoutParams;
            if (recording) {
                layoutParams = (FrameLayout.LayoutParams) recordIcon.getLayoutParams();
                layoutParams.width = (int) DisplayUtils.dpToPx(getSelf(), 50);
                layoutParams.height = (int) DisplayUtils.dpToPx(getSelf(), 50);
                recordLabel.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);

            } else {
                layoutParams = (FrameLayout.LayoutParams) recordIcon.getLayoutParams();
                layoutParams.width = (int) DisplayUtils.dpToPx(getSelf(), 70);
                layoutParams.height = (int) DisplayUtils.dpToPx(getSelf(), 70);
                recordLabel.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            }
            // Gravity is reset on both paths so the resized icon stays centred.
            layoutParams.gravity = Gravity.CENTER;
            recordIcon.setLayoutParams(layoutParams);
        }

        /**
         * Gives the listeners a direct handle on the outer activity, used to read its recording
         * flag.
         */
        final VideoRecordActivity getRecordActivity() {
            return VideoRecordActivity.this;
        }
    }
}
