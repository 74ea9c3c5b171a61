/*
 * Each test starts logged in as a fresh account, whose ltid is kept in me. Tests open search,
 * anchor and user pages and work their follow, chat, report and album controls. They then confirm
 * the result through API reads (getUserProfile, getAlbums) or through the backend's reports and
 * stored OSS files. Account switches go through the static login helper, which saves the returned
 * login to UserStore so the next screen launched acts as that user.
 */
package com.common.app.ui.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.app.AppHost;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.network.base.BaseResponse;
import com.common.app.network.response.Login;
import com.common.app.network.response.UserInfo;
import com.common.app.im.ChatActivity;
import com.common.app.ui.home.details.BigImagesActivity;
import com.common.app.ui.home.details.PersonalDetailsActivity;
import com.common.app.ui.home.details.ReportActivity;
import com.common.app.ui.home.details.anchor.AlbumFragment;
import com.common.app.ui.home.details.anchor.AlbumListFragment;
import com.common.app.ui.home.search.SearchActivity;
import com.common.app.ui.feed.HomeTabTest;
import com.google.gson.JsonObject;
import com.sheng.wang.media.model.FileBean;
import com.mobi.ensugar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Search, another user's page (follow, more popup, report) and the album viewer, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {

    private String me;

    @Before
    public void guest() {
        AppHost.backend();
        Login login = ApiClient.getInstance().getApiService().login().blockingFirst().data;
        UserStore.getInstance().saveLogin(login);
        // Used below as the account to credit and as the expected sender of a report.
        me = login.ltid;
    }

    @Test
    public void searchFindsByKeywordAndNationAndShowsTheEmptyViewWithoutResult() {
        Activity search = AppHost.launch(SearchActivity.createIntent(AppHost.app()));
        // the hot anchors and the nation tags come first
        AppHost.await(() -> AppHost.visibleTexts(search).contains("India"));
        assertTrue(AppHost.visibleTexts(search).contains("Alice"));

        // The keyword "bel" matches Bella but not Alice.
        type(search, "bel");
        AppHost.await(() -> list(search).contains("Bella"));
        assertFalse(list(search).contains("Alice"));

        type(search, "nobody-by-this-name");
        // A keyword with no match hides the rows and shows the empty view's "No data".
        AppHost.await(() -> list(search).contains("No data"));

        // An empty keyword fires no search and only clears the box, so the nation tag alone
        // filters the results to Chloe.
        type(search, "");
        HomeTabTest.tapText(search.findViewById(R.id.flowLayout), "India");
        AppHost.await(() -> list(search).contains("Chloe"));
        assertFalse(list(search).contains("Bella"));
    }

    @Test
    public void followOnAnAnchorsPageTogglesOnTheServerAndShows() throws Exception {
        Activity page = AppHost.launch(PersonalDetailsActivity.newIntent(AppHost.app(), "100003"));
        AppHost.await(() -> AppHost.visibleTexts(page).contains("ID:100003"));
        TextView follow = page.findViewById(R.id.tv_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());

        follow.performClick();
        // The follow state is read from the button's left drawable, and the server must agree
        // through is_follow.
        AppHost.await(() -> icon(follow) == R.drawable.fllowed_btn);
        assertEquals("1", profile("100003").is_follow);

        follow.performClick();
        AppHost.await(() -> icon(follow) == R.drawable.not_fllowed_btn);
        assertEquals("0", profile("100003").is_follow);
    }

    @Test
    public void aRegularUsersPageOffersFollowAndCallToAnAnchorOnly() {
        Activity asGuest = AppHost.launch(PersonalDetailsActivity.newIntent(AppHost.app(), "200001"));
        AppHost.await(() -> AppHost.visibleTexts(asGuest).contains("ID:200001"));
        // A guest viewing a regular user's page gets neither follow nor call.
        assertFalse(asGuest.findViewById(R.id.tv_follow).isShown());
        assertFalse(asGuest.findViewById(R.id.bt_call).isShown());

        login(ApiClient.getInstance().getApiService().loginWithPhone("15550000102", "123456"));
        Activity asAnchor = AppHost.launch(PersonalDetailsActivity.newIntent(AppHost.app(), "200001"));
        AppHost.await(() -> AppHost.visibleTexts(asAnchor).contains("ID:200001"));
        assertTrue(asAnchor.findViewById(R.id.bt_call).isShown());
        TextView follow = asAnchor.findViewById(R.id.tv_follow);
        // The current follow state is read first, so the test passes whichever state the server
        // starts in, and expects the opposite after one click.
        boolean followed = "1".equals(profile("200001").is_follow);
        follow.performClick();
        AppHost.await(() -> icon(follow) == (followed ? R.drawable.not_fllowed_btn : R.drawable.fllowed_btn));
        assertEquals(followed ? "0" : "1", profile("200001").is_follow);
    }

    @Test
    public void chatOnAnAnchorsPageOpensTheConversation() {
        // The 100 credited to this account comes before the chat is opened from the anchor's page.
        AppHost.backend().credit(me, 100);
        Activity page = AppHost.launch(PersonalDetailsActivity.newIntent(AppHost.app(), "100003"));
        AppHost.await(() -> AppHost.visibleTexts(page).contains("ID:100003"));
        AppHost.tap(page, "Chat");
        AppHost.followTo(ChatActivity.class);
    }

    private static int icon(TextView view) {
        // Index 0 of getCompoundDrawables is the left drawable, identified by the resource it was
        // created from.
        return shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void reportFromTheMorePopupNeedsAReasonThenReachesTheServer() throws Exception {
        Activity page = AppHost.launch(PersonalDetailsActivity.newIntent(AppHost.app(), "100001"));
        AppHost.await(() -> AppHost.visibleTexts(page).contains("ID:100001"));
        Activity report = openReport(page);
        AppHost.await(() -> AppHost.visibleTexts(report).contains("Fraud"));

        AppHost.tap(report, "Confirm");
        // Confirming with no reason chosen shows a toast and keeps the screen open.
        assertEquals("Please choose a report reason", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        // one picture from the chooser, uploaded with the report
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeTabTest.tapText(report.findViewById(R.id.recyclerView_image), "Add image");
        // The chooser is not run. The test takes its start intent and answers it with a one-file
        // FileBean list in "result_intent_data".
        Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("com.common.app.common.activity.ChooseImagesActivity", chooser.getComponent().getClassName());
        java.io.File picture = new java.io.File(report.getCacheDir(), "proof.jpg");
        java.nio.file.Files.write(picture.toPath(), new byte[]{1, 2, 3});
        ArrayList<FileBean> picked = new ArrayList<>();
        picked.add(new FileBean(picture.getPath(), "image"));
        shadowOf(report).receiveResult(chooser, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("result_intent_data", picked));

        AppHost.tap(report, "Harassment");
        AppHost.tap(report, "Fraud");
        int before = AppHost.backend().reports().size();
        AppHost.tap(report, "Confirm");
        AppHost.await(report::isFinishing);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        List<JsonObject> reports = AppHost.backend().reports();
        // Exactly one report is added, carrying the reported ltid, the reason value, the sender
        // and the uploaded image's URL.
        assertEquals(before + 1, reports.size());
        JsonObject sent = reports.get(reports.size() - 1);
        assertEquals("100001", sent.get("ltid").getAsString());
        assertEquals("73", sent.get("reason").getAsString());
        assertEquals(me, sent.get("from").getAsString());
        String image = sent.get("image").getAsString();
        // Here the key follows the last "oss/", so 4 characters are skipped: ".../oss/x.jpg" gives
        // "x.jpg". The stored bytes must equal the 3 bytes written.
        assertArrayEquals(new byte[]{1, 2, 3}, AppHost.backend().ossFile(image.substring(image.lastIndexOf("oss/") + 4)));
    }

    private Activity openReport(Activity page) {
        ViewGroup toolbar = page.findViewById(R.id.toolbar);
        // the last action of the toolbar is the "more" button
        View more = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Keeps the last clickable child of the toolbar, which is taken as the "more" button;
            // with no clickable child, more stays null.
            more = toolbar.getChildAt(i).isClickable() ? toolbar.getChildAt(i) : more;
        }
        more.performClick();
        AppHost.idle();
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_report).performClick();
        AppHost.idle();
        // The report item in the popup opens the report screen, which is returned.
        return AppHost.followNext();
    }

    @Test
    public void anchorAlbumsOpenTheViewersAndOnlyTheOwnerMayDelete() {
        String chloe = "100003";
        String base = AppHost.backend().baseUrl();
        login(ApiClient.getInstance().getApiService().loginWithPhone("919800000103", "123456"));
        // Type 1 takes a comma-joined list, here two photo URLs; type 2 holds the single video
        // URL.
        ApiClient.getInstance().getApiService().uploadAlbum(1, base + "oss/a.jpg," + base + "oss/b.jpg").blockingFirst();
        ApiClient.getInstance().getApiService().uploadAlbum(2, base + "oss/v.mp4").blockingFirst();

        // a guest sees the photos but may not delete them
        login(ApiClient.getInstance().getApiService().login());
        BigImagesActivity seen = openPhoto(chloe);
        // The viewer opened on the first of the two photos.
        assertEquals("1/2", ((TextView) seen.findViewById(R.id.x_bigimgs_tv_num)).getText().toString());
        assertFalse(seen.findViewById(R.id.iv_delete).isShown());

        // the owner deletes a photo and the video from her own page
        login(ApiClient.getInstance().getApiService().loginWithPhone("919800000103", "123456"));
        BigImagesActivity own = openPhoto(chloe);
        confirmDelete(own, "Delete this photo?");
        // One photo of the two is left on the server.
        assertEquals(1, albums(chloe, "1").size());

        Activity page = AppHost.launch(PersonalDetailsActivity.newIntent(AppHost.app(), chloe));
        firstItem(page, AlbumListFragment.class).performClick();
        Activity video = AppHost.followNext();
        confirmDelete(video, "Delete this video?");
        assertEquals(0, albums(chloe, "2").size());
        // The remaining photo is removed through the API, so this anchor's albums end empty.
        ApiClient.getInstance().getApiService().deleteAlbum(albums(chloe, "1").get(0).id).blockingFirst();
    }

    private static void login(io.reactivex.Observable<BaseResponse<Login>> call) {
        UserStore.getInstance().saveLogin(call.blockingFirst().data);
    }

    private static BigImagesActivity openPhoto(String anchor) {
        Activity page = AppHost.launch(PersonalDetailsActivity.newIntent(AppHost.app(), anchor));
        firstItem(page, AlbumFragment.class).performClick();
        return (BigImagesActivity) AppHost.followNext();
    }

    private static View firstItem(Activity page, Class<?> tab) {
        // Waits for the "ID:100003" text, so this helper only works on that user's page.
        AppHost.await(() -> AppHost.visibleTexts(page).contains("ID:100003"));
        androidx.fragment.app.Fragment details = ((androidx.fragment.app.FragmentActivity) page)
                .getSupportFragmentManager().findFragmentById(R.id.container);
        for (androidx.fragment.app.Fragment f : details.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                androidx.recyclerview.widget.RecyclerView rv = ((com.jude.easyrecyclerview.EasyRecyclerView)
                        f.getView().findViewById(R.id.easyRecyclerView)).getRecyclerView();
                // Album items load asynchronously, and rows exist only after layout, so each poll
                // lays the list out at 720×1280 until a row appears.
                AppHost.await(() -> {
                    rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                    rv.layout(0, 0, 720, 1280);
                    return rv.getChildCount() > 0;
                });
                return rv.getChildAt(0);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    private static void confirmDelete(Activity viewer, String question) {
        View delete = viewer.findViewById(R.id.iv_delete);
        assertTrue(delete.isShown());
        delete.performClick();
        AppHost.idle();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) confirm.findViewById(R.id.common_dialog_tv_message)).getText().toString());
        confirm.findViewById(R.id.common_dialog_bt_Confirm).performClick();
        AppHost.await(viewer::isFinishing);
    }

    private static List<com.common.app.network.response.Album> albums(String owner, String type) {
        return ApiClient.getInstance().getApiService().getAlbums(type, owner, new java.util.HashMap<>()).blockingFirst().data.rows;
    }

    private static UserInfo profile(String ltid) {
        BaseResponse<UserInfo> r = ApiClient.getInstance().getApiService().getUserProfile(ltid).blockingFirst();
        return r.data;
    }

    private static void type(Activity search, String text) {
        TextView box = search.findViewById(R.id.et_keyword);
        box.setText(text);
        // Only a non-empty keyword fires the search action, which lets an empty string just clear
        // the box.
        if (!text.isEmpty()) {
            box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        }
        AppHost.idle();
    }

    /** What the result list shows (its rows, or its empty view). */
    private static List<String> list(Activity search) {
        View list = search.findViewById(R.id.easyRecyclerView);
        // The texts come from the list view itself, but only while it is shown; otherwise the
        // result is empty.
        return list.isShown() ? HomeTabTest.texts(list) : new ArrayList<>();
    }
}
