/*
 * Popup that lists media folders, each row with a cover, a name and a file count, and reports the
 * tapped folder to one registered listener. BasePopupWindow drives creation through
 * createContentView and initContentView, which build the vertical list and its adapter. setFolders
 * then replaces the list contents, and showAt places the window relative to an anchor view.
 * Tapping a row dismisses the popup before the listener is called.
 */
package com.common.app.common.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.app.common.base.BasePopupWindow;
import com.common.app.helper.DisplayUtils;
import com.common.app.helper.ImageOptions;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.mobi.ensugar.R;
import com.sheng.wang.media.model.MediaFolder;

import java.util.List;

public class ImageFolderPopup extends BasePopupWindow {

    private FolderListView folderListView;
    private FolderAdapter folderAdapter;
    /**
     * Single listener slot: a later setOnClickChooseImageListener replaces it, and while it is
     * null a tap only closes the popup.
     */
    private OnFolderSelectListener folderSelectListener;

    private class FolderListView extends com.common.app.common.base.BaseViewHolder {

        private RecyclerView recyclerView;

        FolderListView(View contentView) {
            super(contentView);
            recyclerView = (RecyclerView) findChildView(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext2()));
            // Rows are separated by a divider of thickness 2 in the F0F0F0 colour resource.
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(getContext2(), R.color.color_F0F0F0), 2));
        }

    }

    public ImageFolderPopup(Context context) {
        super(context);
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater layoutInflater) {
        // Inflated with no parent, so layout attributes on the root are not resolved against a
        // container; the lint warning for this is suppressed.
        return layoutInflater.inflate(R.layout.pop_choose_image_fokder, null);
    }

    @Override
    protected void initContentView(View contentView) {
        // folderAdapter is created here, so setFolders works only after the base class has called
        // this method.
        folderListView = new FolderListView(contentView);
        folderAdapter = new FolderAdapter(context);
        folderListView.recyclerView.setAdapter(folderAdapter);
    }

    @Override
    public void showAt(View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // With NO_GRAVITY the offsets count from the top-left. y is the anchor's screen top minus
        // the full screen height, e.g. an anchor at 1500 on a 2000-pixel-tall screen gives y =
        // -500.
        showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1] - DisplayUtils.getScreenHeight(context));
    }

    public void setFolders(List<MediaFolder> folders) {
        // Clearing first makes a repeated call replace the rows instead of appending to them.
        folderAdapter.clear();
        folderAdapter.addAll(folders);
    }

    private class FolderAdapter extends RecyclerArrayAdapter<MediaFolder> {

        FolderAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderViewHolder(parent);
        }
    }

    private class FolderViewHolder extends BaseViewHolder<MediaFolder> {

        private ImageView coverView;
        private TextView nameView;
        private TextView countView;

        FolderViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_image_folder);
            coverView = $(R.id.iv_image);
            nameView = $(R.id.tv_name);
            countView = $(R.id.tv_num);
        }

        @Override
        public void setData(MediaFolder folder) {
            super.setData(folder);
            // The cover is taken from the first file; a folder with no files (no videos on the
            // device) has none.
            if (!folder.files.isEmpty()) {
                Glide.with(getContext())
                        .load(folder.files.get(0).getPath())
                        .apply(ImageOptions.defaultOptions())
                        .into(coverView);
            }
            nameView.setText(folder.name);
            // The file count is followed by the zhang string resource, e.g. 12 files gives "12"
            // and then that text.
            countView.setText(String.format("%s%s", String.valueOf(folder.files.size()), ImageFolderPopup.this.context.getString(R.string.zhang)));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is dismissed first, and the listener is called only if one is set.
                    ImageFolderPopup.this.dismiss();
                    if (folderSelectListener != null) {
                        folderSelectListener.onFolderSelected(folder);
                    }
                }
            });
        }


    }

    public interface OnFolderSelectListener {
        void onFolderSelected(MediaFolder folder);
    }

    public void setOnClickChooseImageListener(OnFolderSelectListener listener) {
        this.folderSelectListener = listener;
    }
}
