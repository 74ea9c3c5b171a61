/*
 * Singleton wrapper that loads URL images into views with Glide, tying each request to an
 * Activity, Context or Fragment lifecycle. Each load first shows a thumbnail at a tenth of the
 * size, then applies the caller's options. Exceptions are printed rather than thrown, so a failed
 * load leaves the view as it was.
 */
package com.common.app.helper;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import base.util.log.Logger2;

public class ImageLoader {

    private String tag = "GlideImageLoader";

    /**
     * The holder class is loaded only on this first call, and class initialisation creates the
     * instance exactly once.
     */
    public static ImageLoader getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final ImageLoader instance = new ImageLoader();
    }

    public void loadImageWithActivity(Activity activity, String url, ImageView imageView, RequestOptions options) {
        try {
            // A finishing Activity only logs an error; a null activity throws inside the try and
            // is only printed.
            if(!activity.isFinishing()){
                Glide.with(activity)
                        .load(url)
                        .thumbnail(0.1f)
                        .apply(options)
                        .into(imageView);
            }else {
                Logger2.error(tag, "Picture loading failed,activity is Destroyed");
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用 context 对象进行加载
     *
     * @param context render 对象
     * @param url      原始 url
     * @param imageView target view
     * @param options  加载参数
     */
    public void loadImageWithContext(Context context, String url, ImageView imageView, RequestOptions options) {
        try {
            if(context!=null){
                // With an Application context, the request follows the application's lifecycle
                // rather than a screen's.
                Glide.with(context)
                        .load(url)
                        .thumbnail(0.1f)
                        .apply(options)
                        .into(imageView);
            }else {
                Logger2.error(tag, "Picture loading failed,context is null");
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadImageWithFragment(Fragment fragment, String url, ImageView imageView, RequestOptions options) {
        try {
            // Glide rejects a fragment that is not attached, so the load is skipped and logged
            // instead.
            if(fragment!=null&&fragment.getActivity()!=null){
                Glide.with(fragment)
                        .load(url)
                        .thumbnail(0.1f)
                        .apply(options)
                        .into(imageView);
            }else {
                Logger2.error(tag, "Picture loading failed,fragment is null");
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ImageLoader() {
    }
}
