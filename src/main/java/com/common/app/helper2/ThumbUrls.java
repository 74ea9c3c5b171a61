package com.common.app.helper2;

import android.text.TextUtils;

/**
 * Thumbnail addresses of images kept on the object storage, which scales an image on request
 * through its image-process parameter.
 */
public class ThumbUrls {

    private static final String PROCESS = "x-oss-process=image/resize,m_lfit,w_";

    public static String toSmallThumbUrl(String url) {
        return resize(url, 240);
    }

    public static String toMiddleThumbUrl(String url) {
        return resize(url, 720);
    }

    private static String resize(String url, int width) {
        if (TextUtils.isEmpty(url) || url.contains("x-oss-process") || !url.startsWith("http")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + PROCESS + width;
    }
}
