/*
 * Runs the leaderboard screen under Robolectric against the AppHost backend. A new guest is named,
 * funded and made to send a gift. The board must then list that name only after the "Rich" tab is
 * tapped, and "Close" must finish the screen.
 */
package com.common.app.ui.leaderboard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.common.app.AppHost;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.network.response.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily rankings: who earned today (women) and who spent today (men). */
@RunWith(RobolectricTestRunner.class)
public class LeaderBoardTest {

    @Test
    public void womenAndMenRankingsShowTodaysGiftsAndTheSwitchChangesSides() {
        AppHost.backend();
        Login login = ApiClient.getInstance().getApiService().login().blockingFirst().data;
        UserStore.getInstance().saveLogin(login);
        // The login id in the nickname keeps the lookups below on this account's row alone.
        String name = "Ranker" + login.ltid;
        ApiClient.getInstance().getApiService().updateProfile("nickname", name).blockingFirst();
        // The 100 roses credited here pay for the gift sent next.
        AppHost.backend().credit(login.ltid, 100);
        ApiClient.getInstance().getApiService().sendGift("100003", "3", "").blockingFirst();

        Activity board = AppHost.launch(LeaderBoardActivity.newIntent(AppHost.app()));
        AppHost.await(() -> AppHost.visibleTexts(board).contains("Chloe"));
        assertFalse(AppHost.visibleTexts(board).contains(name));

        AppHost.tap(board, "Rich");
        AppHost.await(() -> AppHost.visibleTexts(board).contains(name));
        assertFalse(AppHost.visibleTexts(board).contains("Chloe"));

        AppHost.tap(board, "Close");
        assertTrue(board.isFinishing());
    }
}
