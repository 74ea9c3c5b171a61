/*
 * Binds FileBean items into tiles of a picker grid, where the item's type string picks one of four
 * looks: an "add" or "add_video" placeholder, or an image or video thumbnail loaded with Glide.
 * PicViewHolder does all the binding. Taps on placeholders and on delete buttons go out through
 * the OnPicClickListener set with setOnClickPicListener. Taps on a thumbnail open
 * BigImagesActivity or VideoPlayActivity directly. The listener may be left unset, and every
 * callback checks it for null first.
 */
package com.common.app.ui.home.details;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.ui.home.details.BigImagesActivity;
import com.common.app.svideo.VideoPlayActivity;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageOptions;
import com.mobi.ensugar.R;
import com.sheng.wang.media.model.FileBean;
import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class ChoosePicAdapter extends RecyclerArrayAdapter<FileBean> {

    /**
     * Optional; while it is null, add and delete taps do nothing, but thumbnail taps still open
     * their viewer.
     */
    private OnPicClickListener picClickListener;

    public ChoosePicAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new PicViewHolder(parent);
    }

    public void setOnClickPicListener(OnPicClickListener picClickListener) {
        this.picClickListener = picClickListener;
    }

    private class PicViewHolder extends BaseViewHolder<FileBean> {

        private ImageView image;
        private ImageView playIcon;
        private ImageView deleteButton;

        private View addView;
        private TextView addText;

        /**
         * Inflates item_choose_pic and looks up the thumbnail, the play badge, the delete button,
         * and the add placeholder with its label.
         */
        PicViewHolder(ViewGroup itemView) {
            super(itemView, R.layout.item_choose_pic);
            image = $(R.id.iv);
            playIcon = $(R.id.iv_play);
            deleteButton = $(R.id.delete);

            addView = $(R.id.rl_add_view);
            addText = $(R.id.tv_add);
        }

        @Override
        public void setData(final FileBean file) {
            super.setData(file);
            // Holders are reused, so each case sets all three visibilities itself. A type
            // that matches no case changes nothing, and the holder keeps whatever its previous
            // binding set.
            switch (file.type) {
                // Placeholder tile with no delete button or play badge; a tap on it asks the
                // listener to add an image.
                case "add":
                    deleteButton.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    addView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (picClickListener != null) {
                                picClickListener.onAddImage();
                            }
                        }
                    });
                    // The text and the top drawable are set on every binding because the same
                    // addView serves both placeholder kinds.
                    addText.setText(R.string.add_image);
                    addText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.add_photo, 0, 0);
                    break;

                // Same as "add", except the tap goes to onAddVideo and the label and icon are the
                // video ones.
                case "add_video":
                    deleteButton.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    addView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (picClickListener != null) {
                                picClickListener.onAddVideo();
                            }
                        }
                    });
                    addText.setText(R.string.add_video);
                    addText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.add_video, 0, 0);
                    break;

                case "image":
                    deleteButton.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.GONE);
                    addView.setVisibility(View.GONE);
                    // Writes the path of each bound image tile to the log through Logger2.a.
                    base.util.log.Logger2.a("image path:" + file.getPath());
                    Glide.with(getContext()).load(file.getPath()).apply(ImageOptions.defaultOptions()).into(image);
                    // The delete button does not remove the item itself; it hands this FileBean to
                    // onPicClick and leaves the removal to the listener.
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (picClickListener != null) {
                                picClickListener.onPicClick(file);
                            }
                        }
                    });
                    // Tapping the tile itself opens the image path file.getPath() in BigImagesActivity.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.startActivityAdaptive(
                                    getContext(),
                                    BigImagesActivity.newIntent(
                                            getContext(),
                                            file.getPath()
                                    )
                            );
                        }
                    });
                    break;

                // Like "image", but the play badge is shown, no path is logged, and a tap plays
                // the path in VideoPlayActivity.
                case "video":
                    deleteButton.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.VISIBLE);
                    addView.setVisibility(View.GONE);
                    // Glide is given the video path directly as the source of the thumbnail.
                    Glide.with(getContext()).load(file.getPath()).apply(ImageOptions.defaultOptions()).into(image);
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (picClickListener != null) {
                                picClickListener.onPicClick(file);
                            }
                        }
                    });
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.startActivityAdaptive(
                                    getContext(),
                                    VideoPlayActivity.newIntent(getContext(), file.getPath())
                            );
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Callbacks for the screen that hosts the picker: two add requests from placeholder tiles, and
     * onPicClick from a thumbnail's delete button.
     */
    public interface OnPicClickListener {

        void onAddImage();

        void onAddVideo();

        void onPicClick(FileBean file);
    }
}
