/*
 * Screen for automatic greetings: it fetches greeting groups from the server, and each group has a
 * title switch and a list of text or voice items. loadData fetches the groups and replaces the
 * list, and each successful create or delete calls it again, so the screen follows the server and
 * not local edits. A text item goes from input dialog to saveGreet. A voice item goes from
 * permission to recording panel, then OSS upload, then saveGreet with the uploaded URL, and one
 * loading dialog spans both the upload and the save. Item holders reach back to the activity
 * through getActivity, which the delete listeners use to call deleteInfo.
 */
package com.common.app.ui.wo.greet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.call.CallAudioPlayer;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.gift.GreetPopup;
import com.common.app.permission.PermissionUtils;
import com.common.app.tabs.ItemHolder;
import com.common.app.tabs.SelectableItemGroup;
import com.common.app.helper.DialogFactory;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Greet;
import com.common.app.network.response.GreetData;
import com.common.app.network.response.GreetInfo;
import com.common.app.network.response.ResultData;
import com.common.app.widget.greet.GreetAddTextDialog;
import com.common.app.widget.record.RecordVoiceView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.mobi.ensugar.R;
import com.sheng.wang.media.model.FileBean;
import com.xfht.aliyunoss.OssUploadListener;
import com.xfht.aliyunoss.OssUploadTask;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import base.util.log.Logger2;

import java.util.LinkedList;

public class GreetSettingActivity extends BaseActivity {

