/*
 * Builds Glide request options for placeholders, blur and avatars, and formats byte counts as
 * readable sizes. Every options set uses DiskCacheStrategy.ALL, so both the source and the
 * transformed result are cached on disk.
 */
package com.common.app.helper;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mobi.ensugar.R;

import java.math.BigDecimal;

public class ImageOptions {

    public static RequestOptions defaultOptions() {
        return optionsWithPlaceholder(R.drawable.load_default_image);
    }

    /**
     * The same drawable serves as the placeholder while loading and as the error image on failure.
     */
    public static RequestOptions optionsWithPlaceholder(int placeholder) {
        return new RequestOptions()
                .placeholder(placeholder)
                .error(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /**
     * Shows nothing while loading and the default image only if the load fails.
     */
    public static RequestOptions placeholderOptions() {
        return new RequestOptions()
                .error(R.drawable.load_default_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /**
     * Blurred results come out at one eighth of the decoded size, as BlurTransformation does.
     */
    public static RequestOptions blurOptions(Context context) {
        return new RequestOptions()
                .placeholder(R.drawable.load_default_image)
                .error(R.drawable.load_default_image)
                .transform(new BlurTransformation(context))
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    public static RequestOptions avatarOptions() {
        return avatarOptionsByType("2");
    }

    public static RequestOptions avatarOptionsByType(String gender) {
        //所有类型目前都使用同一默认头像
        TextUtils.equals(gender, "1");

        return optionsWithPlaceholder(R.drawable.v2_avatar);
    }

    /**
     * Divides by 1024 per step, picks the first unit where the value is below 1024, and rounds
     * half up to two decimals. Bytes under 1024 print as the raw double, so 500 gives "500.0B",
     * while 1536 gives "1.50KB".
     */
    public static String formatFileSize(double mFileSize) {

        double GB = 1024 * 1024 * 1024;//定义GB的计算常量
        double MB = 1024 * 1024;//定义MB的计算常量
        double KB = 1024;//定义KB的计算常量
        if (mFileSize / KB < 1) {
            return mFileSize + "B";
        } else if (mFileSize / MB < 1) {
            // Going through Double.toString gives the BigDecimal the printed decimal value rather
            // than the double's full binary expansion before rounding.
            BigDecimal bd = new BigDecimal(Double.toString(mFileSize / KB));
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            String mparam = (bd.toPlainString());
            return mparam + "KB";
        } else if (mFileSize / GB < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(mFileSize / MB));
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            String mparam = (bd.toPlainString());
            return mparam + "MB";
        } else if (mFileSize / GB / 1024 < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(mFileSize / GB));
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            String mparam = (bd.toPlainString());
            return mparam + "GB";
        } else {
            BigDecimal bd = new BigDecimal(mFileSize / GB / 1024);
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            String mparam = (bd.toPlainString());
            return mparam + "TB";
        }
    }
}
