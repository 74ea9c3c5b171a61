/*
 * Callback that ImHelper.connectWithCallback runs once a connect attempt settles.
 */
package com.common.app.im;

public interface ConnectCallback {
  void onSuccess();
}
