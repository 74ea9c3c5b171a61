/*
 * A press-and-hold voice recorder panel that inflates its own layout, starts hidden and drives an
 * AudioRecorder set to a minimum duration of 2000 and a maximum of 10 * 1000. Touch events on the
 * record icon start and stop the recorder and switch the labels and background between the idle
 * and recording looks. The recorder reports back through this view's listener methods, which post
 * their work through App.getHelper().runOnUiThread: progress updates the time label, and a
 * successful result goes to the RecordCallback and hides the panel. show() makes the panel visible
 * again with its labels reset.
 */
package com.common.app.widget.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.audio.AudioRecorder;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.helper.TimeUtils;
import com.common.app.helper.ToastUtils;
import com.common.app.ui.App;
import com.mobi.ensugar.R;

/**
 * 语音录制View
 */
public class RecordVoiceView extends FrameLayout implements AudioRecorder.OnRecordListener {
    private RecordViewHolder holder;
    private AudioRecorder recorder;
    private RecordCallback callback;

    public RecordVoiceView(Context context) {
        this(context, null);
    }

    public RecordVoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // Inflated with attachToRoot false and then added explicitly, so the holder can bind the
        // child views first while the root parent still supplies the layout params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_record_voice, this, false);
        holder = new RecordViewHolder(view);
        addView(view);

        // The panel starts out GONE; a caller has to call show() before the user can record.
        hide();

        recorder = new AudioRecorder(getContext());
        recorder.setMinDuration(2000L);
        recorder.setMaxDuration(10 * 1000L);
        recorder.setOnRecordListener(this);

        // Press and hold: ACTION_DOWN starts recording and ACTION_UP or ACTION_CANCEL stops it.
        // All other actions, including moves, are ignored.
        holder.recordIcon.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recorder.start2();
                        showRecordingUi();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        recorder.stop();
                        // The UI is reset as soon as the finger lifts; the recording outcome
                        // arrives later through onRecordResult, which resets it again.
                        resetUi();
                        break;
                    default:
                        break;
                }
                // Returning true consumes the gesture from ACTION_DOWN onward, which is what lets
                // the icon receive the matching ACTION_UP or ACTION_CANCEL that stops the
                // recorder.
                return true;
            }
        });
    }

    /**
     * Restores the idle look: the hold-to-record label, the zero time label and the light
     * background. It runs from show(), on release and after every result.
     */
    private void resetUi() {
        holder.statusText.setText(R.string.long_click_record);
        holder.timeText.setText(R.string.time_0);
        holder.layout.setBackgroundResource(R.color.color_EEEEEE);
    }

    private void showRecordingUi() {
        holder.statusText.setText(R.string.recording);
        holder.layout.setBackgroundResource(R.color.color_CCCCCC);
    }

    @Override
    public void onProgress(final long progress) {
        // The time label may only be changed on the UI thread, so the formatting as mm:ss happens
        // inside the posted Runnable.
        App.getHelper().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                holder.timeText.setText(TimeUtils.formatTime(progress, "mm:ss"));
            }
        });
    }

    @Override
    public void onRecordResult(final String path, final long duration, final boolean success) {
        App.getHelper().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On success the clip's path and duration go to the callback, if one is set, and
                // the panel closes; with no callback the result is dropped. On failure the panel
                // stays open with a toast so the user can try again.
                if (success) {
                    if (callback != null) {
                        callback.onRecordComplete(path, duration);
                    }
                    hide();
                } else {
                    ToastUtils.show(getContext(), R.string.record_voice_not_enough);
                }
                // Runs in both branches, so the labels are always back in the idle state after a
                // result.
                resetUi();
            }
        });
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
        resetUi();
    }

    /**
     * Hides the panel directly on the calling thread without resetting labels or showing a toast,
     * unlike onRecordResult.
     */
    @Override
    public void onFail() {
        hide();
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    /**
     * Caches the child views of the inflated layout so the touch handler and UI updates don't look
     * them up again.
     */
    private class RecordViewHolder extends BaseViewHolder {
        private View layout;
        private TextView timeText;
        private TextView statusText;
        private ImageView recordIcon;

        RecordViewHolder(View itemView) {
            super(itemView);
            layout = findViewById(R.id.ll_record_view);
            timeText = (TextView) findViewById(R.id.tv_record_time);
            statusText = (TextView) findViewById(R.id.tv_record_status);
            recordIcon = (ImageView) findViewById(R.id.iv_record);
        }
    }

    /**
     * Receives a finished recording's file path and duration; it is called only when the recorder
     * reports success.
     */
    public interface RecordCallback {
        void onRecordComplete(String path, long duration);
    }
}
