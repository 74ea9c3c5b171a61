/*
 * Asks the server for a newer app version and, depending on the reported update type, sends the
 * user to an app store or downloads and installs an APK. check runs checkUpdate, which stores the
 * reply in updateInfo and compares its versionCode with the installed one. A non-null callback
 * gets onUpdateAvailable or onNoUpdate; with a null callback an update dialog appears instead, but
 * only when updateType is above 0. Confirming the dialog runs handleUpdateType: types 1 and 2 open
 * a store page, while 3 and 4 request storage write permission and then call downloadApk, which
 * saves the body under the Downloads directory with progress shown and starts the install.
 * showUpdateDialog and downloadWithPermission read the shared updateInfo field, so they rely on a
 * check having succeeded first.
 */
package com.common.app.ui.wo.setting;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import lib.storage.core.io.file.FileUtils2;
import base.util.log.Logger2;

import com.common.app.account.ApiClient;
import com.common.app.account.ProgressListener;
import com.common.app.common.widget.DownloadProgressDialog;
import com.common.app.common.widget.UpdateDialog;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.UpdateInfo;
import com.common.app.helper.AppUtils;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.ToastUtils;
import com.common.app.permission.PermissionUtils;
import com.common.app.ui.App;
import com.mobi.ensugar.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateChecker {
  private Context context;
  /**
   * Last reply from checkVersion; stays null until a check succeeds.
   */
  private UpdateInfo updateInfo;

  public UpdateChecker(Context context) {
    this.context = context;
  }

  private void downloadApk(String url) {
    final DownloadProgressDialog dialog = DialogFactory.showDialog(context);
    ProgressListener progressListener = new ProgressListener() {
      @Override public void onProgress(long total, long current) {
        // Multiplying by 100L before dividing keeps the fraction: current 5,000,000 of total
        // 20,000,000 gives 500,000,000 / 20,000,000 = 25, whereas current / total alone would
        // truncate to 0.
        int percent = (int) (100L * current / total);
        dialog.updateProgress(percent);
        dialog.updateSize(total, current);
      }
    };
    ApiClient.createApiService(progressListener).fetchUrl(url).enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
          Logger2.log("down file successful");
          //存储文件并安装
          try {
            File file = FileUtils2.createFile(context, Environment.DIRECTORY_DOWNLOADS, ".apk");
            // Every failure path below, whether a false write, an IOException, an unsuccessful
            // HTTP code or a network failure, dismisses the progress dialog and shows the same
            // retry toast.
            if (FileUtils2.writeResponseBody(response.body(), file.getAbsolutePath())) {
              dialog.dismiss();
              // The dialog is dismissed before the installer is launched so it does not stay over
              // the install screen.
              FileUtils2.installApk(context, file.getAbsolutePath());
            } else {
              dialog.dismiss();
              ToastUtils.show(context, context.getString(R.string.down_failure_retry));
            }
          } catch (IOException e) {
            e.printStackTrace();
            dialog.dismiss();
            ToastUtils.show(context, context.getString(R.string.down_failure_retry));
          }
        } else {
          Logger2.log("down file fail");
          dialog.dismiss();
          ToastUtils.show(context, context.getString(R.string.down_failure_retry));
        }
      }

      @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        dialog.dismiss();
        Logger2.log("down file error:" + t.toString());
        ToastUtils.show(context, context.getString(R.string.down_failure_retry));
      }
    });
  }

  private void checkUpdate(final UpdateCallback callback) {
    ApiClient.getInstance()
        .getApiService()
        .checkVersion()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseObserver<UpdateInfo>(context) {
          @Override public void onSuccess(UpdateInfo info) {
            updateInfo = info;
            //服务器上的版本号大于当前版本且可以更新
            if (updateInfo.versionCode > AppUtils.getVersionCode() && info.isUpdateAble()) {
              if (callback != null) {
                callback.onUpdateAvailable(info);
              } else {
                // With no callback, a no-update result is silent and an updateType of 0 or less
                // shows nothing.
                if (info.updateType > 0) {
                  showUpdateDialog(info);
                }
              }
            } else {
              if (callback != null) {
                callback.onNoUpdate();
              }
            }
          }
        });
  }

  private void showUpdateDialog(final UpdateInfo info) {
    UpdateDialog commonDialog =
        new UpdateDialog.UpdateDialogBuilder(context).setTitleText(context.getString(R.string.find_new_version) + updateInfo.versionName)
            .setMessage(updateInfo.describe)
            .setMessageStartAligned(true)
            .setCancelHidden(info.isMustUpdate())
            .setConfirmListener(new UpdateDialog.UpdateDialogListener() {
              @Override public void onClick(UpdateDialog commonDialog, View view) {
                handleUpdateType(info);
              }
            })
            .create();
    // For a mandatory update the cancel button is hidden and back or outside taps cannot close the
    // dialog, leaving confirm as the only way out.
    if (info.isMustUpdate()) {
      commonDialog.setCanceledOnTouchOutside(false);
      commonDialog.setCancelable(false);
    }
    commonDialog.show();
  }

  private void downloadWithPermission() {
    // Returns quietly when no check has succeeded yet, because the download URL comes from
    // updateInfo.
    if (updateInfo == null) return;
    PermissionUtils.requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        new PermissionUtils.PermissionCallback() {
          @Override public void onPermissionGranted(String permission) {
            downloadApk(updateInfo.url);
          }

          // On denial nothing happens and no download starts.
          @Override public void onPermissionDenied(String permission, boolean isAllDenied) {

          }
        });
  }

  private static void openAppStore(UpdateInfo info) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // First tries a market: link for this package; if no app handles it, falls back to
      // info.storeUrl, and if that cannot be resolved either, nothing opens.
      // FLAG_ACTIVITY_NEW_TASK is set because the intent is started from the application context
      // rather than from an activity.
      intent.setData(Uri.parse("market://details?id=" + App.getInstance().getPackageName()));
      if (intent.resolveActivity(App.getInstance().getPackageManager()) != null) {
        App.getInstance().startActivity(intent);
      } else {
        intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(info.storeUrl));
        if (intent.resolveActivity(App.getInstance().getPackageManager()) != null) {
          App.getInstance().startActivity(intent);
        }
      }
    } catch (ActivityNotFoundException anfe) {
      anfe.printStackTrace();
    }
  }

  public void check(UpdateCallback callback) {
    checkUpdate(callback);
  }

  void handleUpdateType(UpdateInfo info) {
    // Any updateType other than 1 to 4 falls through, so confirming the dialog does nothing, for
    // example with type 5.
    switch (info.updateType) {
      case 1:
      case 2:
        openAppStore(info);
        break;
      case 3:
      case 4:
        downloadWithPermission();
        break;
    }
  }

  /**
   * Lets a caller handle the result itself; passing null to check instead falls back to the
   * built-in update dialog.
   */
  public interface UpdateCallback {
    void onUpdateAvailable(UpdateInfo info);

    void onNoUpdate();
  }
}
