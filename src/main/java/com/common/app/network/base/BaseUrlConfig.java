/*
 * Picks the API and page roots from system properties, falling back to the release roots, then
 * builds localized page links from them.
 */
package com.common.app.network.base;

import com.common.app.helper.LanguageUtils;

public class BaseUrlConfig {

    public static String BASE_URL = System.getProperty("app.base_url", BaseUrl.BASE_URL_RELEASE);
    public static String BASE_URL_H5 = System.getProperty("app.base_url_h5", BaseUrl.BASE_URL_H5_RELEASE);

    /**
     * Built once at class load, so later changes to BASE_URL_H5 or to the language do not reach
     * these links.
     */
    public static String User_Agreement = BASE_URL_H5 + "member_protocol.html?lang=" + LanguageUtils.getLanguage();
    @Deprecated
    public static String Upload_Agreement = BASE_URL_H5 + "content_protocol.html?lang=" + LanguageUtils.getLanguage();
    public static String ANCHOR_COLLEGE = BASE_URL_H5 + "college.html?lang=" + LanguageUtils.getLanguage();
    public static String PRIVACY_POLICY = BASE_URL_H5 + "privacy_policy.html?lang=" + LanguageUtils.getLanguage();

}
