/*
 * Holds fixed integer identifiers for string resources named after Agora, Facebook, Google Maps,
 * RongCloud and Umeng settings; the private constructor keeps the class from being instantiated.
 */
package com.common.config;

public final class R$string {
  public static final int agora_app_key = 2131820583;
  public static final int facebook_app_id = 2131820825;
  public static final int fb_login_protocol_scheme = 2131820829;
  public static final int google_maps_key = 2131820865;
  public static final int rong_app_key = 2131821652;
  public static final int rong_domain = 2131821653;
  public static final int rong_fileServer = 2131821654;
  public static final int rong_naviServer = 2131821655;
  public static final int umeng_app_key = 2131821708;
  private R$string() {}
}
