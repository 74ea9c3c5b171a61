/*
 * Picks images from MediaStore for a caller. onCreate reads the mode, limit, crop flag and prior
 * selection from the intent. A background thread then scans the images and hands the folders back
 * to the main thread, which fills the grid with the all-images folder and gives the folder popup
 * its list. In single mode, tapping a tile returns it or sends it to cropping. In multiple mode, a
 * tap toggles the tile in selectedFiles, and the confirm item made in onCreateOptionsMenu shows
 * the count and returns the list. A crop result comes back through onActivityResult and is
 * returned as the single pick.
 */
package com.common.app.common.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import com.common.app.helper.PhotoHelper;
import com.common.app.helper.ToastUtils;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.mobi.ensugar.R;
import com.sheng.wang.media.model.FileBean;
import com.sheng.wang.media.model.MediaFolder;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the images on the device, newest first, by folder. Single mode returns the tapped image as
 * a FileBean under "result_intent_data"; multiple mode returns an ArrayList of FileBean under the
 * same key once confirmed, at most maxCount of them. Callers start it for request code 256.
 */
public class ChooseImagesActivity extends BaseActivity {

    /**
     * Intent extras read in onCreate. Any extra that is absent gives single mode, the default
     * limit, no crop and no prior selection.
     */
    private static final String KEY_MULTIPLE = "intent_data_key";
    private static final String KEY_MAX = "intent_data_max";
    private static final String KEY_SELECTED = "intent_data_selected";
    private static final String KEY_CROP = "intent_data_crop";
    /** The most images a multiple pick returns when the caller names no limit. */
    private static final int DEFAULT_MAX_COUNT = 6;

    private ChooseImagesView contentView;
    private ImageAdapter adapter;
    private ImageFolderPopup folderPopup;
    private ToolbarMenuItems toolbarMenu;
    /**
     * The current multiple-mode selection, in the order tapped. Tiles are matched to entries by
     * path, not by object.
     */
    private ArrayList<FileBean> selectedFiles;
    private boolean isMultiMode;
    private boolean crop;
    private int maxSelectCount;

    /** Multiple choice of up to six images. */
    public static Intent createIntent(Context context) {
        return newIntent(context, new ArrayList<FileBean>(), DEFAULT_MAX_COUNT);
    }

    /** Multiple choice of up to six images, starting from the caller's current selection. */
    public static Intent createIntent(Context context, ArrayList<FileBean> selected) {
        return newIntent(context, selected, DEFAULT_MAX_COUNT);
    }

    /** Multiple choice of up to maxCount images, starting from the caller's current selection. */
    public static Intent newIntent(Context context, ArrayList<FileBean> selected, int maxCount) {
        // No crop extra is set, so a pick started this way never crops.
        return new Intent(context, ChooseImagesActivity.class)
                .putExtra(KEY_MULTIPLE, true)
                .putExtra(KEY_MAX, maxCount)
                .putParcelableArrayListExtra(KEY_SELECTED, selected);
    }

    /**
     * isMultiple false gives a single pick; with crop, the picked image first goes through the
     * crop screen (PhotoHelper.cropImage) and the cropped file is returned.
     */
    public static Intent newIntent(Context context, boolean isMultiple, boolean crop) {
        // No selection extra is set, so a multiple pick started this way begins empty.
        return new Intent(context, ChooseImagesActivity.class)
                .putExtra(KEY_MULTIPLE, isMultiple)
                .putExtra(KEY_MAX, DEFAULT_MAX_COUNT)
                .putExtra(KEY_CROP, crop);
    }

    /**
     * Toolbar helper for this screen: a title, a three-column image grid, and a folder button that
     * stays hidden until the first folder is shown.
     */
    class ChooseImagesView extends ActivityToolbarHelper {

        private EasyRecyclerView recyclerView;
        private TextView nameView;
        private View folderView;

        ChooseImagesView(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(ChooseImagesActivity.this.getString(R.string.album)));
            recyclerView = activity.findViewById(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
            recyclerView.addItemDecoration(new SpaceDecoration(1));
            nameView = (TextView) findChildView(R.id.tv_name);
            folderView = findChildView(R.id.ll_record_view);
        }

