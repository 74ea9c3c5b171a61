/*
 * Shows the about screen: a toolbar header with the app version and language, and a status line
 * that reflects an update check. onCreate builds the header first because both check callbacks
 * write to its views. It then starts the check. With no update, the status line is only made
 * visible. With an update, the header shows the release notes and a highlighted status line, and
 * tapping that line hands the same update info back to the checker to act on.
 */
package com.common.app.ui.wo.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.network.response.UpdateInfo;
import com.common.app.helper.AppUtils;
import com.common.app.helper.LanguageUtils;
import com.mobi.ensugar.R;

public class AboutUsActivity extends BaseActivity {

    /**
     * Holds the views the check callbacks update, so it must be assigned before check() is called.
     */
    private VersionHeader header;
    private UpdateChecker updateChecker;

    public static Intent newIntent(Context context) {
        return new Intent(context, AboutUsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        header = new VersionHeader(this);
        updateChecker = new UpdateChecker(this);
        updateChecker.check(new UpdateChecker.UpdateCallback() {
            @Override
            public void onNoUpdate() {
                header.statusView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdateAvailable(UpdateInfo info) {
                header.showUpdate(info);
                // The listener is attached only in the update case, so with no update the status
                // line is visible but does nothing when tapped.
                header.statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateChecker.handleUpdateType(info);
                    }
                });
            }
        });
    }

    private class VersionHeader extends ActivityToolbarHelper {

        private TextView versionNameView;
        private TextView versionMsgView;
        private TextView statusView;

        VersionHeader(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(getString(R.string.about_us)));
            versionNameView = (TextView) findViewById(R.id.tv_version_name);
            versionMsgView = (TextView) findChildView(R.id.tv_version_msg);
            // A scrolling movement method lets long release notes scroll inside the text view
            // instead of being cut off.
            versionMsgView.setMovementMethod(ScrollingMovementMethod.getInstance());
            statusView = (TextView) findChildView(R.id.tv_status);
            // The label is "v", the version name, a space and the language, e.g. version 2.3.1
            // with language en reads "v2.3.1 en".
            versionNameView.setText(String.format("v%s %s", AppUtils.getVersionName(), LanguageUtils.getLanguage()));
        }

        /**
         * Turns the status line into a call to action. It becomes visible with white text on a red
         * rounded background and reads the update message followed by "v" and the new version. The
         * release description is shown in the message view.
         */
        void showUpdate(UpdateInfo info) {
            statusView.setVisibility(View.VISIBLE);
            versionMsgView.setText(info.describe);
            versionMsgView.setVisibility(View.VISIBLE);
            statusView.setText(String.format("%s v%s", getString(R.string.app_update_msg), info.versionName));
            statusView.setTextColor(ContextCompat.getColor(getSelf(), R.color.color_white));
            statusView.setBackgroundResource(R.drawable.shape_red_radius_16);
        }
    }
}
