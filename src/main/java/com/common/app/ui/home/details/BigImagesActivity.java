/*
 * Shows a swipeable full-screen viewer over a list of Album images and, for the owner's albums,
 * lets each one be deleted. The newIntent overloads put the list, a start position and an owner id
 * into the intent. onCreate builds a pager whose adapter creates one PhotoFragment per album, and
 * a page listener keeps the "n/total" counter current and shows it only while the user drags. Each
 * PhotoFragment reads its Album from its arguments and the owner id from the host activity's
 * intent, loads the image with Glide, and offers delete when that id is the current user's. A
 * confirmed delete calls the API, posts an "album_delete" event with the album as JSON and goes
 * back.
 */
package com.common.app.ui.home.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.base.ActivityHolder;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.MessageDialog;
import com.common.app.common.widget.ProgressView;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.GsonProvider;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.StatusBarHelper;
import com.common.app.tabs.FragmentArrayPagerAdapter;
import com.common.app.event.EventMessage;
import com.common.app.helper2.ThumbUrls;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Album;
import com.common.app.ui.App;
import com.mobi.ensugar.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 大图查看页面
 */
public class BigImagesActivity extends BaseActivity {

    private ArrayList<Album> albums;
    private FragmentArrayPagerAdapter pagerAdapter;
    private PageHolder pageHolder;
    private int albumCount;

    /**
     * The three extras written here are read back by onCreate (album list and position) and by
     * PhotoFragment.loadImage (userId), where userId decides whether the delete button appears.
     */
    public static Intent newIntent(Context context, ArrayList<Album> albums, int position,String userId) {
        return new Intent(context, BigImagesActivity.class)
                .putParcelableArrayListExtra("intent_data_key", albums)
                .putExtra("intent_data_key_two", position).putExtra("intent_data_key_three",userId);
    }

    /** Plain image urls or local paths, opened at position; nothing can be deleted. */
    public static Intent newIntent(Context context, ArrayList<String> urls, int position) {
        // Each string becomes an Album with only url set, and the call then goes to the main
        // overload with a null userId.
        ArrayList<Album> albums = new ArrayList<>();
        for (String url : urls) {
            Album album = new Album();
            album.url = url;
            albums.add(album);
        }
        return newIntent(context, albums, position, null);
    }

