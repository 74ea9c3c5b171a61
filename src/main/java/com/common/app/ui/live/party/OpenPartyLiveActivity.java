/*
 * Collects a title and notice for a party room and opens it once a network check passes. The Room
 * passed in the intent prefills the form, and the RTC engine is started with a listener
 * registered. Tapping open requests camera permissions; once granted, a loading dialog shows and a
 * last-mile probe starts. The probe result arrives in networkListener, which either creates the
 * room through the API and hands it to LiveVideoActivity via LiveRoomManager, or shows a network
 * error dialog.
 */
package com.common.app.ui.live.party;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import base.util.log.Logger2;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.MessageDialog;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.Room;
import com.common.app.agora.RtcEventListener;
import com.common.app.agora.RtcManager;
import com.common.app.ui.App;
import com.common.app.live.state.LiveRoomManager;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.permission.PermissionUtils;
import com.mobi.ensugar.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * description：开party房间
 */
public class OpenPartyLiveActivity extends BaseActivity {

    private TitleNoticeView formView;
    private Room room;
    /**
     * Shared by the permission callback, the probe listener and the openRoom observer, so one
     * loading dialog spans from the permission grant to the room request's result.
     */
    private MessageDialog loadingDialog;

    /**
     * The room travels as a Parcelable extra under intent_data_key, which onCreate reads back.
     */
    public static Intent getOpenPartyIntent(Context context, Room room){
        return new Intent(context, OpenPartyLiveActivity.class)
                .putExtra("intent_data_key", room);
    }

    /**
     * Handles one probe result: the probe is stopped at once, then the UI work is posted through
     * App.getHelper() instead of running inside the callback.
     */
    private RtcEventListener networkListener = new RtcEventListener() {
        @Override
        public void onLastmileQuality(int quality) {
            super.onLastmileQuality(quality);
            RtcManager.stopLastmileProbe();

            // Quality values 1, 2 and 3 continue to room creation; any other value ends the flow
            // with an error dialog.
            if (quality == 1 || quality == 2 || quality == 3){
                App.getHelper().post(new Runnable() {
                    @Override
                    public void run() {
                        // A loading dialog is created only if none exists, so the one shown at
                        // permission grant is reused.
                        if (loadingDialog == null){
                            loadingDialog = DialogFactory.showLoadingDialog(getSelf());
                        }
                        createRoomAndOpen();
                    }
                });

            }else {

                App.getHelper().post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        // The error dialog hides its cancel button, and tapping open again starts
                        // a new probe.
                        new CommonDialog.CommonDialogBuilder(getSelf())
                                .setMessage(getString(R.string.live_open_check_network_error))
                                .setCancelHidden(true)
                                .create().show();
                    }
                });

            }
        }
    };

    /**
     * Form helper on the toolbar: it adds the title view and reads the two edit fields.
     */
    private class TitleNoticeView extends ActivityToolbarHelper{
        private AppCompatEditText titleEdit;
        private AppCompatEditText noticeEdit;
        TitleNoticeView(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(OpenPartyLiveActivity.this.getString(R.string.party_live)));
            titleEdit = (AppCompatEditText) findViewById(R.id.et_room_title);
            noticeEdit = (AppCompatEditText) findViewById(R.id.et_room_notice);
        }

        String getNotice(){
            return noticeEdit.getEditableText().toString();
        }

        String getTitle(){
            return titleEdit.getEditableText().toString();
        }

        /**
         * The room's signature fills the title field and its notice fills the notice field.
         */
        void fillRoomFields(Room room){
            titleEdit.setText(room.signature);
            noticeEdit.setText(room.notice);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_open_party_live);

        formView = new TitleNoticeView(this);
        // A missing room closes the screen before the engine is initialised or the listener
        // registered.
        room = getIntent().getParcelableExtra("intent_data_key");
        if (room == null) {
            finish();
            return;
        }
        formView.fillRoomFields(room);

        RtcManager.initEngine();
        RtcManager.registerListener(networkListener);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate and runs before super.onDestroy.
        RtcManager.unregisterListener(networkListener);
        super.onDestroy();
    }

    /**
     * Sends the form's title and notice. On success the returned room gets an anchor built from
     * itself and marked is_anchor = 1. It is then stored in LiveRoomManager.room with enabled set,
     * and LiveVideoActivity, which reads that static room, is started before this screen finishes.
     */
    private void createRoomAndOpen(){
        ApiClient.getInstance().getApiService()
                .openRoom(formView.getTitle(), formView.getNotice(),-1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Room>(getSelf(), loadingDialog) {
                    @Override
                    public void onSuccess(Room room) {
                        Anchor anchor = Anchor.createAnchor(room);
                        anchor.is_anchor = 1;
                        room.anchor = anchor;

                        LiveRoomManager.room = room;
                        LiveRoomManager.enabled = true;

                        Intent intent = LiveVideoActivity.getLiveVideoIntent(getSelf());
                        ActivityNavigator.startActivity(getSelf(), intent);
                        finish();
                    }
                });
    }

    /**
     * Click handler for the open button; a denied permission only produces a log line.
     */
    public void onClickOpenLive(View view) {
        PermissionUtils.requestPermissions(getSelf(), new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionGranted(String permission) {
                Logger2.log("init requestPermission showPermissionGranted:" + permission);
                loadingDialog = DialogFactory.showLoadingDialog(getSelf());
                //start auto detect
                RtcManager.startLastmileProbe();
            }

            @Override
            public void onPermissionDenied(String permission, boolean showPermissionDenied) {
                Logger2.log( "init requestPermission showPermissionDenied:" + permission + "-showPermissionDenied->" + showPermissionDenied);
            }

        }, PermissionUtils.cameraPermissions );
    }
}
