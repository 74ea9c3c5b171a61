/*
 * Lets the user pick stored or newly recorded videos from a device folder and returns them to the
 * caller as the activity result. A VideoScanner fills the folder popup and shows the first
 * folder's videos in a three-column grid that is always led by a record tile. Picking another
 * folder in the popup refills the grid the same way. The boolean "intent_data_key" extra chooses
 * the mode: single mode returns one FileBean as soon as a video is tapped, while multi mode
 * collects taps into selectedFiles, up to maxSelectCount, and returns the list from the toolbar
 * confirm item. A video recorded from the record tile comes back through onActivityResult and is
 * returned at once in either mode.
 */
package com.common.app.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarMenuItems;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.TimeUtils;
import com.common.app.helper.ToastUtils;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.mobi.ensugar.R;
import com.sheng.wang.media.model.FileBean;
import com.sheng.wang.media.model.MediaFolder;

import lib.media.scan.video.VideoScanner;
import lib.media.scan.video.callback.ScanCallback;

import java.util.ArrayList;
import java.util.List;

public class ChooseVideoActivity extends BaseActivity {

    private ChooseVideoView contentView;

    /**
     * Upper limit on videos collected in multi mode; because it is static and public, a change
     * here applies to every instance of the screen.
     */
    public static int maxSelectCount = 6;
    private MediaFolder selectedFolder;
    private VideoAdapter adapter;
    private ImageFolderPopup folderPopup;
    private ToolbarMenuItems toolbarMenu;
    /**
     * Picks in the order they were made. The tap handler keeps this list in step with each
     * FileBean's selected flag, and it is returned as a parcelable list.
     */
    private ArrayList<FileBean> selectedFiles;
    /**
     * Read once in onCreate. It decides whether a tap returns a video at once or toggles it in
     * selectedFiles.
     */
    private boolean isMultiMode;

    class ChooseVideoView extends ActivityToolbarHelper {

        private EasyRecyclerView recyclerView;
        private TextView nameView;
        private View recordView;

        ChooseVideoView(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(ChooseVideoActivity.this.getString(R.string.choose_video)));
            recyclerView = activity.findViewById(R.id.easyRecyclerView);
            // Three columns, with a spacing of 1 between cells.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
            recyclerView.addItemDecoration(new SpaceDecoration(1));

            nameView = (TextView) findChildView(R.id.tv_name);
            recordView = findChildView(R.id.ll_record_view);
        }