    /** One image url or local path. */
    public static Intent newIntent(Context context, String url) {
        // Opens a one-item list at position 0; with a count of 1, updateCounter never writes
        // counter text.
        ArrayList<String> urls = new ArrayList<>();
        urls.add(url);
        return newIntent(context, urls, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyStatusBar(this);
        setContentView(R.layout.activity_bigimgs);
        pageHolder = new PageHolder(this);
        albums = getIntent().getParcelableArrayListExtra("intent_data_key");
        if (albums.isEmpty()) {
            finish();
        }
        // A missing position falls back to 0, the first album.
        int position = getIntent().getIntExtra("intent_data_key_two", 0);

        albumCount = albums.size();
        // There is one slot per album, and getItem below supplies the fragment for each
        // position from albums.
        Fragment[] fragments = new Fragment[albumCount];

        // Sets the counter before any page change, so opening at position 2 of 5 shows "3/5" at
        // once.
        pageHolder.updateCounter(albumCount, position);
        // getItem builds a new PhotoFragment from albums.get(position) whenever the adapter asks
        // for that page.
        pagerAdapter = new FragmentArrayPagerAdapter(getSupportFragmentManager(), fragments) {
            @Override
            public Fragment getItem(int position) {
                return PhotoFragment.newInstance(albums.get(position));
            }
        };
        pageHolder.pager.setAdapter(pagerAdapter);
        // Called after setAdapter so the pager has pages to move to.
        pageHolder.pager.setCurrentItem(position);
        pageHolder.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // The counter shows while dragging and hides at idle; the settling state falls to
                // default and leaves it as it was.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        pageHolder.setCounterVisible(false);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        pageHolder.setCounterVisible(true);
                        break;
                    default:
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageHolder.updateCounter(albumCount, position);
            }
        });


    }

    /**
     * Looks up the pager and counter in the activity layout, so it must be built after
     * setContentView, as onCreate does.
     */
    private class PageHolder extends ActivityHolder {
        private ViewPager pager;
        private TextView counter;

        PageHolder(Activity activity) {
            super(activity);
            pager = (ViewPager) activity.findViewById(R.id.x_bigimgs_viewpagere);
            counter = (TextView) activity.findViewById(R.id.x_bigimgs_tv_num);
        }

        /**
         * Shows the 1-based position, so position 0 of 4 gives "1/4"; with a count of 1 or less
         * the text is left unchanged.
         */
        public void updateCounter(int count, int position) {
            if (count > 1) {
                counter.setText(String.format("%s/%s", position + 1, count));
            }
        }

        void setCounterVisible(boolean visible) {
            counter.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * One page of the viewer: a zoomable PhotoView, a progress view that is hidden once loading
     * ends, and a delete button for the owner.
     */
    public static class PhotoFragment extends BaseFragment {
        private PhotoView photoView;
        private ProgressView progressBar;
        private ImageView deleteButton;
        private Album album;
        private String userId;

        /**
         * The album travels in the arguments under "data_imgurl", where loadImage reads it back.
         */
        public static Fragment newInstance(Album album) {
            Fragment fragment = new PhotoFragment();
            Bundle args = new Bundle();
            args.putParcelable("data_imgurl", album);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected void bindViews(View view) {
            photoView = (PhotoView) view.findViewById(R.id.photoView);
            progressBar = (ProgressView) view.findViewById(R.id.progress_bar);
            deleteButton = (ImageView) view.findViewById(R.id.iv_delete);
        }

        @Override
        protected void initView() {

            loadImage();
        }

        protected void loadImage() {
            // With no arguments nothing is loaded, and neither the delete button nor the tap
            // listener is set up.
            if (getArguments() == null) {
                return;
            }
            album = getArguments().getParcelable("data_imgurl");
            // userId comes from the host activity's intent, not from this fragment's arguments, so
            // every page shares the one owner id.
            if (getActivity() != null)
                userId = getActivity().getIntent().getStringExtra("intent_data_key_three");

            // The album url is passed through ThumbUrls.toMiddleThumbUrl, and the result is what
            // Glide loads.
            String url = ThumbUrls.toMiddleThumbUrl(album.url);

            // thumbnail(0.1f) asks Glide for a tenth-size version to show first. The listener
            // hides progressBar on success and on failure, and returning false lets Glide still
            // set the image or error drawable on photoView.
            Glide.with(this).load(url)
                    .thumbnail(0.1f)
                    .apply(ImageOptions.placeholderOptions())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(photoView);

            // 当前用户，显示删除按钮
            if (UserStore.getInstance().isCurrentUser(userId)) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion runs only from the dialog's confirm listener, never straight
                        // from the button tap.
                        new CommonDialog.CommonDialogBuilder(view.getContext())
                                .setMessage(App.getInstance().getString(R.string.confirm_delete_photo))
                                .setConfirmListener(new CommonDialog.CommonDialogListener() {
                                    @Override
                                    public void onClick(CommonDialog dialog, View view) {
                                        deleteAlbum(album);
                                    }
                                }).create().show();
                    }
                });
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            // A tap on the photo acts as back, closing the viewer.
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float v, float v1) {
                    if (getActivity() != null)
                        getActivity().onBackPressed();
                }
            });

        }

        /**
         * The loading dialog is handed to BaseObserver along with the activity. On success the
         * album is serialized with the shared Gson and posted on the default EventBus as
         * "album_delete" so other screens can react, and then the activity is backed out of.
         * getActivity is checked because the fragment may have been detached by the time the
         * response arrives.
         */
        private void deleteAlbum(final Album album) {
            MessageDialog loadingDialog = DialogFactory.showLoadingDialog(getActivity());
            ApiClient.getInstance().getApiService().deleteAlbum(album.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<Object>(getActivity(), loadingDialog) {
                        @Override
                        public void onSuccess(Object o) {
                            EventBus.getDefault().post(new EventMessage("album_delete", GsonProvider.getGson().toJson(album)));
                            if (PhotoFragment.this.getActivity() != null)
                                PhotoFragment.this.getActivity().onBackPressed();
                        }
                    });
        }

        @Override
        public int getLayoutId() {
            return R.layout.fragment_album_big_image;
        }
    }

}