    /**
     * The intent carries no extras, because the screen loads all of its data itself in onCreate.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, GreetSettingActivity.class);
    }

    /**
     * Toolbar helper that owns the list and the voice recording panel; it is created in onCreate
     * before anything touches it.
     */
    private GreetSettingView view;
    /**
     * Created once; loadData refills it instead of replacing it.
     */
    private GreetAdapter adapter;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greet);
        view = new GreetSettingView(this);
        adapter = new GreetAdapter(this);
        // setAdapterWithProgress shows a progress state until the first result or error arrives.
        view.recyclerView.setAdapterWithProgress(adapter);
        // Pull-to-refresh reruns the same fetch as the first load; onFinish there turns the
        // spinner off.
        view.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // Any touch on the list hides the recording panel, and returning false lets the list still
        // handle that touch for scrolling and clicks.
        view.recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                GreetSettingActivity.this.view.recordView.hide();
                return false;
            }
        });
        loadData();
    }

    /**
     * Runs the request on the io scheduler and delivers results on the main thread, because the
     * callbacks touch the adapter and views directly.
     */
    private void loadData() {
        ApiClient.getInstance().getApiService().getAutomaticGreets()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<GreetData>() {
                    @Override
                    public void onError(int code, String msg, GreetData data) {
                        super.onError(code, msg, data);
                        view.recyclerView.showError();
                    }

                    @Override
                    public void onSuccess(GreetData result) {
                        // Clearing before addAll makes each reload replace the list, so repeated
                        // refreshes or reloads after a create or delete don't duplicate groups.
                        adapter.clear();
                        adapter.addAll(result.automatic);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        view.recyclerView.setRefreshing(false);
                    }
                });
    }

    /**
     * Outer list adapter; it builds one GreetViewHolder per greeting group.
     */
    private class GreetAdapter extends RecyclerArrayAdapter<Greet> {

        GreetAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new GreetViewHolder(parent);
        }
    }

    /**
     * One group row: a checkable title that shows the group's switch, an inline container of its
     * items, and an add button.
     */
    private class GreetViewHolder extends BaseViewHolder<Greet> {

        private AppCompatCheckedTextView titleView;
        private LinearLayout greetContainer;
        private TextView addView;

        GreetViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_greet);
            titleView = (AppCompatCheckedTextView) $(io.rong.imkit.R.id.tv_title);
            greetContainer = (LinearLayout) $(R.id.ll_greet_view);
            addView = (TextView) $(R.id.tv_add);
        }

        @Override
        public void setData(final Greet greet) {
            super.setData(greet);
            titleView.setText(greet.name);
            // Only sw == 1 shows as checked; any other value shows as unchecked.
            titleView.setChecked(greet.sw == 1);
            // A new inline item group is built on each bind and fills this row's container with
            // the current group's items.
            GreetInfoAdapter adapter = new GreetInfoAdapter(greetContainer);
            adapter.addItems(greet.items);
            adapter.refresh();
            // The add button is hidden only when the item count equals the group's max: with max
            // 3, three items give GONE and two give VISIBLE.
            addView.setVisibility(greet.items.size() == greet.max ? View.GONE : View.VISIBLE);
            // Listeners are set again on each bind, so they capture the greet now bound and not
            // one from an earlier row.
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddOptions(v, greet);
                }
            });

            // The title tap goes through the server toggle; the checkbox changes only when that
            // request succeeds.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSwitch(greet, titleView);
                }
            });
        }
    }

    /**
     * Item group laid out inside a row's LinearLayout, with one GreetInfoViewHolder per item.
     */
    private class GreetInfoAdapter extends SelectableItemGroup<GreetInfo> {

        GreetInfoAdapter(LinearLayout container) {
            super(container);
        }

        @Override
        public ItemHolder createItemHolder(ViewGroup parent) {
            return new GreetInfoViewHolder(parent);
        }
    }


    /**
     * Creates one greeting item under the group type. content_type is 1 for text or 2 for a voice
     * URL, and duration is 0 for text. On success the whole list is reloaded, so the new item
     * appears only in the server's answer.
     */
    private void saveGreet(
            MessageDialog dialog,
            int type,
            int content_type,
            String content,
            int duration) {
        // The text path passes null and gets a fresh loading dialog; the voice path passes the
        // dialog already shown during upload, so a single dialog covers upload and save.
        if (dialog == null) {
            dialog = DialogFactory.showLoadingDialog(this);
        }
        ApiClient.getInstance().getApiService().createAutomaticGreet(type, content_type, content, duration)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, dialog) {
                    @Override
                    public void onSuccess(Object result) {
                        loadData();
                    }
                });
    }

    /**
     * Opens the text entry dialog; the confirmed text is saved under this group's type.
     */
    private void showInputDialog(final Greet greet) {
        GreetAddTextDialog dialog = new GreetAddTextDialog.Builder(this)
                .setListener(new GreetAddTextDialog.OnTextConfirmListener() {
                    @Override
                    public void onConfirm(String content) {
                        // content type 1: text
                        saveGreet(null, greet.type, 1, content, 0);
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * The options popup is anchored at the tapped add button; the text option opens the input
     * dialog, and the voice option asks for permissions first.
     */
    private void showAddOptions(View view, final Greet greet) {
        GreetPopup.show(view, greet, new GreetPopup.OnGreetClickListener() {

            @Override
            public void onAddVoice(final Greet g) {
                // Recording starts only after the storage and audio permissions are granted. A
                // denial, including never-ask-again, does nothing.
                PermissionUtils.requestPermissions(getSelf(), new PermissionUtils.PermissionCallback() {

                    @Override
                    public void onPermissionGranted(String permissions) {
                        startRecording(g);
                    }

                    @Override
                    public void onPermissionDenied(String permissions, boolean neverAskAgain) {
                    }
                }, PermissionUtils.storageAudioPermissions);
            }

            @Override
            public void onAddText(Greet g) {
                showInputDialog(g);
            }
        });
    }

    /**
     * Shows the recording panel and replaces its callback, so a finished recording is uploaded for
     * the group chosen last.
     */
    private void startRecording(final Greet greet) {
        view.recordView.show();
        view.recordView.setCallback(new RecordVoiceView.RecordCallback() {
            @Override
            public void onRecordComplete(String path, long duration) {
                uploadVoice(greet, path, duration);
            }
        });
    }

    /**
     * Sends only the group type, and the server returns the new switch state. greet.sw and the
     * checkbox are updated only in onSuccess, so a failed request leaves both as they were.
     */
    private void toggleSwitch(final Greet greet, final AppCompatCheckedTextView checkView) {
        MessageDialog dialog = DialogFactory.showLoadingDialog(this);
        ApiClient.getInstance().getApiService().switchAutomatic(greet.type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultData>(this, dialog) {
                    @Override
                    public void onSuccess(ResultData result) {
                        // The server's value is stored on the model so that a later rebind of this
                        // row shows the same state.
                        greet.sw = result.sw;
                        checkView.setChecked(greet.sw == 1);
                    }
                });
    }

    /**
     * Shows a loading dialog, uploads the recorded file, then passes that same dialog to
     * saveGreet. The dialog is dismissed here only on failure or when the upload returns no link.
     */
    private void uploadVoice(final Greet greet, String path, final long duration) {
        final MessageDialog dialog = DialogFactory.showLoadingDialog(this);

        // The FileBean built from the local path and these two tags yields the object key that the
        // upload task uses.
        FileBean fileBean = new FileBean(path, "voice", "user_voice");
        final String objectKey = fileBean.getFilePath(this);

        OssUploadTask uploadTask = new OssUploadTask(getSelf(), objectKey);
        // The upload task is tagged with the current user's uuid from UserStore.
        uploadTask.setUuid(UserStore.getInstance().getUuid());
        uploadTask.setListener(new OssUploadListener() {
            @Override
            public void onProgress(long currentSize, long totalSize) {
                ((Logger2) null).log("oss upload progress all:" + currentSize + "-->" + totalSize);
            }

            @Override
            public void onSuccess(LinkedList<String> remoteFileLinkList) {
                // Only the first returned link is saved; a null or empty list saves nothing and
                // just closes the dialog.
                if (remoteFileLinkList != null && !remoteFileLinkList.isEmpty()) {
                    String url = remoteFileLinkList.get(0);
                    // content type 2: voice, duration in seconds
                    saveGreet(dialog, greet.type, 2, url, (int) (duration / 1000L));
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure() {
                // Closes the upload's loading dialog when the upload fails; saveGreet closes it otherwise.
                dialog.dismiss();
            }
        });
        uploadTask.start();
    }

    /**
     * One item row: text or a voice player, a status label and a delete control. The delete
     * listener uses getActivity to reach deleteInfo.
     */
    class GreetInfoViewHolder extends ItemHolder<GreetInfo> {

        private TextView contentView;
        private TextView deleteView;
        private View playViewContainer;
        private ImageView playIcon;
        private TextView timeView;
        private TextView statusView;

        private AnimationDrawable playAnimation;

        GreetInfoViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_greet_info);
            contentView = (TextView) findView(io.rong.imkit.R.id.tv_content);
            deleteView = (TextView) findView(R.id.tv_delete);
            playViewContainer = findView(R.id.ll_play_view);
            playIcon = (ImageView) findView(R.id.iv_play);
            timeView = (TextView) findView(R.id.tv_time);
            statusView = (TextView) findView(R.id.tv_status);
            // The play icon's background must be an AnimationDrawable, because the playback
            // methods start and stop it.
            playAnimation = (AnimationDrawable) playIcon.getBackground();
        }

        @Override
        public void bind(final GreetInfo info) {
            super.bind(info);
            // content_type 1 shows the text and hides the player. Type 2 hides the text with
            // INVISIBLE, so it keeps its space, and shows the player. Any other value hides both.
            switch (info.content_type) {
                case 1: // text
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText(info.content);
                    playViewContainer.setVisibility(View.GONE);
                    break;
                case 2: // voice
                    contentView.setVisibility(View.INVISIBLE);
                    playViewContainer.setVisibility(View.VISIBLE);
                    // The duration is shown in whole seconds with an s suffix: 12 becomes "12s".
                    timeView.setText(String.format("%ss", String.valueOf(info.duration)));
                    // A tap starts the icon animation and then plays the item's URL; the
                    // completion callback stops the animation again.
                    playViewContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startPlayback();
                            CallAudioPlayer.getInstance().playUrl(info.content, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    stopPlayback();
                                }
                            });
                        }
                    });
                    break;
                default:
                    contentView.setVisibility(View.INVISIBLE);
                    playViewContainer.setVisibility(View.GONE);
                    break;
            }

            // States 1 and 2 pick their status strings; any other state clears the label so a
            // reused row shows no old status.
            switch (info.state) {
                case 1:
                    statusView.setText(R.string.greet_info_status_one);
                    break;
                case 2:
                    statusView.setText(R.string.greet_info_status_two);
                    break;
                default:
                    statusView.setText(null);
                    break;
            }

            // A new listener on each bind captures this holder and the current item, so the
            // confirm dialog deletes the item shown now.
            deleteView.setOnClickListener(new DeleteClickListener(this, info));
        }

        void startPlayback() {
            if (playAnimation != null) {
                // Clearing the foreground image lets the animated background show through while it
                // runs.
                playIcon.setImageResource(0);
                playAnimation.start();
            }
        }

        void stopPlayback() {
            if (playAnimation != null) {
                playAnimation.stop();
            }
            // The static play icon is restored even when there is no animation.
            playIcon.setImageResource(R.drawable.play_voice_03);
        }

        /**
         * Exposes the outer activity to listener classes that only hold this holder.
         */
        GreetSettingActivity getActivity() {
            return GreetSettingActivity.this;
        }
    }

    /**
     * Deletes by server id behind a loading dialog; on success the list is reloaded rather than
     * edited locally.
     */
    void deleteInfo(GreetInfo info) {
        MessageDialog dialog = DialogFactory.showLoadingDialog(this);
        ApiClient.getInstance().getApiService().deleteAutomaticGreet(info.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, dialog) {
                    @Override
                    public void onSuccess(Object result) {
                        loadData();
                    }
                });
    }

    /**
     * Toolbar helper that adds the screen title and finds the list and recording panel, giving the
     * list a vertical linear layout.
     */
    private class GreetSettingView extends ActivityToolbarHelper {

        private EasyRecyclerView recyclerView;

        private RecordVoiceView recordView;

        GreetSettingView(Activity act) {
            super(act);
            addViewAtEnd(createTitleView(getString(R.string.wo_greet_auto)));
            recyclerView = (EasyRecyclerView) findView(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(act));
            recordView = (RecordVoiceView) findView(R.id.record_voice_view);
        }
    }
}
