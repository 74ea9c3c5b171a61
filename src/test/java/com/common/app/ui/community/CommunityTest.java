/*
 * Drives the posting screens under Robolectric against the backend from AppHost.backend(). Each
 * test launches a screen, works its views, and then reads the server's stored posts, comments or
 * OSS files to see what arrived. Media picked in a chooser reaches the publisher only when the
 * test hands the chooser's result intent back with receiveResult. The helpers find views by text,
 * count list rows, and build a Dynamic from the last stored post so the details screen can open on
 * it.
 */
package com.common.app.ui.community;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.AppHost;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.common.activity.ChooseVideoActivity;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.network.body.DynamicBody;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.Dynamic;
import com.common.app.network.response.Login;
import com.common.app.svideo.VideoPlayActivity;
import com.common.app.svideo.VideoRecordActivity;
import com.common.app.ui.community.details.CommentReplayActivity;
import com.common.app.ui.community.details.DynamicDetailsActivity;
import com.common.app.ui.community.topic.PublishActivity;
import com.common.app.ui.wo.MineHost;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.mobi.ensugar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.server.BackendServer;

/** Posts: publishing with media and the agreement, post details with comments, replies and likes. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /**
     * Set before each test and read afterwards for stored posts (posts()) and uploaded bytes
     * (ossFile()).
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppHost.backend();
        // Both storage permissions are granted before every test, because the image and video
        // choosers read files from external storage.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void publishesAPostWithTwoImagesUploadedThroughOss() throws Exception {
        // Two image files are placed on the device; the loop at the end compares them, in this
        // order, with the uploaded media.
        List<File> images = AppHost.putImages(2);
        Activity publish = openPublish();
        ChooseImagesActivity chooser = AppHost.followTo(ChooseImagesActivity.class);
        RecyclerView grid = ((EasyRecyclerView) chooser.findViewById(R.id.easyRecyclerView)).getRecyclerView();
        // The adapter can report two items before layout has created the two child views, and the
        // clicks below need the views, so both counts are awaited.
        AppHost.await(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
        // Tiles are picked in order 0 then 1, and the final loop expects media[i] to match
        // images.get(i).
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        // The chooser has no result until its toolbar action confirms the selection; only then
        // does it finish.
        toolbarMenu(chooser).performIdentifierAction(R.id.menu_item_one, 0);
        assertTrue(chooser.isFinishing());
        // The chooser's result is delivered to the publisher by hand, with the chooser's own
        // intent as the request.
        shadowOf(publish).receiveResult(chooser.getIntent(), Activity.RESULT_OK,
                shadowOf(chooser).getResultIntent());

        ((EditText) publish.findViewById(R.id.et_content)).setText("Sunny day");
        // cb_choose is the agreement box; the publish button stays disabled while it is unchecked
        // (see the agreement test below).
        publish.findViewById(R.id.cb_choose).performClick();
        AppHost.tap(publish, "Publish");
        // Upload and publish run asynchronously, so the test waits for the screen to close before
        // it reads the server.
        AppHost.await(publish::isFinishing);

        assertEquals("Published", ShadowToast.getTextOfLatestToast());
        JsonObject post = lastPost();
        assertEquals(UserStore.getInstance().getUuid(), post.get("owner").getAsString());
        assertEquals("Sunny day", post.get("content").getAsString());
        // An image post is stored with type "1"; the video tests expect "2".
        assertEquals("1", post.get("type").getAsString());
        assertEquals(2, post.getAsJsonArray("media").size());
        for (int i = 0; i < 2; i++) {
            String url = post.getAsJsonArray("media").get(i).getAsString();
            // The storage key is the part after the last "/oss/". For example, ".../oss/a1.jpg"
            // gives lastIndexOf + 5, which skips the five characters "/oss/" and leaves "a1.jpg".
            byte[] stored = server.ossFile(url.substring(url.lastIndexOf("/oss/") + 5));
            assertNotNull(stored);
            // Only sizes are compared here; the recording test compares full bytes.
            assertEquals(Files.readAllBytes(images.get(i).toPath()).length, stored.length);
        }
    }

    @Test
    public void publishesAVideoPostChosenFromTheDevice() throws Exception {
        // A fresh account is logged in, so the post's owner must be this login's ltid.
        Login me = login();
        File movies = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        // nanoTime keeps the file name unique. The 12 bytes written here are what the assertion at
        // the end expects to find in storage.
        File clip = new File(movies, "clip_" + System.nanoTime() + ".mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // The "publish_video" mode opens the video chooser directly, with no menu in between.
        Activity publish = AppHost.launch(PublishActivity.createIntent(AppHost.app(), "publish_video"));
        ChooseVideoActivity chooser = AppHost.followTo(ChooseVideoActivity.class);
        RecyclerView grid = ((EasyRecyclerView) chooser.findViewById(R.id.easyRecyclerView)).getRecyclerView();
        // Child 0 is the Record tile (see the next test), so at least two children are needed
        // before the first real video at index 1 can be clicked.
        AppHost.await(() -> grid.getChildCount() >= 2);
        // Picking a video finishes the chooser at once; unlike the image chooser, there is no
        // confirm action.
        grid.getChildAt(1).performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(publish).receiveResult(chooser.getIntent(), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        publish.findViewById(R.id.cb_choose).performClick();
        AppHost.tap(publish, "Publish");
        AppHost.await(publish::isFinishing);
        JsonObject post = lastPost();
        assertEquals(me.ltid, post.get("owner").getAsString());
        assertEquals("2", post.get("type").getAsString());
        String url = post.getAsJsonArray("media").get(0).getAsString();
        assertEquals(12, server.ossFile(url.substring(url.lastIndexOf("/oss/") + 5)).length);
    }

    @Test
    public void withNoVideosOnTheDeviceTheChoosersRecordTileRecordsThePostsVideo() throws Exception {
        login();
        // Recording needs the camera and microphone on top of the storage permissions granted in
        // setUp.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        AppHost.frontCamera();
        Activity publish = AppHost.launch(PublishActivity.createIntent(AppHost.app(), "publish_video"));
        ChooseVideoActivity chooser = AppHost.followTo(ChooseVideoActivity.class);
        RecyclerView grid = ((EasyRecyclerView) chooser.findViewById(R.id.easyRecyclerView)).getRecyclerView();
        // With no videos on the device, the grid holds only the Record tile.
        AppHost.await(() -> grid.getChildCount() == 1);
        assertNotNull(AppHost.find(grid.getChildAt(0), "Record"::contentEquals));
        // The folder bar lists the one empty folder.
        AppHost.tap(chooser.findViewById(R.id.ll_record_view));
        // The popup's content is not laid out on its own here, so it is measured at 720 wide and
        // at most 1280 tall, then laid out before its texts are searched.
        View folders = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
        folders.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        folders.layout(0, 0, 720, folders.getMeasuredHeight());
        assertNotNull(AppHost.find(folders, "All videos"::contentEquals));
        grid.getChildAt(0).performClick();
        VideoRecordActivity recorder = AppHost.followTo(VideoRecordActivity.class);
        // Holding the progress view for 3400 ms records a take; "Done" then returns its file path.
        AppHost.hold(recorder.findViewById(R.id.view_progressView), 3400);
        AppHost.tap(recorder, "Done");
        // The path of the recorded file arrives in the "result_intent_data" extra. The upload is
        // compared byte for byte with this file.
        String take = shadowOf(recorder).getResultIntent().getStringExtra("result_intent_data");
        // Results travel back one step at a time: recorder to chooser, which finishes, then
        // chooser to publisher.
        shadowOf(chooser).receiveResult(recorder.getIntent(), shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        assertTrue(chooser.isFinishing());
        shadowOf(publish).receiveResult(chooser.getIntent(), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        publish.findViewById(R.id.cb_choose).performClick();
        AppHost.tap(publish, "Publish");
        AppHost.await(publish::isFinishing);
        String url = lastPost().getAsJsonArray("media").get(0).getAsString();
        assertArrayEquals(Files.readAllBytes(new File(take).toPath()), server.ossFile(url.substring(url.lastIndexOf("/oss/") + 5)));
    }

    @Test
    public void publishNeedsTheAgreementAndTextOrMediaAndAsksBeforeDiscarding() throws Exception {
        // The post count is taken first, so the test can show that no post was added while the
        // button was disabled.
        int before = server.posts().size();
        Activity publish = openPublish();
        TextView publishButton = (TextView) textView(publish, "Publish");
        ((EditText) publish.findViewById(R.id.et_content)).setText("   ");
        publish.findViewById(R.id.cb_choose).performClick();
        assertFalse(publishButton.isEnabled());
        ((EditText) publish.findViewById(R.id.et_content)).setText("Hello");
        assertTrue(publishButton.isEnabled());
        // A second click unchecks the agreement, which disables the button again even though there
        // is text.
        publish.findViewById(R.id.cb_choose).performClick();
        assertFalse(publishButton.isEnabled());
        // A click on the disabled button must send nothing; settle(200) gives any async call time
        // to reach the server before the count is checked.
        publishButton.performClick();
        AppHost.settle(200);
        assertEquals(before, server.posts().size());

        // a video post needs its video, whatever the text
        Activity video = AppHost.launch(PublishActivity.createIntent(AppHost.app(), "publish_video"));
        ((EditText) video.findViewById(R.id.et_content)).setText("Hello");
        video.findViewById(R.id.cb_choose).performClick();
        assertFalse(((TextView) textView(video, "Publish")).isEnabled());

        // Pressing back with unsaved content shows a confirm dialog instead of finishing the
        // screen.
        publish.onBackPressed();
        assertFalse(publish.isFinishing());
        assertNotNull(textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Discard this post?"));
    }

    @Test
    public void uploadAgreementOpensTheBackendsPage() {
        login();
        Activity publish = AppHost.launch(PublishActivity.createIntent(AppHost.app(), "publish_video"));
        AppHost.tap(publish, "Upload agreement");
        WebViewActivity web = AppHost.followTo(WebViewActivity.class);
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.db_activity_wb)).getLastLoadedUrl();
        // startsWith leaves room for anything the app appends after the page name; the URL is the
        // assertion's message.
        assertTrue(url, url.startsWith(server.h5Url() + "content_protocol.html"));
        assertTrue(AppHost.visibleTexts(web).contains("Upload agreement"));
    }

    @Test
    public void detailsShowCommentsByPageAndTakeACommentAReplyAndALike() {
        Login me = login();
        Dynamic post = publishPost(me, "Look at this", "1");
        // Twenty-five comments make two pages: 20 on first load, and the other 5 once the list is
        // scrolled to its end.
        for (int i = 1; i <= 25; i++) {
            ApiClient.getInstance().getApiService().addComment(post.id, "", "comment " + i).blockingFirst();
        }
        DynamicDetailsActivity details = (DynamicDetailsActivity) AppHost.launch(
                DynamicDetailsActivity.newIntent(AppHost.app(), post));
        EasyRecyclerView list = details.findViewById(R.id.easyRecyclerView);
        AppHost.await(() -> count(details) == 20);
        // The header shows the server's total, 25, even while only 20 rows are loaded.
        assertTrue(AppHost.visibleTexts(details).contains("Newest comments（25）"));
        // Scrolling to position 20 reaches the end of the first page and triggers load-more.
        list.getRecyclerView().scrollToPosition(20);
        AppHost.await(() -> count(details) == 25);

        // a comment on the post
        ((EditText) details.findViewById(R.id.et_comment_content)).setText("Nice one");
        details.findViewById(R.id.iv_send).performClick();
        AppHost.await(() -> AppHost.visibleTexts(details).contains("Newest comments（26）"));
        // The new comment is at the top, so the list is scrolled back to bind row 0 before its
        // text is looked for.
        list.getRecyclerView().scrollToPosition(0);
        AppHost.await(() -> AppHost.visibleTexts(details).contains("Nice one"));

        // a reply to that comment, chosen by tapping its row
        list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        EditText input = details.findViewById(R.id.et_comment_content);
        assertEquals("Reply:" + me.nickname, input.getHint().toString());
        input.setText("Thanks");
        details.findViewById(R.id.iv_send).performClick();
        AppHost.await(() -> AppHost.visibleTexts(details).contains("Thanks"));
        // A reply is not a comment on the post, so the header total stays at 26.
        assertNotNull(textView(details, "Newest comments（26）"));

        // the like toggles, and the server keeps it
        AppCompatCheckedTextView like = details.findViewById(R.id.tv_like);
        like.performClick();
        AppHost.await(like::isChecked);
        assertEquals("1", like.getText().toString());
        like.performClick();
        AppHost.await(() -> !like.isChecked());
        assertEquals("0", like.getText().toString());
        // After like and unlike, the server's likes array is empty again, not just the label.
        assertEquals(0, lastPost().getAsJsonArray("likes").size());

        // an empty comment is refused
        details.findViewById(R.id.iv_send).performClick();
        assertEquals("Please enter a comment", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyPageListsTheRepliesOfACommentAndPostsOne() {
        Login me = login();
        Dynamic post = publishPost(me, "Question", "1");
        ApiClient.getInstance().getApiService().addComment(post.id, "", "first").blockingFirst();
        // ListBody(0) asks for the first page, and its only row is the comment "first" whose cid
        // the replies use.
        String cid = ApiClient.getInstance().getApiService().getCommentList(post.id, new ListBody(0).getForm())
                .blockingFirst().data.rows.get(0).cid;
        for (int i = 1; i <= 4; i++) {
            // An empty post id with a comment id posts a reply to that comment instead of a new
            // comment.
            ApiClient.getInstance().getApiService().addComment("", cid, "answer " + i).blockingFirst();
        }
        DynamicDetailsActivity details = (DynamicDetailsActivity) AppHost.launch(
                DynamicDetailsActivity.newIntent(AppHost.app(), post));
        // Replies are not rows of their own, so the list holds the single comment.
        AppHost.await(() -> count(details) == 1);
        // the row shows the two newest replies and the reply count in the third place
        List<String> texts = AppHost.visibleTexts(details);
        // The list of texts is the failure message, so a failing run shows what the row held.
        assertTrue(texts.toString(), texts.contains("answer 4") && texts.contains("answer 3") && texts.contains("4 replies"));
        assertFalse(texts.contains("answer 2"));

        EasyRecyclerView list = details.findViewById(R.id.easyRecyclerView);
        list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_replay_view).performClick();
        CommentReplayActivity replies = AppHost.followTo(CommentReplayActivity.class);
        AppHost.await(() -> count(replies) == 4);
        // The reply page shows the parent comment "first" along with its four replies.
        assertTrue(AppHost.visibleTexts(replies).contains("first"));
        ((EditText) replies.findViewById(R.id.et_comment_content)).setText("answer 5");
        replies.findViewById(R.id.iv_send).performClick();
        AppHost.await(() -> count(replies) == 5);
        assertTrue(AppHost.visibleTexts(replies).contains("answer 5"));
        // After a send the input is emptied, ready for the next reply.
        assertEquals("", ((EditText) replies.findViewById(R.id.et_comment_content)).getText().toString());
    }

    @Test
    public void aVideoPostPlaysInThePlayer() {
        Login me = login();
        // The video post's media is a URL under the server's OSS path, and the player must receive
        // exactly this string.
        Dynamic post = publishPost(me, "", "2", server.baseUrl() + "oss/clip.mp4");
        DynamicDetailsActivity details = (DynamicDetailsActivity) AppHost.launch(
                DynamicDetailsActivity.newIntent(AppHost.app(), post));
        details.findViewById(R.id.rl_video_view).performClick();
        VideoPlayActivity player = AppHost.followTo(VideoPlayActivity.class);
        // The player takes the video URL from the "intent_data_key" extra.
        assertEquals(server.baseUrl() + "oss/clip.mp4", player.getIntent().getStringExtra("intent_data_key"));
        assertFalse(player.isFinishing());
    }

    // ---- helpers ----

    /** A new guest chooses a post from the main screen's publish menu. */
    private static Activity openPublish() {
        // Opens the main screen's publish menu as a new guest and picks the post entry; the
        // publish screen that follows is returned.
        MineHost.publish(MineHost.guest(), "Post a moment");
        return AppHost.followTo(PublishActivity.class);
    }

    private Login login() {
        // The login is saved in UserStore so the screens and API calls that follow act as this
        // user; the caller uses its ltid and nickname in checks.
        Login login = ApiClient.getInstance().getApiService().login().blockingFirst().data;
        UserStore.getInstance().saveLogin(login);
        return login;
    }

    /** Publishes through the app's own API call and hands back the post as the details screen takes it. */
    private Dynamic publishPost(Login me, String content, String type) {
        // A post with no video passes an empty string for it.
        return publishPost(me, content, type, "");
    }

    /**
     * The post is sent through the app's API. Its id, media list and cover_url come back from the
     * server's stored copy, while type, content and owner fields are filled from the arguments.
     */
    private Dynamic publishPost(Login me, String content, String type, String video) {
        DynamicBody body = new DynamicBody();
        body.content = content;
        body.image = "";
        body.video = video;
        body.type = type;
        ApiClient.getInstance().getApiService().publishDynamic(body.getForm()).blockingFirst();
        JsonObject stored = lastPost();
        Dynamic post = new Dynamic();
        post.id = stored.get("id").getAsString();
        post.type = type;
        post.content = content;
        post.ltid = me.ltid;
        post.nickname = me.nickname;
        post.media = new ArrayList<>();
        for (JsonElement m : stored.getAsJsonArray("media")) {
            post.media.add(m.getAsString());
        }
        post.cover_url = stored.get("cover_url").getAsString();
        return post;
    }

    private JsonObject lastPost() {
        List<JsonObject> posts = server.posts();
        // Relies on the server appending each new post last. With no posts at all, get(-1) throws
        // IndexOutOfBoundsException.
        return posts.get(posts.size() - 1);
    }

    /** The rows the screen's list holds (without its load-more footer). */
    private static int count(Activity activity) {
        return ((RecyclerArrayAdapter<?>) ((EasyRecyclerView) activity.findViewById(R.id.easyRecyclerView)).getAdapter()).getCount();
    }

    private static TextView textView(Activity activity, String text) {
        return textView(activity.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose text equals the
     * string, or null if there is none. Unlike HomeTabTest.find, it does not skip invisible views.
     */
    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static android.view.Menu toolbarMenu(Activity activity) {
        return ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }
}