        void setFolderName(String name) {
            nameView.setText(name);
            folderView.setVisibility(View.VISIBLE);
        }
    }

    class ImageAdapter extends RecyclerArrayAdapter<FileBean> {

        ImageAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(parent);
        }
    }

    /**
     * Reuses the video tile layout, with its play, time and camera parts hidden.
     */
    class ImageViewHolder extends BaseViewHolder<FileBean> {

        private ImageView imageView;
        private AppCompatCheckedTextView checkBox;

        ImageViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_choose_video);
            imageView = $(R.id.iv);
            checkBox = (AppCompatCheckedTextView) itemView.findViewById(R.id.check);
            $(R.id.iv_play).setVisibility(View.GONE);
            $(R.id.tv_time).setVisibility(View.GONE);
            $(R.id.tv_camera).setVisibility(View.GONE);
        }

        @Override
        public void setData(final FileBean file) {
            super.setData(file);
            Glide.with(ChooseImagesActivity.this.getSelf())
                    .load(file.getPath())
                    .apply(new RequestOptions().placeholder(R.drawable.load_default_image).error(R.drawable.load_default_image))
                    .into(imageView);
            // The check box shows only in multiple mode. It is ticked when the file's path is
            // already selected, including paths from the caller's prior selection.
            checkBox.setVisibility(isMultiMode ? View.VISIBLE : View.GONE);
            checkBox.setChecked(indexOfSelected(file.getPath()) >= 0);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isMultiMode) {
                        // With crop, the activity stays open and waits for the crop screen's
                        // result in onActivityResult.
                        if (crop) {
                            PhotoHelper.cropImage(ChooseImagesActivity.this, file.getPath());
                        } else {
                            setResult(RESULT_OK, new Intent().putExtra("result_intent_data", file));
                            finish();
                        }
                        return;
                    }
                    // A second tap on a selected tile removes it.
                    int index = indexOfSelected(file.getPath());
                    if (index >= 0) {
                        selectedFiles.remove(index);
                        checkBox.setChecked(false);
                    } else if (selectedFiles.size() >= maxSelectCount) {
                        ToastUtils.show(getSelf(), String.format(getString(R.string.choose_more_pictures_s), String.valueOf(maxSelectCount)));
                    } else {
                        selectedFiles.add(file);
                        checkBox.setChecked(true);
                    }
                    // Keeps the confirm item's count in step; before the menu exists this does
                    // nothing.
                    updateConfirmTitle();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_imgs);

        isMultiMode = getIntent().getBooleanExtra(KEY_MULTIPLE, false);
        maxSelectCount = getIntent().getIntExtra(KEY_MAX, DEFAULT_MAX_COUNT);
        crop = getIntent().getBooleanExtra(KEY_CROP, false);
        selectedFiles = new ArrayList<>();
        // The prior selection keeps its order and counts against maxSelectCount. Passing as many
        // entries as the limit leaves no room for new picks until some are removed.
        ArrayList<FileBean> given = getIntent().getParcelableArrayListExtra(KEY_SELECTED);
        if (given != null) {
            // The caller's grid may hold tiles such as "add", which have no path.
            for (FileBean file : given) {
                if (file != null && !TextUtils.isEmpty(file.getPath())) {
                    selectedFiles.add(file);
                }
            }
        }

        contentView = new ChooseImagesView(this);
        adapter = new ImageAdapter(this);
        contentView.recyclerView.setAdapterWithProgress(adapter);
        folderPopup = new ImageFolderPopup(this);
        // Choosing a folder in the popup replaces the grid's contents with that folder's images.
        folderPopup.setOnClickChooseImageListener(new ImageFolderPopup.OnFolderSelectListener() {
            @Override
            public void onFolderSelected(MediaFolder folder) {
                showFolder(folder);
            }
        });
        contentView.folderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                folderPopup.showAt(view);
            }
        });
        // The scan starts last, once the adapter, popup and views exist to receive its results.
        scanImages();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toolbar is the action bar, so its confirm item is made here. Only multiple mode
        // has it; it refuses to finish while nothing is selected.
        if (isMultiMode) {
            // onCreateOptionsMenu runs after onCreate, so selectedFiles is already filled and the
            // first title counts the prior selection.
            contentView.toolbar.inflateMenu(R.menu.menu_view);
            toolbarMenu = new ToolbarMenuItems(contentView.toolbar);
            updateConfirmTitle();
            toolbarMenu.firstItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (selectedFiles.isEmpty()) {
                        ToastUtils.show(getSelf(), getString(R.string.least_one_choice));
                    } else {
                        // The whole list is returned, prior entries included.
                        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("result_intent_data", selectedFiles));
                        finish();
                    }
                    return true;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop screen's result: the cropped file goes back as the single pick.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            // Without an output uri the activity stays open.
            Uri output = UCrop.getOutput(data);
            if (output != null) {
                // A file uri becomes its plain path; any other uri is returned as its full string.
                String path = "file".equals(output.getScheme()) ? output.getPath() : output.toString();
                setResult(RESULT_OK, new Intent().putExtra("result_intent_data", new FileBean(path, "image")));
                finish();
            }
        }
    }

    /**
     * toolbarMenu exists only in multiple mode, and only after the menu was created.
     */
    private void updateConfirmTitle() {
        if (toolbarMenu != null) {
            toolbarMenu.setTitle(String.format(getString(R.string.confirm_s), String.valueOf(selectedFiles.size())));
        }
    }

    /**
     * Linear search by path, returning -1 when the path is absent.
     */
    private int indexOfSelected(String path) {
        for (int i = 0; i < selectedFiles.size(); i++) {
            if (TextUtils.equals(selectedFiles.get(i).getPath(), path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The grid is cleared and refilled, and the folder name becomes visible.
     */
    private void showFolder(MediaFolder folder) {
        adapter.clear();
        adapter.addAll(folder.files);
        contentView.setFolderName(folder.name);
    }

    /** Reads MediaStore off the main thread; the first folder holds every image. */
    private void scanImages() {
        final Context appContext = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MediaFolder> folders = queryImages(appContext);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The scan may finish after the user has left, so a finishing activity
                        // ignores the result.
                        if (isFinishing()) {
                            return;
                        }
                        // The popup draws each folder's first file as its cover, so it gets no
                        // folders while nothing was found.
                        MediaFolder all = folders.get(0);
                        folderPopup.setFolders(all.files.isEmpty() ? new ArrayList<MediaFolder>() : folders);
                        showFolder(all);
                    }
                });
            }
        }, "image-scan").start();
    }

    /**
     * Builds the all-images folder plus one folder per parent directory. The query sorts newest
     * first, so each folder's files are newest first. Because LinkedHashMap keeps first-insert
     * order, the folder holding the newest image comes first.
     */
    private List<MediaFolder> queryImages(Context context) {
        MediaFolder all = new MediaFolder(context.getString(R.string.all_images), "");
        Map<String, MediaFolder> byFolder = new LinkedHashMap<>();
        // Index 0 is the id and index 1 the file path, matching getLong(0) and getString(1) below.
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String data = cursor.getString(1);
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                // A readable file path is returned as is; otherwise the content uri, which
                // FileBean.getFilePath copies to a readable file.
                boolean isFile = data != null && new File(data).canRead();
                // The same FileBean object goes into both the all-images list and its own folder's
                // list.
                FileBean bean = new FileBean(isFile ? data : uri.toString(), "image");
                all.files.add(bean);
                // An image without a file path is grouped with the others that lack one, under a
                // folder with no name.
                File parent = data == null ? null : new File(data).getParentFile();
                String key = parent == null ? "" : parent.getAbsolutePath();
                MediaFolder folder = byFolder.get(key);
                if (folder == null) {
                    folder = new MediaFolder(parent == null ? "" : parent.getName(), key);
                    byFolder.put(key, folder);
                }
                folder.files.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The all-images folder is always first, even when empty, which scanImages relies on when
        // it calls get(0).
        List<MediaFolder> folders = new ArrayList<>();
        folders.add(all);
        folders.addAll(byFolder.values());
        return folders;
    }
}
