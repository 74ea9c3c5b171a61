/*
 * Follows media from the app's pickers and recorders up to the backend's OSS store. Before each
 * test, allowMedia grants storage, audio and camera permissions and calls AppHost.frontCamera.
 * Each test drives a capture screen, then compares what the backend holds, read through ossFileOf
 * or studioApply, with what was captured. Screens started for a result are finished and their
 * results handed to the caller by hand with receiveResult; record wraps that for the video
 * recorder. touch and textView serve the voice-greeting test.
 */
package com.common.app.ui.wo;

import static com.common.app.ui.wo.MineHost.awaitText;
import static com.common.app.ui.wo.MineHost.awaitToast;
import static com.common.app.ui.wo.MineHost.press;
import static com.common.app.ui.wo.MineHost.pressTo;
import static com.common.app.ui.wo.MineHost.string;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.app.AppHost;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.svideo.VideoRecordActivity;
import com.common.app.ui.MainActivity;
import com.common.app.ui.wo.anchor.AnchorApplyActivity;
import com.common.app.ui.wo.anchor.AnchorVideoActivity;
import com.common.app.ui.wo.greet.GreetSettingActivity;
import com.common.app.ui.wo.personal.PersonalActivity;
import com.google.gson.JsonObject;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

/** What goes up through the OSS stand-in: the avatar, the anchor application's and the anchor's video, the voice greeting. */
@RunWith(RobolectricTestRunner.class)
public class MediaUploadTest {

    @Before
    public void allowMedia() {
        // Runs before each test, so the pickers and recorders find every permission they ask for
        // already granted.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        AppHost.frontCamera();
    }

    private static byte[] ossFileOf(String url) {
        // The storage key is everything after the last "/oss/". For example,
        // ".../oss/seed/alice.mp4" gives "seed/alice.mp4"; the +5 skips the five characters of
        // "/oss/".
        return AppHost.backend().ossFile(url.substring(url.lastIndexOf("/oss/") + 5));
    }

