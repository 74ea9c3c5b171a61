package com.common.app.svideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.common.app.common.base.BaseActivity;
import com.common.app.helper.StatusBarHelper;
import com.mobi.ensugar.R;

/**
 * Full-screen player for one video, a local path or a remote url, with an optional cover shown
 * until the first frame. Nothing can be deleted here (the album player does that).
 */
public class VideoPlayActivity extends BaseActivity {

    private AliVideoPlayer videoPlayer;

    public static Intent newIntent(Context context, String url) {
        return createIntentWithTwoUrls(context, url, "");
    }

    public static Intent newIntent(Context context, String url, String coverUrl) {
        return createIntentWithTwoUrls(context, url, coverUrl);
    }

    /** The second url is the cover; empty shows the video's own first frame. */
    public static Intent createIntentWithTwoUrls(Context context, String url, String coverUrl) {
        return new Intent(context, VideoPlayActivity.class)
                .putExtra("intent_data_key", url)
                .putExtra("intent_data_key_two", coverUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyStatusBar(this);
        setContentView(R.layout.activity_video_album_paly);
        findViewById(R.id.iv_delete).setVisibility(View.GONE);
        videoPlayer = findViewById(R.id.videoPlayer);
        videoPlayer.addSurfaceCallback();
        String url = getIntent().getStringExtra("intent_data_key");
        String coverUrl = getIntent().getStringExtra("intent_data_key_two");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        videoPlayer.loadVideoWithCover(url, coverUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayer.destroy();
    }
}
