/*
 * Plain holder for one banner: a link URL, an image reference and a title.
 */
package com.common.app.network.response;

public class Banner {
    public String url;
    public String image;
    public String title;
}
