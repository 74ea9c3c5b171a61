/*
 * Debug and release roots for the API server and for the web pages.
 */
package com.common.app.network.base;

public interface BaseUrl {
    String BASE_URL_DEBUG = "http://api-dev.example/";
    String BASE_URL_RELEASE = "https://api.example/";
    String BASE_URL_H5_DEBUG = "http://h5-dev.example/";
    String BASE_URL_H5_RELEASE = "https://h5.example/";
}
