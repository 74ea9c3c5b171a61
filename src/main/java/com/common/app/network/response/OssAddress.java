package com.common.app.network.response;

/**
 * Where an upload goes, as UploadVideo's decoded address gives it.
 */
public class OssAddress {
    public String Endpoint;
    public String Bucket;
    public String FileName;
}