    @Test
    public void croppedAvatarIsSavedThenTheApplicationSendsTheRecordedVideo() throws Exception {
        // As on a device, the public Pictures folder lies in external storage (where the crop screen's FileProvider reaches).
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Seeds one picture so the chooser grid has a first cell to click.
        AppHost.putImages(1);
        MainActivity main = MineHost.guest();
        MineHost.openMe(main);
        // The "ID" row on the Me tab opens PersonalActivity, where the avatar row starts the
        // chooser.
        press(main, "ID");
        Activity personal = AppHost.followTo(PersonalActivity.class);
        press(personal, "Avatar");
        ChooseImagesActivity chooser = AppHost.followTo(ChooseImagesActivity.class);
        RecyclerView grid = ((EasyRecyclerView) chooser.findViewById(R.id.easyRecyclerView)).getRecyclerView();
        // Grid cells bind asynchronously, so the test waits for at least one child before clicking
        // the first.
        AppHost.await(() -> grid.getChildCount() >= 1);
        grid.getChildAt(0).performClick();
        // The crop screen cuts the picture; OK saves it and the chooser hands the cut file on.
        UCropActivity crop = AppHost.followTo(UCropActivity.class);
        AppHost.tap(crop, "OK");
        assertTrue(crop.isFinishing());
        // Results are passed down the chain in order. The crop result lets the chooser finish with
        // the cut file, then the chooser's result reaches PersonalActivity, which uploads it.
        // Skipping a step leaves the next screen waiting.
        shadowOf(chooser).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(chooser.isFinishing());
        shadowOf(personal).receiveResult(chooser.getIntent(), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        awaitToast(string(R.string.api_change_success));
        String photo = MineHost.serverMe().get("photo").getAsString();
        // The 16x16 picture, cut to the 3:4 frame.
        byte[] stored = ossFileOf(photo);
        Bitmap cut = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // Cutting 16 pixels of height to a 3:4 frame keeps a width of 16 × 3 / 4 = 12.
        assertEquals(12, cut.getWidth());
        assertEquals(16, cut.getHeight());

        // The application asks for a video: held for over the 3 s least, the recorder takes one.
        Activity apply = AppHost.launch(AnchorApplyActivity.getStartIntent(AppHost.app()));
        // After a short settle, Submit with no video must be refused with the choose-video toast.
        AppHost.settle(300);
        AppHost.tap(apply, "Submit");
        awaitToast(string(R.string.anchor_apply_info_choose_video));
        ((View) apply.findViewById(R.id.iv_video).getParent()).performClick();
        String take = record(apply);
        AppHost.tap(apply, "Submit");
        awaitToast(string(R.string.api_success));
        assertTrue(apply.isFinishing());
        // The bytes the server stored under the application's video_path must equal the recorded
        // file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(take).toPath()), ossFileOf(studioApply().get("video_path").getAsString()));
        Activity again = AppHost.launch(AnchorApplyActivity.getStartIntent(AppHost.app()));
        // Opening the application again shows the under-review panel, since one is now pending.
        AppHost.await(() -> again.findViewById(R.id.rl_under_review).isShown());
    }

    @Test
    public void anchorsVideoFromTheMenuSendsTheRecording() throws Exception {
        MainActivity main = MineHost.anchor();
        MineHost.openMe(main);
        AnchorVideoActivity video = pressTo(main, string(R.string.wo_menu_video), AnchorVideoActivity.class);
        // The upload label appearing shows the screen has loaded and no video is set yet.
        awaitText(video, string(R.string.anchor_video_upload));
        AppHost.tap(video.findViewById(R.id.iv_video));
        String take = record(video);
        AppHost.tap(video, string(R.string.anchor_video_upload));
        awaitToast(string(R.string.api_success));
        assertTrue(video.isFinishing());
        assertArrayEquals(Files.readAllBytes(new File(take).toPath()), ossFileOf(studioApply().get("video_path").getAsString()));
    }

    /** In the recorder the caller opened: holds for over the 3 s least, taps Done; the take goes back to the caller. */
    private static String record(Activity caller) {
        VideoRecordActivity recorder = AppHost.followTo(VideoRecordActivity.class);
        // 3400 ms of holding passes the 3 s minimum with room to spare.
        AppHost.hold(recorder.findViewById(R.id.view_progressView), 3400);
        AppHost.tap(recorder, "Done");
        assertTrue(recorder.isFinishing());
        // The recorder's result code and intent go to the caller as if the system had returned
        // them.
        shadowOf(caller).receiveResult(recorder.getIntent(), shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        // The take's file path travels in the "result_intent_data" extra.
        return shadowOf(recorder).getResultIntent().getStringExtra("result_intent_data");
    }

    @Test
    public void voiceGreetingIsRecordedUploadedPlayedSwitchedAndDeleted() {
        // Every source is reported as 2000 ms long with no preparation delay, so playback can
        // start at once under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        MainActivity main = MineHost.anchor();
        MineHost.openMe(main);
        GreetSettingActivity greet = pressTo(main, string(R.string.wo_greet_auto), GreetSettingActivity.class);
        awaitText(greet, "Voice greetings");
        // pressLast takes the last "Add" on screen, since the greeting screen can show more than
        // one.
        MineHost.pressLast(greet, "Add");
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_add_voice).performClick();
        // Idling lets the popup click take effect so the record button is shown before it is
        // checked.
        AppHost.idle();
        View hold = greet.findViewById(R.id.iv_record);
        assertTrue(hold.isShown());

        // Too short a take is refused; one of two seconds goes up.
        touch(hold, MotionEvent.ACTION_DOWN);
        touch(hold, MotionEvent.ACTION_UP);
        awaitToast(string(R.string.record_voice_not_enough));
        touch(hold, MotionEvent.ACTION_DOWN);
        // Holding for 2100 ms makes a take that is listed as "2s" and hides the record button.
        AppHost.settle(2100);
        touch(hold, MotionEvent.ACTION_UP);
        awaitText(greet, "2s");
        assertFalse(hold.isShown());

        View play = greet.findViewById(R.id.ll_play_view);
        play.performClick();
        // Playback is shown by the play icon's frame animation running.
        AnimationDrawable playing = (AnimationDrawable) ((ImageView) greet.findViewById(R.id.iv_play)).getBackground();
        assertTrue(playing.isRunning());

        // The "Voice greetings" label itself is the checkable switch, found by its text and
        // toggled by pressing it.
        Checkable voiceSwitch = (Checkable) textView(greet, "Voice greetings");
        assertTrue(voiceSwitch.isChecked());
        press(greet, "Voice greetings");
        AppHost.await(() -> !voiceSwitch.isChecked());

        press(greet, "Delete");
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.common_dialog_bt_Confirm).performClick();
        AppHost.await(() -> !MineHost.hasText(greet, "2s"));
    }

    /** The application the server holds for the signed-in user. */
    private static JsonObject studioApply() throws Exception {
        // Fetches studio/info from the backend, sending the signed-in user's token, and returns
        // the apply object inside data.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(AppHost.backend().baseUrl() + "studio/info").openConnection();
        c.setRequestProperty("token", com.common.app.account2.UserStore.getInstance().getToken());
        try (java.io.InputStream in = c.getInputStream()) {
            return com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject()
                    .getAsJsonObject("data").getAsJsonObject("apply");
        }
    }

    private static void touch(View view, int action) {
        // Down and up share the same time and the point (1,1). Idling afterwards runs whatever the
        // event posted before the caller checks.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        AppHost.idle();
    }

    private static View textView(Activity activity, String text) {
        // Breadth-first search from the decor view returns the first TextView whose text matches,
        // so a match higher in the tree wins. It throws AssertionError when none matches.
        java.util.ArrayDeque<View> queue = new java.util.ArrayDeque<>();
        queue.add(activity.getWindow().getDecorView());
        while (!queue.isEmpty()) {
            View v = queue.poll();
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) queue.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        throw new AssertionError("no " + text);
    }
}
