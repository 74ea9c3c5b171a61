/*
 * Level page built from a MyInfo passed in the launch intent. It shows the avatar, an "LV" label,
 * an anchor- or user-specific message and badge, and either a max-level note or a styled line
 * describing the next level. createIntent and onCreate share the extra key "intent_data_key".
 * onCreate must read info before bindInfo, because bindInfo reads that field.
 */
package com.common.app.ui.wo.lv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.RichTextBuilder;
import com.common.app.helper2.LevelIcons;
import com.common.app.network.response.MyInfo;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class LvUpgradeActivity extends BaseActivity {

    /**
     * The extra key must match the one onCreate reads, or the page shows nothing from info.
     */
    public static Intent createIntent(Context context, MyInfo info) {
        return new Intent(context, LvUpgradeActivity.class)
                .putExtra("intent_data_key", info);
    }

    private LvUpgradeView view;
    private MyInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lv);
        view = new LvUpgradeView(this);
        // info is read after the view is built and before bindInfo, which depends on it.
        info = getIntent().getParcelableExtra("intent_data_key");
        view.bindInfo();
    }

    private class LvUpgradeView extends ActivityToolbarHelper {

        private CircleImageView avatarView;
        private TextView levelView;
        private TextView levelMsgView;
        private ImageView upgradeIcon;
        private TextView progressView;

        LvUpgradeView(Activity act) {
            super(act);
            addViewAtEnd(createTitleView(getString(R.string.user_lv_title)));
            avatarView = (CircleImageView) findView(R.id.iv_face);
            levelView = (TextView) findView(R.id.tv_lv);
            levelMsgView = (TextView) findView(R.id.tv_lv_msg);
            upgradeIcon = (ImageView) findView(R.id.iv_lv_upgrade);
            progressView = (TextView) findView(R.id.tv_lv_progress);
        }

        void bindInfo() {
            // Without the extra, the layout keeps its defaults and nothing is loaded.
            if (info == null) {
                return;
            }
            ImageLoader.getInstance().loadImageWithContext(getSelf(), info.photo, avatarView, ImageOptions.avatarOptions());
            // The label is the level with an LV prefix: user_level 5 gives "LV5".
            levelView.setText(String.format("LV%s", info.user_level));
            // isAnchor picks both the message string and the badge image on the next line.
            levelMsgView.setText(getString(info.isAnchor() ? R.string.lv_anchor_msg : R.string.lv_user_msg));
            upgradeIcon.setImageResource(info.isAnchor() ? R.drawable.anchor_grade_image : R.drawable.user_grade_image);
            // The max-level note appears only when the two levels are exactly equal.
            boolean maxLevel = info.user_level == info.max_level;
            if (maxLevel) {
                progressView.setText(R.string.lv_max);
            } else {
                // Otherwise the line has four segments: a dark label, the icon for the next level
                // (level 5 uses the icon for 6), a dark connector, and next_level_gold formatted
                // by rose_s in pink.
                List<RichTextBuilder.TextSegment> segmentList = new ArrayList<>();
                segmentList.add(new RichTextBuilder.TextSegment(getString(R.string.lv_distance), "#282828"));
                segmentList.add(new RichTextBuilder.TextSegment(LevelIcons.getLevelIcon(info.user_level + 1)));
                segmentList.add(new RichTextBuilder.TextSegment(getString(R.string.lv_to), "#282828"));
                segmentList.add(new RichTextBuilder.TextSegment(String.format(getString(R.string.rose_s), info.next_level_gold), "#FF4681"));
                progressView.setText(RichTextBuilder.buildRichText(segmentList));
            }
        }
    }
}
