package com.common.app.helper2;

import androidx.annotation.DrawableRes;

import com.mobi.ensugar.R;

/**
 * The badge of a user level: level 0, then one badge for each ten levels (1-9, 10-19, ...), the
 * last one for 40 and above.
 */
public class LevelIcons {

    private static final int[] ICONS = {
            R.drawable.ic_level_0, R.drawable.ic_level_1, R.drawable.ic_level_2,
            R.drawable.ic_level_3, R.drawable.ic_level_4, R.drawable.ic_level_5,
    };

    @DrawableRes
    public static int getLevelIcon(int level) {
        if (level <= 0) return ICONS[0];
        return ICONS[Math.min(level / 10 + 1, ICONS.length - 1)];
    }
}
