/*
 * Hosts the leaderboard screen by setting up the status bar, inflating its layout and placing one
 * LeaderBoardFragment in the container view.
 */
package com.common.app.ui.leaderboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.common.app.common.base.BaseActivity;
import com.common.app.helper.StatusBarHelper;
import com.mobi.ensugar.R;

/**
 * 排行榜
 */
public class LeaderBoardActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, LeaderBoardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.init(this);
        setContentView(R.layout.activity_leader_board);

        // The container id comes from the io.rong.imkit resource class, not from this app's R.
        replaceFragment(io.rong.imkit.R.id.container, new LeaderBoardFragment());
    }

    /**
     * The public method with a single View parameter matches the signature a layout's
     * android:onClick attribute needs.
     */
    public void onClickClose(View view) {
        finish();
    }
}
