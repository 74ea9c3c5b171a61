/*
 * Builds the profile menu grid as lists of items, each carrying a private target code, and turns a
 * tapped item back into a screen. The factory methods fix each item's title and icon together with
 * its target. getMenuItems picks the anchor list or the compact one. navigate switches on the
 * target code to build an intent and starts it through ActivityNavigator.
 */
package com.common.app.helper2;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.common.app.helper.ActivityNavigator;
import com.common.app.network.response.MyInfo;
import com.common.app.ui.home.details.EvaluateListActivity;
import com.common.app.ui.wo.anchor.AnchorSetPriceActivity;
import com.common.app.ui.wo.anchor.AnchorVideoActivity;
import com.common.app.ui.wo.dynamic.MyDynamicActivity;
import com.common.app.ui.wo.greet.GreetSettingActivity;
import com.common.app.ui.wo.rank.IncomeRankActivity;
import com.common.app.ui.wo.setting.SettingActivity;
import com.common.app.ui.wo.share.ShareActivity;
import com.common.app.ui.wo.task.TaskActivity;
import com.common.app.ui.wo.union.JoinUnionActivity;
import com.common.app.ui.wo.wallet.WalletActivity;
import com.mobi.ensugar.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An entry of the menu grid on the woman's own profile page, and the screen it opens.
 */
public class MineMenuItem {

    /**
     * Target codes are read only by the switch in navigate. SETTING has no case of its own and is
     * reached through the default branch, so any code added here without a case also opens the
     * settings screen.
     */
    private static final int DYNAMIC = 1, GREET = 2, PRICE = 3, INCOME_RANK = 4, UNION = 5,
            INVITE = 6, TASK = 7, WALLET = 8, SETTING = 9, VIDEO = 10, EVALUATION = 11;

    /**
     * String and drawable resource ids the grid shows for this entry; they are final and set once
     * by the constructor.
     */
    public final int titleRes;
    public final int iconRes;
    /**
     * Kept private so that only navigate reads it, and only the codes above are ever stored.
     */
    private final int target;

    /**
     * Private, so items come only from the factories and lists in this class, and every target is
     * paired with its own title and icon.
     */
    private MineMenuItem(int target, int titleRes, int iconRes) {
        this.target = target;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    /**
     * Shared factories for the entries that both lists contain, so those entries are built the
     * same way in each list.
     */
    private static MineMenuItem dynamic() { return new MineMenuItem(DYNAMIC, R.string.my_dynamic, R.drawable.ic_menu_dynamic); }
    private static MineMenuItem invite() { return new MineMenuItem(INVITE, R.string.invite_friends, R.drawable.ic_menu_invite); }
    private static MineMenuItem task() { return new MineMenuItem(TASK, R.string.my_task, R.drawable.ic_menu_task); }
    private static MineMenuItem wallet() { return new MineMenuItem(WALLET, R.string.my_wallet, R.drawable.ic_menu_wallet); }
    private static MineMenuItem setting() { return new MineMenuItem(SETTING, R.string.setting, R.drawable.ic_menu_setting); }

    /** The anchor's menu when isAnchor, else the compact one. */
    public static List<MineMenuItem> getMenuItems(boolean isAnchor) {
        // A user who is no anchor gets the five-entry compact menu.
        if (!isAnchor) {
            return getCompactMenuItems();
        }
        // The anchor list has eleven entries: dynamic first, then the six anchor-only entries,
        // then invite, task, wallet and setting in the compact menu's order. Copying into an
        // ArrayList returns a new list that the caller can change.
        return new ArrayList<>(Arrays.asList(dynamic(),
                new MineMenuItem(GREET, R.string.wo_greet_auto, R.drawable.ic_menu_greet),
                new MineMenuItem(PRICE, R.string.anchor_set_price, R.drawable.ic_menu_price),
                new MineMenuItem(INCOME_RANK, R.string.wo_income_rank, R.drawable.ic_menu_rank),
                new MineMenuItem(UNION, R.string.my_union, R.drawable.ic_menu_union),
                new MineMenuItem(VIDEO, R.string.wo_menu_video, R.drawable.ic_menu_video),
                new MineMenuItem(EVALUATION, R.string.wo_user_evaluation, R.drawable.ic_menu_evaluation),
                invite(), task(), wallet(), setting()));
    }

    /** The menu of a user who is no anchor. */
    public static List<MineMenuItem> getCompactMenuItems() {
        // A fresh list on each call, so a caller's changes never reach the next call.
        return new ArrayList<>(Arrays.asList(dynamic(), invite(), task(), wallet(), setting()));
    }

    /** Opens the item's screen for the signed-in user. */
    public static void navigate(View view, MineMenuItem item, MyInfo info) {
        // The context of the tapped view both builds the intent and starts it.
        Context context = view.getContext();
        Intent intent;
        // DYNAMIC, PRICE, UNION, EVALUATION, WALLET and the default case read info, and UNION
        // dereferences info.team, so info must not be null there. GREET, INCOME_RANK, VIDEO,
        // INVITE and TASK ignore it.
        switch (item.target) {
            case DYNAMIC: intent = MyDynamicActivity.createIntent(context, info); break;
            case GREET: intent = GreetSettingActivity.createIntent(context); break;
            case PRICE: intent = AnchorSetPriceActivity.createIntent(context, info); break;
            case INCOME_RANK: intent = IncomeRankActivity.getStartIntent(context); break;
            case UNION: intent = JoinUnionActivity.createIntent(context, info.team); break;
            case VIDEO: intent = AnchorVideoActivity.createIntent(context); break;
            case EVALUATION: intent = EvaluateListActivity.newIntent(context, info); break;
            case INVITE: intent = ShareActivity.newIntent(context); break;
            case TASK: intent = TaskActivity.createIntent(context); break;
            case WALLET: intent = WalletActivity.createIntent(context, info); break;
            default: intent = SettingActivity.createIntent(context, info); break;
        }
        ActivityNavigator.startActivity(context, intent);
    }
}
