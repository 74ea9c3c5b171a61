/*
 * Shows the user's own album and video lists in two tabs and uploads new media to them. The
 * toolbar add button opens the image or video chooser, depending on the current page. Files picked
 * there come back through onActivityResult. They are uploaded with OssUploadTask, and the
 * resulting remote paths are posted with uploadAlbum as type 1 (images) or type 2 (video). After
 * that the matching fragment reloads. The loading dialog opened at upload start is kept in a
 * field, so the failure callback and the final API call can reach it.
 */
package com.common.app.ui.wo.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.common.activity.ChooseVideoActivity;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.common.widget.tab.DachshundTabLayout;
import com.common.app.common.widget.tab.TabItemFactory;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.MyInfo;
import com.common.app.ui.home.details.anchor.AlbumFragment;
import com.common.app.ui.home.details.anchor.AlbumListFragment;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.ToastUtils;
import com.common.app.tabs.CheckedTabListener;
import com.common.app.tabs.FragmentArrayPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.mobi.ensugar.R;
import com.sheng.wang.media.model.FileBean;
import com.xfht.aliyunoss.OssUploadListener;
import com.xfht.aliyunoss.OssUploadTask;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

public class MyDynamicActivity extends BaseActivity {

    private DynamicViewHolder holder;
    private MyInfo myInfo;

    private AlbumFragment photoFragment;
    private AlbumListFragment videoFragment;

    /**
     * Replaced on every upload. Only the dialog of the latest upload is kept.
     */
    private MessageDialog loadingDialog;

    public static Intent createIntent(Context context, MyInfo data) {
        return new Intent(context, MyDynamicActivity.class).putExtra("intent_data_key", data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dynamic);
        holder = new DynamicViewHolder(this);
        // Read here but not needed by the pager setup below.
        myInfo = getIntent().getParcelableExtra("intent_data_key");
        setupPager();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks change nothing.
        if (resultCode != RESULT_OK) return;
        // 256: images picked, 257: a single video picked
        switch (requestCode) {
            case 256: {
                List<FileBean> fileBeans = data.getParcelableArrayListExtra("result_intent_data");
                // An empty selection starts no upload and opens no dialog.
                if (!fileBeans.isEmpty())
                    uploadImages(fileBeans);
            }
            break;
            case 257: {
                FileBean fileBean = data.getParcelableExtra("result_intent_data");
                // A missing video extra is ignored in the same way.
                if (fileBean != null)
                    uploadVideo(fileBean);
            }
            break;
        }
    }

