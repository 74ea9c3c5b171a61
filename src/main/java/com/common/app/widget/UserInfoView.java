/*
 * Renders a compact user badge row: an age label tinted by sex, a VIP icon, a level icon in one of
 * two slots, and a styled nickname. Each setter changes only its own views, so they can be called
 * in any order. Icon resources come from VipIcons and LevelIcons.
 */
package com.common.app.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.app.helper2.LevelIcons;
import com.common.app.helper2.VipIcons;
import com.common.app.ui.App;
import com.common.app.helper.DisplayUtils;
import com.mobi.ensugar.R;

public class UserInfoView extends FrameLayout {
    private TextView tvAge;
    private ImageView ivVip;
    private ImageView ivLv;
    private ImageView ivLvEnd;
    private TextView tvNickname;

    public UserInfoView(Context context) {
        super(context);
        initView();
    }

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_user_info, this, false);
        tvAge = v.findViewById(R.id.tv_age);
        ivVip = v.findViewById(R.id.iv_vip);
        ivLv = v.findViewById(R.id.iv_lv);
        ivLvEnd = v.findViewById(R.id.iv_lv_end);

        tvNickname = v.findViewById(R.id.tv_nickname);
        addView(v);
    }

    /**
     * Same as applyNicknameStyle with normal weight.
     */
    public void showNickname(String name, int sizeSp, int colorRes) {
        applyNicknameStyle(name, sizeSp, colorRes, false);
    }

    public void applyNicknameStyle(String name, int sizeSp, int colorRes, boolean isBold) {
        tvNickname.setVisibility(VISIBLE);
        tvNickname.setText(name);
        // The int overload of setTextSize is interpreted in sp units.
        tvNickname.setTextSize(sizeSp);
        // colorRes must be a color resource id, not a color value.
        tvNickname.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        tvNickname.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    public void setLevelIcon(int lvIcon, boolean isEnd) {
        updateLevelIcon(lvIcon, isEnd, false);
    }

    public void updateLevelIcon(int lv, boolean isEnd, boolean showZeroLevel) {
        // isEnd picks ivLvEnd and hides ivLv, otherwise the reverse; the same level goes into only
        // one slot.
        ivLv.setVisibility(isEnd ? GONE : VISIBLE);
        ivLvEnd.setVisibility(isEnd ? VISIBLE : GONE);

        if (isEnd) {
            // Level 0 is hidden unless showZeroLevel is set, but the image is still assigned.
            if (lv == 0) {
                ivLvEnd.setVisibility(showZeroLevel ? VISIBLE : GONE);
            }
            ivLvEnd.setImageResource(LevelIcons.getLevelIcon(lv));
        } else {
            if (lv == 0) {
                ivLv.setVisibility(showZeroLevel ? VISIBLE : GONE);
            }
            ivLv.setImageResource(LevelIcons.getLevelIcon(lv));
        }

    }

    public void setLevelFromString(String lv, boolean showZeroLevel) {
        // Null or empty hides both slots; otherwise the text must parse as an int, or
        // Integer.parseInt throws NumberFormatException.
        if (TextUtils.isEmpty(lv)) {
            ivLv.setVisibility(GONE);
            ivLvEnd.setVisibility(GONE);
        } else {
            // The string path always uses the ivLv slot.
            updateLevelIcon(Integer.parseInt(lv), false, showZeroLevel);
        }
    }

    public void setAge(String age) {
        // Makes the label visible; no method here hides it again.
        tvAge.setVisibility(VISIBLE);
        tvAge.setText(age);
    }

    public void setNickname(String name) {
        // Defaults to 17 sp in color_282828 with normal weight.
        showNickname(name, 17, R.color.color_282828);
    }

    public void setNicknameMaxWidth(int widthDp) {
        // Converts dp to pixels with the application context rather than the view's context.
        tvNickname.setMaxWidth((int) DisplayUtils.dpToPx(App.getInstance(), widthDp));
    }

    public void setSex(String sex) {
        // Only "1" selects the male style; any other value, including null, gets the female style.
        if (TextUtils.equals(sex, "1")) {
            tvAge.setBackgroundResource(R.drawable.shape_7ab9ff_radius_2);
            tvAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sex_man, 0, 0, 0);
        } else {
            tvAge.setBackgroundResource(R.drawable.shape_ff6aa0_radius_2);
            tvAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sex_woman, 0, 0, 0);
        }
    }

    public void setUserLv(String lv) {
        setLevelFromString(lv, false);
    }

    public void setVip(int vipLevel) {
        int vipIcon = VipIcons.getSmallVipIcon(vipLevel);
        // A positive resource id shows the icon; zero or a negative value hides it.
        if (vipIcon > 0) {
            ivVip.setVisibility(VISIBLE);
            ivVip.setImageResource(vipIcon);
        } else {
            ivVip.setVisibility(GONE);
        }
    }

    /**
     * Uses the ivLv slot and hides level 0.
     */
    public void setUserLv(int lv) {
        updateLevelIcon(lv, false, false);
    }
}
