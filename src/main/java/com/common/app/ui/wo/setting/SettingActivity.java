/*
 * Settings screen that shows the camera and wurao toggles and the notification status, and routes
 * taps to the other setting screens. onCreate builds SettingView, reads the MyInfo that
 * createIntent put under "intent_data_key", then draws the checkboxes from it. onResume redraws
 * the notification status each time the screen comes back, for example after the user returns from
 * the system settings. Toggle taps call updateSetting with a type; the server's SettingInfo is
 * copied into myInfo and UserStore, and the checkboxes are redrawn from that copy. Logout asks for
 * confirmation, clears the stored user, finishes MainActivity and opens the login screen.
 */
package com.common.app.ui.wo.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.MessageDialog;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.MyInfo;
import com.common.app.network.response.SettingInfo;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ActivityStackManager;
import com.common.app.helper.AppStateChecker;
import com.common.app.helper.DialogFactory;
import com.common.app.ui.MainActivity;
import com.common.app.ui.login.LoginActivity;
import com.mobi.ensugar.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SettingActivity extends BaseActivity {
  private SettingView settingView;
  private MyInfo myInfo;

  public static Intent createIntent(Context context, MyInfo myInfo) {
    // The extra key must match the one read in onCreate, or myInfo ends up null and the checkboxes
    // are never drawn.
    return new Intent(context, SettingActivity.class).putExtra("intent_data_key", myInfo);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting);

    settingView = new SettingView(this);
    // Read before refreshCheckboxes, which depends on it; a missing extra yields null, and
    // refreshCheckboxes then leaves the checkboxes as the layout defines them.
    myInfo = getIntent().getParcelableExtra("intent_data_key");
    settingView.refreshCheckboxes();
  }

  /**
   * These public handlers take a View, the signature android:onClick in a layout requires.
   */
  public void onClick2AboutUs(View v) {
    ActivityNavigator.startActivity(this, AboutUsActivity.newIntent(this));
  }

  public void onClick2Bind(View v) {
    ActivityNavigator.startActivity(getSelf(), BindActivity.newIntent(getSelf()));
  }

  public void onClick2Blacklist(View v) {
    ActivityNavigator.startActivity(this, BlacklistActivity.newIntent(this));
  }

  public void onClick2Feedback(View v) {
    ActivityNavigator.startActivity(this, FeedBackActivity.newIntent(this));
  }

  public void onClick2Language(View v) {
    ActivityNavigator.startActivity(getSelf(), LanguageActivity.createIntent(getSelf()));
  }

  public void onClickLogout(View v) {
    new CommonDialog.CommonDialogBuilder(this).setTitleText(getString(R.string.logot_msg))
        .setConfirmListener(new CommonDialog.CommonDialogListener() {
          @Override public void onClick(CommonDialog dialog, View view) {
            // The stored user is cleared first, then MainActivity is finished, and only then is
            // the login screen started on top.
            UserStore.getInstance().logout2();
            ActivityStackManager.getInstance().finishActivityOfType(MainActivity.class);
            ActivityNavigator.startActivity(getSelf(), LoginActivity.getStartIntent(getSelf()));
          }
        })
        .create()
        .show();
  }

  public void onClickOpenCamera(View v) {
    // The tap does not flip the checkbox locally; the shown state changes only after the server
    // answers in updateSetting.
    updateSetting(1);
  }

  public void onClickOpenWuRao(View v) {
    updateSetting(2);
  }

  @Override protected void onResume() {
    super.onResume();
    settingView.refreshNotice();
  }

  /**
   * The request runs on the io scheduler and is observed on the main thread, so onSuccess can
   * update the views. The loading dialog is handed to BaseObserver together with the activity.
   */
  private void updateSetting(int type) {
    MessageDialog messageDialog = DialogFactory.showLoadingDialog(this);
    ApiClient.getInstance()
        .getApiService()
        .getSettings(type)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseObserver<SettingInfo>(this, messageDialog) {
          @Override public void onSuccess(SettingInfo settingInfo) {
            // Both values are taken from the reply even though only one toggle was tapped, so the
            // screen always mirrors the server. Only camera is also written to UserStore.
            myInfo.camera = settingInfo.camera;
            myInfo.wurao = settingInfo.wurao;
            UserStore.getInstance().setCamera(settingInfo.camera);
            settingView.refreshCheckboxes();
          }
        });
  }

  private class SettingView extends ActivityToolbarHelper {
    private AppCompatCheckedTextView cameraCheck;
    private AppCompatCheckedTextView wuraoCheck;
    private TextView noticeStatus;

    SettingView(Activity activity) {
      super(activity);
      addViewAtEnd(createTitleView(getString(R.string.setting)));

      cameraCheck = (AppCompatCheckedTextView) findView(R.id.tv_open_camera);
      noticeStatus = (TextView) findView(R.id.tv_notice_status);
      wuraoCheck = (AppCompatCheckedTextView) findView(R.id.tv_wu_rao);
    }

    void refreshNotice() {
      // opened is final so the click listener can capture it. A new listener replaces the old one
      // on every refresh, so a tap opens the system notification settings only if notifications
      // were off at the last refresh.
      final boolean opened = AppStateChecker.isNotificationEnabled();
      if (opened) {
        noticeStatus.setText(R.string.opened);
        noticeStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      } else {
        noticeStatus.setText(R.string.not_opened);
        noticeStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_end, 0);
      }
      noticeStatus.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (!opened) AppStateChecker.openNotificationSettings();
        }
      });
    }

    void refreshCheckboxes() {
      if (myInfo != null) {
        // Only the exact string "1" counts as checked; any other value, including null, leaves the
        // box unchecked.
        cameraCheck.setChecked(TextUtils.equals(myInfo.camera, "1"));
        // Both toggles share one condition: for an anchor both are hidden, for anyone else both
        // are shown.
        cameraCheck.setVisibility(myInfo.isAnchor() ? View.GONE : View.VISIBLE);
        wuraoCheck.setVisibility(!myInfo.isAnchor() ? View.VISIBLE : View.GONE);
        wuraoCheck.setChecked(TextUtils.equals(myInfo.wurao, "1"));
      }
    }
  }
}