    private void uploadImages(List<FileBean> images) {
        loadingDialog = DialogFactory.showLoadingDialog(this);
        LinkedList<String> list = new LinkedList<>();
        // Each picked file is turned into a local path. The upload keeps the order of the
        // selection.
        for (FileBean fileBean : images)
            list.add(fileBean.getFilePath(this));
        OssUploadTask task = new OssUploadTask(getSelf(), list);
        // Many paths are sent in one task. The video upload below gives a single path and leaves
        // this unset.
        task.setMultiple(true);
        task.setUuid(UserStore.getInstance().getUuid());
        task.setListener(new OssUploadListener() {
            @Override
            public void onProgress(long totalBytesWrite, long spanBytesWrite) {
                base.util.log.Logger2.a("oss upload progress all:" + totalBytesWrite + "-->" + spanBytesWrite);
            }

            @Override
            public void onFailure() {
                // Only the dialog is closed. No message is shown, and uploadDynamic is not called.
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(LinkedList<String> paths) {
                // The remote paths are joined with commas. For example, ["a.jpg", "b.jpg"] becomes
                // "a.jpg,b.jpg", sent as type 1.
                uploadDynamic(TextUtils.join(",", paths), 1);
            }
        });
        task.start();
    }

    private void uploadVideo(FileBean video) {
        loadingDialog = DialogFactory.showLoadingDialog(this);
        OssUploadTask task = new OssUploadTask(getSelf(), video.getFilePath(this));
        task.setUuid(UserStore.getInstance().getUuid());
        task.setListener(new OssUploadListener() {
            @Override
            public void onProgress(long totalBytesWrite, long spanBytesWrite) {
                base.util.log.Logger2.a("oss upload progress all:" + totalBytesWrite + "-->" + spanBytesWrite);
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(LinkedList<String> paths) {
                // Type 2 marks the upload as video. This makes uploadDynamic refresh the video
                // page instead of the album.
                uploadDynamic(TextUtils.join(",", paths), 2);
            }
        });
        task.start();
    }

    private void uploadDynamic(String path, int type) {
        // The request runs on the io scheduler and its result is delivered on the main thread.
        // This lets onSuccess touch views and fragments.
        ApiClient.getInstance().getApiService().uploadAlbum(type, path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, loadingDialog) {
                    @Override
                    public void onSuccess(Object data) {
                        ToastUtils.show(getSelf(), R.string.api_upload_success);
                        // Type 1 reloads the photo page. Any other type reloads the video page.
                        if (type == 1) {
                            photoFragment.refreshAlbums();
                        } else
                            videoFragment.refresh();
                    }
                });
    }

    private void setupPager() {
        holder.setupTabs();
        // Each array element is also assigned to a field. The fragments the pager shows are
        // therefore the same instances that uploadDynamic refreshes.
        Fragment[] fragments = {
                photoFragment = new AlbumFragment(),
                videoFragment = new AlbumListFragment()
        };
        FragmentArrayPagerAdapter adapter = new FragmentArrayPagerAdapter(getSupportFragmentManager(), fragments);
        holder.viewPager.setAdapter(adapter);
        // Runs after setAdapter, so the pager has pages when tab 0 is selected.
        holder.selectTab(0);
    }

    private class DynamicViewHolder extends ActivityToolbarHelper {
        private DachshundTabLayout tabLayout;
        private ViewPager viewPager;

        private AppCompatCheckedTextView[] tabs;
        private TextView addButton;

        DynamicViewHolder(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(getString(R.string.my_dynamic)));
            addButton = createDrawableTextView(R.drawable.my_moving_add_photo);
            // The current pager page decides which chooser opens: 0 opens images, 1 opens a video.
            // Any other position does nothing.
            addEndAction(addButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (viewPager.getCurrentItem()) {
                        case 0: {
                            ActivityNavigator.startIntentWithStoragePermission(getSelf(), ChooseImagesActivity.createIntent(getSelf()));
                        }
                        break;
                        case 1: {
                            ActivityNavigator.startIntentWithStoragePermissionAlt(getSelf(), ChooseVideoActivity.createIntent(getSelf()));
                        }
                        break;
                    }
                }
            });
            viewPager = (ViewPager) findViewById(R.id.viewPager);
            tabLayout = (DachshundTabLayout) findViewById(R.id.tabLayout);
            // With only two pages, this limit keeps both fragments alive while the user swipes
            // between them.
            viewPager.setOffscreenPageLimit(3);
        }

        void setupTabs() {
            // Starts with the photo icon to match tab 0, which setupPager selects.
            addButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.my_moving_add_photo, 0);
            tabs = new AppCompatCheckedTextView[2];
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabs[0] = TabItemFactory.createTab(getSelf(), getString(R.string.my_album))));
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabs[1] = TabItemFactory.createTab(getSelf(), getString(R.string.my_video))));
            // The tabs must be added before binding, since the array given here is the one filled
            // just above.
            tabLayout.bindViewPager(viewPager, tabs, false);
            tabLayout.addOnTabSelectedListener(new CheckedTabListener(viewPager, tabs) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Runs the base checked-tab handling first. It then switches the add icon so
                    // it matches the chooser that onClick will open.
                    super.onTabSelected(tab);
                    switch (tab.getPosition()) {
                        case 0:
                            addButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.my_moving_add_photo, 0);
                            break;
                        case 1:
                            addButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.my_moving_add_video, 0);
                            break;
                    }
                }
            });
        }

        void selectTab(int pos) {
            // pos must be 0 or 1. getTabAt returns null for a position with no tab.
            tabLayout.getTabAt(pos).select();
        }
    }

}
