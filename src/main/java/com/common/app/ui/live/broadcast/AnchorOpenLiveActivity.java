/*
 * Prepares a broadcast: it prefills title and notice from the intent's Room, then gates opening
 * behind camera permissions and a network probe. The click handler shows a loading dialog and
 * starts the RTC last-mile probe. The registered listener receives the probe result and either
 * calls startLive or shows a network error. startLive sends the edited title and notice to
 * openRoom, then hands the returned Room to AnchorLiveActivity and finishes. The RTC engine is
 * initialised and the listener registered in onCreate, and the listener is removed in onDestroy.
 */
package com.common.app.ui.live.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.agora.RtcEventListener;
import com.common.app.agora.RtcManager;
import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.MessageDialog;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Room;
import com.common.app.ui.App;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.permission.PermissionUtils;
import com.mobi.ensugar.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 开播设置
 */
public class AnchorOpenLiveActivity extends BaseActivity {

    /**
     * Used only to prefill the two text fields; the room that is opened comes back from openRoom
     * instead.
     */
    private Room room;
    private OpenLivePageHolder pageHolder;

    /**
     * The editors are read at request time, so the text sent is whatever the anchor edited after
     * the prefill.
     */
    private class OpenLivePageHolder extends ActivityToolbarHelper {

        private AppCompatEditText titleEdit;
        private AppCompatEditText noticeEdit;

        OpenLivePageHolder(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(AnchorOpenLiveActivity.this.getString(R.string.live)));
            titleEdit = (AppCompatEditText) findViewById(R.id.et_room_title);
            noticeEdit = (AppCompatEditText) findViewById(R.id.et_room_notice);
        }

        String getNoticeText() {
            return noticeEdit.getEditableText().toString();
        }

        String getTitleText() {
            return titleEdit.getEditableText().toString();
        }

        void fillRoomInfo(Room room) {
            titleEdit.setText(room.signature);
            noticeEdit.setText(room.notice);
        }
    }

    public static Intent newIntent(Context context, Room room) {
        return new Intent(context, AnchorOpenLiveActivity.class)
                .putExtra("intent_data_key", room);
    }

    /**
     * Created when permission is granted, or by the probe callback if still null. It is dismissed
     * here only on a poor probe result; otherwise it is handed to BaseObserver with the openRoom
     * request.
     */
    private MessageDialog loadingDialog;

    /**
     * Sends the current title and notice with a fixed third argument of 0. On success it starts
     * AnchorLiveActivity with the server's Room rather than the intent's, and finishes so Back
     * from the live screen does not return here.
     */
    private void startLive() {
        //请求开播接口
        ApiClient.getInstance().getApiService()
                .openRoom(pageHolder.getTitleText(), pageHolder.getNoticeText(), 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Room>(getSelf(), loadingDialog) {
                    @Override
                    public void onSuccess(Room room) {
                        //启动开播界面
                        ActivityNavigator.startActivity(getSelf(), AnchorLiveActivity.newIntent(getSelf(), room));
                        finish();
                    }
                });
    }

    /**
     * Nothing is requested until the camera permissions are granted. Then a loading dialog is
     * shown and the probe started; its result arrives in liveStatusListener. A denial only logs.
     */
    public void onClickOpenLive(View view) {

        PermissionUtils.requestPermissions(getSelf(), new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionGranted(String permission) {
                base.util.log.Logger2.a("init requestPermission showPermissionGranted:" + permission);
                loadingDialog = DialogFactory.showLoadingDialog(getSelf());
                RtcManager.startLastmileProbe();
            }

            @Override
            public void onPermissionDenied(String permission, boolean denied) {
                base.util.log.Logger2.a("init requestPermission showPermissionDenied:" + permission + "-showPermissionDenied->" + denied);
            }
        }, PermissionUtils.cameraPermissions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_open_live);
        pageHolder = new OpenLivePageHolder(this);

        room = (Room) getIntent().getParcelableExtra("intent_data_key");
        pageHolder.fillRoomInfo(room);

        // Engine setup and listener registration happen here, before the click handler can start a
        // probe.
        RtcManager.initEngine();
        RtcManager.registerListener(liveStatusListener);
    }

    /**
     * The probe is stopped on its first result. Quality 1, 2 or 3 proceeds to startLive, and any
     * other value, such as 4, dismisses the loading dialog and shows an error dialog with only a
     * confirm button. Both branches post their UI work through App.getHelper().runOnUiThread.
     */
    private RtcEventListener liveStatusListener = new RtcEventListener() {

        @Override
        public void onLastmileQuality(int quality) {
            super.onLastmileQuality(quality);

            RtcManager.stopLastmileProbe();
            if (quality == 1
                    || quality == 2
                    || quality == 3) {

                App.getHelper().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog == null) {
                            loadingDialog = DialogFactory.showLoadingDialog(getSelf());
                        }
                        startLive();
                    }
                });

            } else {
                App.getHelper().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        new CommonDialog.CommonDialogBuilder(getSelf())
                                .setMessage(getString(R.string.live_open_check_network_error))
                                .setCancelHidden(true)
                                .create()
                                .show();
                    }
                });
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistered before super so a late probe result does not reach a destroyed activity.
        RtcManager.unregisterListener(liveStatusListener);
        super.onDestroy();
    }
}