        /**
         * Shows the folder name and makes the folder switcher visible; it runs after the first
         * scan and after each pick in the popup.
         */
        void setFolderName(String name) {
            nameView.setText(name);
            recordView.setVisibility(View.VISIBLE);
        }
    }

    class VideoAdapter extends RecyclerArrayAdapter<FileBean> {

        VideoAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoViewHolder(parent, R.layout.item_choose_video);
        }
    }

    class VideoViewHolder extends BaseViewHolder<FileBean> {

        private ImageView thumbnail;
        private TextView cameraLabel;
        private TextView durationView;
        private AppCompatCheckedTextView checkBox;
        private ImageView playIcon;

        VideoViewHolder(ViewGroup parent, int viewType) {
            super(parent, viewType);
            thumbnail = $(R.id.iv);
            cameraLabel = $(R.id.tv_camera);
            durationView = $(R.id.tv_time);
            checkBox = (AppCompatCheckedTextView) itemView.findViewById(R.id.check);
            playIcon = $(R.id.iv_play);
        }

        /**
         * Holders are recycled, so each branch sets the visibility of every child and resets the
         * click listener, so no state or file reference is kept from the item bound before.
         */
        @Override
        public void setData(FileBean file) {
            super.setData(file);
            // Record tile: it has no check box, play icon or duration, and tapping it starts the
            // recording screen through ActivityNavigator.
            if (file.isCamera) {
                checkBox.setVisibility(View.GONE);
                thumbnail.setVisibility(View.GONE);
                cameraLabel.setVisibility(View.VISIBLE);
                thumbnail.setImageResource(R.drawable.load_default_image);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityNavigator.startVideoRecord(ChooseVideoActivity.this.getSelf());
                    }
                });
                playIcon.setVisibility(View.GONE);
                durationView.setVisibility(View.GONE);
            } else {
                cameraLabel.setVisibility(View.GONE);
                playIcon.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.VISIBLE);
                thumbnail.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(TimeUtils.format(file.duration, "mm:ss"));
                checkBox.setChecked(file.selected);
                // Glide draws the thumbnail from the file path and uses the same default drawable
                // as placeholder and on failure.
                Glide.with(ChooseVideoActivity.this.getSelf())
                        .load(file.getPath())
                        .apply(new RequestOptions().placeholder(R.drawable.load_default_image).error(R.drawable.load_default_image))
                        .into(thumbnail);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In multi mode a tap toggles the pick, and unselecting removes that same
                        // FileBean instance from the list. Adding is refused with a toast when the
                        // list already holds maxSelectCount, e.g. a seventh tap with six picked.
                        // The toolbar title is then refreshed with the new count.
                        if (isMultiMode) {
                            if (file.selected) {
                                selectedFiles.remove(file);
                                file.selected = false;
                                checkBox.setChecked(false);
                            } else {
                                if (selectedFiles.size() == maxSelectCount) {
                                    ToastUtils.show(getSelf(), String.format(getString(R.string.choose_more_pictures_s), String.valueOf(maxSelectCount)));
                                } else {
                                    file.selected = true;
                                    selectedFiles.add(file);
                                    checkBox.setChecked(true);
                                }
                            }
                            toolbarMenu.setTitle(String.format(getString(R.string.confirm_s), String.valueOf(selectedFiles.size())));
                        } else {
                            // Single mode returns the tapped file under "result_intent_data" and
                            // closes the screen.
                            setResult(RESULT_OK, new Intent().putExtra("result_intent_data", file));
                            finish();
                        }
                    }
                });
            }
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ChooseVideoActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 258 is handled; any other result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 258) {
            String resultPath = data.getStringExtra("result_intent_data");
            FileBean file;
            // The returned path is wrapped in a new FileBean tagged "video" and "user_shooting".
            file = new FileBean(resultPath, "video", "user_shooting");
            // In multi mode the recording goes in front of the current picks and the whole list is
            // returned at once. If the list is already full, e.g. six of six, a toast is shown,
            // the screen stays open and the recording is not kept.
            if (isMultiMode) {
                if (selectedFiles.size() >= maxSelectCount) {
                    ToastUtils.show(getSelf(), String.format(getString(R.string.choose_more_pictures_s), String.valueOf(maxSelectCount)));
                } else {
                    selectedFiles.add(0, file);
                    setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("result_intent_data", selectedFiles));
                    finish();
                }
            } else {
                setResult(RESULT_OK, new Intent().putExtra("result_intent_data", file));
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses a layout that must contain the easyRecyclerView, tv_name and ll_record_view views
        // that ChooseVideoView looks up.
        setContentView(R.layout.activity_choose_imgs);

        isMultiMode = getIntent().getBooleanExtra("intent_data_key", false);

        // The view, the adapter and selectedFiles must exist before scanFolders and before
        // onCreateOptionsMenu reads the list size.
        contentView = new ChooseVideoView(this);
        adapter = new VideoAdapter(this);
        contentView.recyclerView.setAdapterWithProgress(adapter);
        selectedFiles = new ArrayList<>();
        folderPopup = new ImageFolderPopup(this);
        folderPopup.setOnClickChooseImageListener(new ImageFolderPopup.OnFolderSelectListener() {
            @Override
            public void onFolderSelected(MediaFolder folder) {
                selectedFolder = folder;
                adapter.clear();
                // A FileBean built from true goes first, so the record tile leads the grid of
                // every folder.
                adapter.addAll(new FileBean[]{new FileBean(true)});
                adapter.addAll(selectedFolder.files);
                contentView.setFolderName(selectedFolder.name);
            }
        });
        contentView.recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                folderPopup.showAt(view);
            }
        });
        scanFolders();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The confirm item exists only in multi mode, so toolbarMenu stays null in single mode,
        // where the tap handler never uses it.
        if (isMultiMode) {
            contentView.toolbar.inflateMenu(R.menu.menu_view);
            toolbarMenu = new ToolbarMenuItems(contentView.toolbar);
            toolbarMenu.setTitle(String.format(getString(R.string.confirm_s), String.valueOf(selectedFiles.size())));
            toolbarMenu.firstItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Confirming with nothing picked only shows a toast. Otherwise the picks go
                    // back as a parcelable list under "result_intent_data".
                    if (selectedFiles.isEmpty()) {
                        ToastUtils.show(getSelf(), getString(R.string.least_one_choice));
                    } else {
                        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("result_intent_data", selectedFiles));
                        finish();
                    }
                    return false;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Scans the device for videos. On success the popup receives every folder and the first one is
     * shown. onError takes no action.
     */
    private void scanFolders() {
        new VideoScanner(this, new ScanCallback() {
            @Override
            public void onSuccess(List<MediaFolder> folders) {
                folderPopup.setFolders(folders);
                selectedFolder = folders.get(0);
                contentView.setFolderName(selectedFolder.name);
                showFolderVideos();
            }

            @Override
            public void onError() {

            }
        }).start();
    }

    /**
     * Clears the grid and refills it with the record tile followed by the selected folder's files,
     * the same steps the popup listener performs.
     */
    private void showFolderVideos() {
        adapter.clear();
        adapter.addAll(new FileBean[]{new FileBean(true)});
        adapter.addAll(selectedFolder.files);
    }
}
