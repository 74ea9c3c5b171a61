/*
 * Request body that extends BaseBody and holds a post's type, image and video references, latitude
 * and longitude, country, city, text content and topic.
 */
package com.common.app.network.body;

import com.common.app.network.base.BaseBody;

public class DynamicBody extends BaseBody {
    public String type;
    public String image;
    public String video;
    public double latitude;
    public double longitude;
    public String country;
    public String city;
    public String content;
    public String topic; // 话题
}
