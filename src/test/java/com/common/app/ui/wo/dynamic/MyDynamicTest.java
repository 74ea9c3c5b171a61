/*
 * Drives the dynamics screen end to end against the stub backend. It logs in through the real API
 * client and stores that login, puts two images on the device, and opens the screen with an empty
 * photo list. It then picks both images in the chooser, hands the chooser's result back by hand,
 * and checks the server's album records, the uploaded files and the grown list.
 */
package com.common.app.ui.wo.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.common.app.AppHost;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.network.response.Login;
import com.google.gson.JsonObject;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.mobi.ensugar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.BackendServer;

/** My dynamics: photos added through the chooser are uploaded, registered and listed. */
@RunWith(RobolectricTestRunner.class)
public class MyDynamicTest {

    @Test
    public void addsPhotosThroughTheChooser() throws Exception {
        BackendServer server = AppHost.backend();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The ltid of this same Login is later used to ask the server for its albums, so the login
        // that is saved must be the one queried.
        Login me = ApiClient.getInstance().getApiService().login().blockingFirst().data;
        UserStore.getInstance().saveLogin(me);
        AppHost.putImages(2);

        Activity mine = AppHost.launch(MyDynamicActivity.createIntent(AppHost.app(), null));
        ViewPager pager = mine.findViewById(R.id.viewPager);
        // Page 0 of the pager holds the photo list that is counted before and after the upload.
        EasyRecyclerView photos = pager.getChildAt(0).findViewById(R.id.easyRecyclerView);
        AppHost.settle(300);
        assertEquals(0, count(photos));

        addButton(mine).performClick();
        ChooseImagesActivity chooser = AppHost.followTo(ChooseImagesActivity.class);
        RecyclerView grid = ((EasyRecyclerView) chooser.findViewById(R.id.easyRecyclerView)).getRecyclerView();
        AppHost.await(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        ((Toolbar) chooser.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_one, 0);
        // The intent passed first is the chooser's launch intent, so Robolectric can match it to
        // the request code of the started-for-result call. The chooser's result intent, set when
        // its toolbar action ran, is then delivered as RESULT_OK to the dynamics activity.
        shadowOf(mine).receiveResult(chooser.getIntent(), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        AppHost.await(() -> "Uploaded".equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> albums = server.albums(me.ltid);
        assertEquals(2, albums.size());
        for (JsonObject album : albums) {
            String url = album.get("url").getAsString();
            assertEquals(1, album.get("type").getAsInt());
            // The stored object key is everything after the last "/oss/", and 5 is that marker's
            // length, so ".../oss/abc.jpg" gives "abc.jpg". The URL itself serves as the failure
            // message.
            assertNotNull(url, server.ossFile(url.substring(url.lastIndexOf("/oss/") + 5)));
        }
        AppHost.await(() -> count(photos) == 2);
    }

    /**
     * Counts the items held in the adapter's data rather than the rows on screen.
     */
    private static int count(EasyRecyclerView list) {
        return ((RecyclerArrayAdapter<?>) list.getAdapter()).getCount();
    }

    /** The toolbar's end action: the icon-only add button. */
    private static TextView addButton(Activity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        // Scans from the last child so the right-most TextView that has an end drawable is taken;
        // index 2 of getCompoundDrawables is the right-hand drawable.
        for (int i = toolbar.getChildCount() - 1; i >= 0; i--) {
            if (toolbar.getChildAt(i) instanceof TextView && ((TextView) toolbar.getChildAt(i)).getCompoundDrawables()[2] != null) {
                return (TextView) toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no add button");
    }
}
