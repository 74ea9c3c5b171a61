/*
 * Runs the anchor's live broadcast screen. onCreate reads the Room from the intent, starts and
 * configures the RTC engine, marks an anchor built from the room as online, and starts pushing
 * through LivePushView with a BeautyCamera attached. Leaving always goes through the same dialog,
 * whether from Back or from the push view's close callback: the anchor either skips scheduling or
 * picks a next opening time. Both paths end in the closeRoom request, and the room is notified and
 * the channel left only after that request succeeds. EventBus messages fill the send-message view,
 * and hiding the keyboard collapses its input.
 */
package com.common.app.ui.live.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.common.app.account.ApiClient;
import com.common.app.agora.RtcManager;
import com.common.app.camera.BeautyCamera;
import com.common.app.common.base.ActivityHolder;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.MessageDialog;
import com.common.app.event.EventMessage;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.Room;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.common.app.live.state.LiveRoomManager;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.GsonProvider;
import com.common.app.helper.PickerFactory;
import com.common.app.helper.StatusBarHelper;
import com.common.app.helper.TimeUtils;
import com.common.app.widget.online.KeyboardHeightListener;
import com.common.app.widget.online.LivePushView;
import com.common.app.widget.online.SendMessageView;
import com.mobi.ensugar.R;

import java.util.Calendar;
import java.util.Date;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnchorLiveActivity extends BaseActivity implements LivePushView.LiveChangeListener, KeyboardHeightListener.KeyboardStateCallback {

    /**
     * Set once in onCreate from the intent extra. Its anchor is replaced there by an online
     * Anchor, and its room_no addresses both the closeRoom request and the room broadcast.
     */
    private Room room;
    private LiveViewHolder liveViews;
    private BeautyCamera beautyCamera;

    /**
     * Closes the room on the server with nextTime, which is either a "yyyy-MM-dd HH:mm" string
     * from the picker or an empty string when the anchor skips scheduling. The loading dialog is
     * handed to BaseObserver. Only the success path notifies the room, leaves the channel and
     * finishes, so after a failed request this method neither leaves the channel nor closes the
     * screen.
     */
    private void updateNextOpenTime(String nextTime) {
        MessageDialog loading = DialogFactory.showLoadingDialog(this);
        ApiClient.getInstance().getApiService().closeRoom(nextTime, room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, loading) {
                    @Override
                    public void onSuccess(Object o) {
                        //广播直播结束消息
                        RoomMessage roomMessage = new RoomMessage();
                        roomMessage.type = 22;
                        // Relies on onCreate having stored the online anchor on room; the message
                        // carries that anchor.
                        roomMessage.anchor = room.anchor;
                        LiveRoomManager.sendRoomMessageTo(room.room_no, roomMessage);

                        // The channel is left before finish, so the RTC session ends before
                        // onDestroy pauses capture and releases the camera.
                        RtcManager.leaveChannel();
                        finish();
                    }
                });
    }

    public static Intent newIntent(Context context, Room room) {
        return new Intent(context, AnchorLiveActivity.class)
                .putExtra("intent_data_key", room);
    }

    private class LiveViewHolder extends ActivityHolder {
        private LivePushView livePushView;
        private SendMessageView sendMessageView;

        LiveViewHolder(Activity activity) {
            super(activity);

            livePushView = (LivePushView) findViewById(R.id.live_online_view);
            sendMessageView = (SendMessageView) findViewById(R.id.send_message_view);
        }
    }

    /**
     * The picker starts at now and is bounded from now up to TimeUtils.getFutureDate(1). The type
     * array shows the month, day, hour and minute columns and hides year and seconds. The chosen
     * date is formatted to minutes and passed straight to updateNextOpenTime, so picking a time
     * both schedules the next opening and closes the room.
     */
    private void showOpenTimePicker() {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(new Date());

        Calendar endDate = Calendar.getInstance();
        endDate.setTime(TimeUtils.getFutureDate(1));

        Calendar startDate = Calendar.getInstance();
        startDate.setTime(new Date());

        PickerFactory.createTimePicker(this, getString(R.string.live_next_open_time_title), new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        String text = TimeUtils.formatDate(date, "yyyy-MM-dd HH:mm");

                        updateNextOpenTime(text);
                    }
                })
                .setType(new boolean[]{false, true, true, true, true, false})
                .setDate(selectedDate)
                .setRangDate(startDate, endDate).build()
                .show();
    }

    /**
     * Routed through onBackPressed so the close button and Back share the same scheduling dialog.
     */
    @Override
    public void onClose() {
        onBackPressed();
    }

    /**
     * Does not call super, so Back never finishes the activity directly; in this class the screen
     * finishes only after closeRoom succeeds. Cancel closes the room without a next time, and
     * confirm opens the time picker first.
     */
    @Override
    public void onBackPressed() {
        new CommonDialog.CommonDialogBuilder(getSelf())
                .setMessage(getString(R.string.live_next_open_setting_msg))
                .setCancelText(getString(R.string.live_next_not_setting))
                .setConfirmText(getString(R.string.live_next_go_setting))
                .setCancelListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onClick(CommonDialog dialog, View v) {
                        updateNextOpenTime("");
                    }
                })
                .setConfirmListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onClick(CommonDialog dialog, View v) {
                        showOpenTimePicker();
                    }
                }).create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.initStatusBar(this);
        setContentView(R.layout.activity_anchor_live);
        liveViews = new LiveViewHolder(this);

        // Read before the RTC setup because room.config is needed on the next lines; the code
        // assumes the extra is present.
        room = (Room) getIntent().getParcelableExtra("intent_data_key");
        RtcManager.initEngine();
        RtcManager.applyConfig(room.config, true);

        // The anchor is marked online and stored back on room before startLive, so the push view
        // and the later closing broadcast both see it.
        Anchor anchor = Anchor.createAnchor(room);
        anchor.is_anchor_online = 1;
        room.anchor = anchor;

        // The camera is attached to the push view before startLive is called.
        beautyCamera = new BeautyCamera(this);
        liveViews.livePushView.setBeautyCamera(beautyCamera);
        liveViews.livePushView.startLive(room);
        liveViews.livePushView.setOnLiveChangeListener(this);

        initKeyboardHeightListener();

        EventBus eventBus = EventBus.getDefault();
        // Guarded because EventBus throws if the same subscriber registers twice.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Capture is paused before super.onDestroy. The camera is released only if onCreate got
        // far enough to create it.
        LiveRoomManager.pauseCapture();
        super.onDestroy();
        if (beautyCamera != null) {
            beautyCamera.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        String name = event.name;
        switch (name) {
            //主播打开发信息输入框
            case "live_open_send_message_view":
                if (!TextUtils.isEmpty(event.data)) {
                    SendMessage message = GsonProvider.getGson().fromJson(event.data, SendMessage.class);
                    liveViews.sendMessageView.setMessage(message);
                }
                break;
        }
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        liveViews.sendMessageView.hideMessageInput();
    }
}
