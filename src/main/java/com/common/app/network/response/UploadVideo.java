/*
 * Holds upload credentials. getUploadAddress Base64-decodes UploadAddress with the platform
 * charset, and getOssAddress parses that decoded text as JSON into OssAddress.
 */
package com.common.app.network.response;

import android.util.Base64;

import com.common.app.helper.GsonProvider;

public class UploadVideo {
    public String RequestId;
    public String VideoId;
    public String UploadAuth;
    public String UploadAddress;

    public OssAddress getOssAddress(){
        return GsonProvider.getGson().fromJson(getUploadAddress(),OssAddress.class);
    }

    public String getUploadAddress(){
        byte[] bytes = Base64.decode(UploadAddress,Base64.DEFAULT);
        return new String(bytes);
    }
}
