package com.common.app.ui.wo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.app.AppHost;
import com.common.app.account2.UserStore;
import com.common.app.helper.ActivityStackManager;
import com.common.app.ui.MainActivity;
import com.common.app.ui.login.LoginActivity;
import com.common.app.ui.login.PhoneLoginActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mobi.ensugar.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Test support for the Mine screens: logins through the app's own screens, and what a person does there. */
public final class MineHost {

    private MineHost() {
    }

    /** Logs a new guest in through the login screen and returns the home screen. */
    public static MainActivity guest() {
        fresh();
        Activity login = AppHost.launch(new Intent(AppHost.app(), LoginActivity.class));
        login.findViewById(R.id.cb_choose).performClick();
        AppHost.tap(login, "Continue as guest");
        return AppHost.followTo(MainActivity.class);
    }

    /** Logs a seeded account in with its phone and password 123456 and returns the home screen. */
    public static MainActivity phoneLogin(String phone) {
        fresh();
        Activity login = AppHost.launch(new Intent(AppHost.app(), PhoneLoginActivity.class));
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        return AppHost.followTo(MainActivity.class);
    }

    /** A new process has no screens: ends those that earlier tests left in the app's stack. */
    private static void fresh() {
        AppHost.backend();
        ActivityStackManager.getInstance().exitApp(AppHost.app());
    }

    /** Logs a new guest in whom the review team has approved as an anchor, and returns the home screen. */
    public static MainActivity anchor() {
        fresh();
        String uuid = UUID.randomUUID().toString();
        AppHost.backend().approveAnchor(hostLogin(uuid)[1]);
        // The phone's install id, which the guest login sends.
        AppHost.app().getSharedPreferences("data_user", Context.MODE_PRIVATE).edit().putString("user_uuid_imei", uuid).commit();
        return guest();
    }

    /** Another user, on another phone, sends the anchor gifts worth the roses (Castles of 500). */
    public static void giftsTo(String ltid, int roses) {
        String[] giver = hostLogin(UUID.randomUUID().toString());
        AppHost.backend().credit(giver[1], roses);
        for (int i = 0; i < roses / 500; i++) {
            call("gift/send", giver[0], null, "ltid=" + ltid + "&gift_id=4");
        }
    }

    /** A new user on another phone: its ltid. */
    public static String otherUser() {
        return hostLogin(UUID.randomUUID().toString())[1];
    }

    /** Another user, on another phone, named nickname, rates the given one after a call. */
    public static void ratedBy(String ltid, String nickname, int score) {
        String token = hostLogin(UUID.randomUUID().toString())[0];
        call("my/profile", token, null, "name=nickname&value=" + nickname);
        call("user/evaluate", token, null, "ltid=" + ltid + "&score=" + score + "&content=&desc=Nice");
    }

    /** Another user follows the given one, as their app would. */
    public static void followedBy(String ltid, String followee) {
        call("user/follow", tokenOf(ltid), null, "ltid=" + followee);
    }

    private static String tokenOf(String ltid) {
        return hostTokens.get(ltid);
    }

    private static final java.util.Map<String, String> hostTokens = new java.util.HashMap<>();

    /** A guest login from another phone: its API token and ltid. */
    private static String[] hostLogin(String uuid) {
        JsonObject data = call("login", null, uuid, "").getAsJsonObject("data");
        hostTokens.put(data.get("ltid").getAsString(), data.get("token").getAsString());
        return new String[]{data.get("token").getAsString(), data.get("ltid").getAsString()};
    }

    private static JsonObject call(String path, String token, String uuid, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppHost.backend().baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (token != null) c.setRequestProperty("token", token);
            if (uuid != null) c.setRequestProperty("uuid", uuid);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (reply.get("status").getAsInt() != 0) throw new AssertionError(path + ": " + reply);
                return reply;
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the Me tab and waits for the profile to load. */
    public static void openMe(MainActivity main) {
        AppHost.tap(main, "Me");
        AppHost.await(() -> hasText(main, "ID"));
    }

    /** Opens the main screen's publish menu and chooses the entry. */
    public static void publish(MainActivity main, String entry) {
        AppHost.tap(main, "Publish");
        View menu = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
        AppHost.find(menu, entry::contentEquals).performClick();
        AppHost.idle();
    }

    /** Taps where the text shows: the click goes to the nearest clickable view holding it, as a touch does. */
    public static void press(Activity activity, String text) {
        View view = find(activity, text);
        if (view == null) {
            throw new AssertionError("no visible \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + AppHost.visibleTexts(activity));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        AppHost.tap(view);
    }

    /** Taps the lowest view showing exactly the text (a button below a title of the same words). */
    public static void pressLast(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), text, found);
        if (found.isEmpty()) {
            throw new AssertionError("no visible \"" + text + "\" on " + activity.getClass().getSimpleName());
        }
        AppHost.tap(found.get(found.size() - 1));
    }

    private static void collect(View view, String text, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** Taps the text, then opens the screen the app asks for. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T pressTo(Activity activity, String text, Class<T> type) {
        press(activity, text);
        return AppHost.followTo(type);
    }

    /** Opens the next started activity keeping its controller, so a test can send it to the back and return. */
    public static ActivityController<? extends Activity> followKeeping() {
        AppHost.await(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first visible text view under the screen whose text starts with the given one. */
    private static View find(Activity activity, String start) {
        return AppHost.find(activity.getWindow().getDecorView(), t -> t.toString().startsWith(start));
    }

    /** The options a chooser screen marks as chosen, among the rows it shows. */
    public static List<String> marked(Activity chooser) {
        ViewGroup list = ((com.jude.easyrecyclerview.EasyRecyclerView) chooser.findViewById(R.id.easyRecyclerView)).getRecyclerView();
        List<String> marked = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.CheckedTextView row = list.getChildAt(i).findViewById(R.id.tv_content);
            if (row.isChecked()) marked.add(row.getText().toString());
        }
        return marked;
    }

    public static boolean hasText(Activity activity, String start) {
        return find(activity, start) != null;
    }

    /** Waits until the text shows on the screen. */
    public static void awaitText(Activity activity, String start) {
        try {
            AppHost.await(() -> hasText(activity, start));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + start + "\" never showed: " + AppHost.visibleTexts(activity));
        }
    }

    /** Waits until the latest toast is the given one. */
    public static void awaitToast(String text) {
        try {
            AppHost.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("toast \"" + text + "\" never showed; last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    public static String string(int res, Object... args) {
        return AppHost.app().getString(res, args);
    }

    /** What the server holds for the signed-in user (its "my" record). */
    public static JsonObject serverMe() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppHost.backend().baseUrl() + "my").openConnection();
            c.setRequestProperty("token", UserStore.getInstance().getToken());
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
