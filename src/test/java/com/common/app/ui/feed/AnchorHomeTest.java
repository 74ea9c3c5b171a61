/*
 * Sets up one user through the API with a unique nickname and 300 credited, then logs in as an
 * anchor by phone and opens the main screen. It checks that this user shows on the home tab's men,
 * potential and wealthy pages. Pages are found among HomeFragment's child fragments, laid out by
 * hand inside an await loop, and rows are matched by text with HomeTabTest.texts.
 */
package com.common.app.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.common.app.AppHost;
import com.common.app.account.ApiClient;
import com.common.app.account.ApiService;
import com.common.app.account2.UserStore;
import com.common.app.network.response.Login;
import com.common.app.ui.MainActivity;
import com.common.app.ui.home.details.PersonalDetailsActivity;
import com.mobi.ensugar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The home tab as an anchor sees it: the men's pages and the rich men with what they bought. */
@RunWith(RobolectricTestRunner.class)
public class AnchorHomeTest {

    @Test
    public void anAnchorsHomeListsMenByPageAndTheRichWithTheirRecharges() {
        AppHost.backend();
        ApiService api = ApiClient.getInstance().getApiService();
        Login rich = api.login().blockingFirst().data;
        UserStore.getInstance().saveLogin(rich);
        // The ltid makes the nickname unique to this account, so matching rows by name finds only
        // this user.
        String name = "Rich" + rich.ltid;
        api.updateProfile("nickname", name).blockingFirst();
        // The 300 credited here is the figure the wealthy card must show in tv_recharge_rose.
        AppHost.backend().credit(rich.ltid, 300);

        // Saving the second login replaces the first, so the main screen opens as the anchor.
        UserStore.getInstance().saveLogin(api.loginWithPhone("639170000101", "123456").blockingFirst().data);
        MainActivity main = (MainActivity) AppHost.launch(MainActivity.getStartIntent(AppHost.app()));
        // The "Wealthy" tab label is awaited before the page lookups, which need the home tab's
        // pages.
        AppHost.await(() -> AppHost.visibleTexts(main).contains("Wealthy"));
        assertTrue(AppHost.visibleTexts(main).containsAll(List.of("Men", "Potential")));

        // the men's pages show when each man registered, not a distance
        View men = shown(page(main, 5), name);
        // On the men's page, tv_distance holds the registration time, shown as "0 minutes ago" for
        // an account just made.
        TextView since = row(men, name).findViewById(R.id.tv_distance);
        assertEquals("0 minutes ago", since.getText().toString());
        // The potential page is awaited on a row that is always listed ("Tom"), so the absence of
        // the new name is checked only after rows have loaded.
        View potential = shown(page(main, 6), "Tom");
        assertFalse(HomeTabTest.texts(potential).contains(name));

        View wealthy = shown(page(main, 7), name);
        View card = row(wealthy, name);
        assertTrue(HomeTabTest.texts(card).contains("Recharged 0 minutes ago"));
        assertEquals("300", ((TextView) card.findViewById(R.id.tv_recharge_rose)).getText().toString());
        HomeTabTest.tapText(wealthy, name);
        // Tapping the name opens the user's details, with their ltid in "intent_data_key".
        PersonalDetailsActivity details = (PersonalDetailsActivity) AppHost.followNext();
        assertEquals(rich.ltid, details.getIntent().getStringExtra("intent_data_key"));
    }

    /** The home page that lists the given type (7: the rich men). */
    private static View page(MainActivity main, int type) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof HomeFragment) {
                // Waits until all five home pages exist as child fragments before searching them.
                AppHost.await(() -> tab.getChildFragmentManager().getFragments().size() == 5);
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    // Type 7 is matched by class, RichManListFragment; the other types are
                    // HomeListFragment pages told apart by their "data_page" argument.
                    if (type == 7 ? page instanceof RichManListFragment
                            : page instanceof HomeListFragment && page.getArguments().getInt("data_page") == type) {
                        return page.getView();
                    }
                }
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** Lays the page out until a row shows the text. */
    private static View shown(View page, String text) {
        // Rows come in asynchronously and a RecyclerView only creates row views during layout, so
        // each poll measures and lays out again at 720×2560 before it checks for the text.
        AppHost.await(() -> {
            page.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
            page.layout(0, 0, 720, 2560);
            return HomeTabTest.texts(page).contains(text);
        });
        return page;
    }

    /** The list row that holds the text. */
    private static View row(View page, String text) {
        androidx.recyclerview.widget.RecyclerView list = ((com.jude.easyrecyclerview.EasyRecyclerView)
                page.findViewById(R.id.easyRecyclerView)).getRecyclerView();
        // Only rows created by the last layout are searched; a row beyond the 2560 height is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (HomeTabTest.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
