/*
 * Drives profile editing the way a person would: each test logs in through the app's screens via
 * MineHost, opens the personal screen from the Me tab, opens an edit or chooser screen from it,
 * and checks the toast or finishing state on the device as well as the record the server holds.
 * The personal screen is kept as an ActivityController, so pausing and resuming it is how a test
 * makes a saved value show there. Each test starts with a fresh login, and that login ends any
 * screens earlier tests left open.
 */
package com.common.app.ui.wo;

import static com.common.app.ui.wo.MineHost.awaitText;
import static com.common.app.ui.wo.MineHost.awaitToast;
import static com.common.app.ui.wo.MineHost.press;
import static com.common.app.ui.wo.MineHost.pressTo;
import static com.common.app.ui.wo.MineHost.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.common.app.AppHost;
import com.common.app.ui.MainActivity;
import com.common.app.ui.wo.personal.EditLineActivity;
import com.common.app.ui.wo.personal.EditNicknameActivity;
import com.common.app.ui.wo.personal.EditSignatureActivity;
import com.common.app.ui.wo.personal.EditWechatActivity;
import com.common.app.ui.wo.personal.MoreChooseActivity;
import com.common.app.ui.wo.personal.OneChooseActivity;
import com.common.app.ui.wo.personal.PersonalActivity;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

/** Editing one's own profile: PersonalActivity and the edit screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

    /**
     * The "ID" text on the Me tab opens the personal screen. followKeeping builds the started
     * activity together with its controller, so callers can pause and resume it. Waiting for tv_id
     * to be non-empty means the profile has loaded before any edit starts.
     */
    private ActivityController<? extends Activity> openPersonal(MainActivity main) {
        MineHost.openMe(main);
        press(main, "ID");
        ActivityController<? extends Activity> personal = MineHost.followKeeping();
        assertTrue(personal.get() instanceof PersonalActivity);
        AppHost.await(() -> ((TextView) personal.get().findViewById(R.id.tv_id)).length() > 0);
        return personal;
    }

    @Test
    public void editedNicknameIsHeldByServerAndShown() {
        MainActivity main = MineHost.guest();
        ActivityController<? extends Activity> personal = openPersonal(main);
        // The tap lands on the nearest clickable parent of the "Nickname" text, which is the row
        // that opens the edit screen.
        Activity edit = pressTo(personal.get(), "Nickname", EditNicknameActivity.class);
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("  Nina ");
        AppHost.tap(edit, "Confirm");
        awaitToast(string(R.string.api_change_success));
        assertTrue(edit.isFinishing());
        // The spaces typed around the name must be trimmed before saving: the server holds exactly
        // "Nina".
        assertEquals("Nina", MineHost.serverMe().get("nickname").getAsString());

        // Pausing and resuming the kept screen runs its resume path, so the new name must show
        // without reopening it. Switching Home and back to Me then checks that the Me tab shows it
        // too.
        personal.pause().resume();
        awaitText(personal.get(), "Nina");
        AppHost.tap(main, "Home");
        AppHost.tap(main, "Me");
        awaitText(main, "Nina");
    }

    @Test
    public void editScreensRefuseWhatTheirRulesForbid() {
        MainActivity main = MineHost.guest();
        Activity personal = openPersonal(main).get();

        // The same personal screen is used for each edit screen, because a refused edit screen
        // stays open.
        Activity nickname = pressTo(personal, "Nickname", EditNicknameActivity.class);
        ((EditText) nickname.findViewById(R.id.et_nickname)).setText("   ");
        AppHost.tap(nickname, "Confirm");
        awaitToast(string(R.string.nickname_not_null));
        assertFalse(nickname.isFinishing());

        Activity signature = pressTo(personal, "Signature", EditSignatureActivity.class);
        ((EditText) signature.findViewById(R.id.et_signature)).setText(" abcd ");
        AppHost.tap(signature, "Confirm");
        awaitToast(string(R.string.signature_min_five));
        assertFalse(signature.isFinishing());

        Activity line = pressTo(personal, "Line", EditLineActivity.class);
        AppHost.tap(line, "Confirm");
        awaitToast(string(R.string.line_is_not_null));
        assertFalse(line.isFinishing());

        Activity wechat = pressTo(personal, "WeChat", EditWechatActivity.class);
        AppHost.tap(wechat, "Confirm");
        awaitToast(string(R.string.wechat_is_not_null));
        assertFalse(wechat.isFinishing());

        // The refused signature must not reach the server: this passes if the field is absent or
        // empty.
        assertFalse(MineHost.serverMe().has("signature") && MineHost.serverMe().get("signature").getAsString().length() > 0);
    }

    @Test
    public void chosenAgeIsSavedAndHeightWithoutItsUnit() {
        MainActivity main = MineHost.guest();
        ActivityController<? extends Activity> personal = openPersonal(main);
        // On the first pass no age is saved yet, so nothing is marked. On the second pass the mark
        // must sit on "27", saved by the first pass.
        List<String> marked = Collections.emptyList();
        for (String age : new String[]{"27", "24"}) {
            Activity ages = pressTo(personal.get(), "Age", OneChooseActivity.class);
            awaitText(ages, "18");
            ((EasyRecyclerView) ages.findViewById(R.id.easyRecyclerView)).getRecyclerView().scrollToPosition(12);
            awaitText(ages, age);
            assertEquals(marked, MineHost.marked(ages));
            press(ages, age);
            marked = Collections.singletonList(age);
            // A single choice: tapping a row leaves exactly that row marked.
            assertEquals(marked, MineHost.marked(ages));
            AppHost.tap(ages, "Confirm");
            // Confirm saves, and the chooser closes on its own once saving is done.
            AppHost.await(ages::isFinishing);
            assertEquals(age, MineHost.serverMe().get("age").getAsString());
            personal.pause().resume();
            awaitText(personal.get(), age);
        }
        Activity choose = pressTo(personal.get(), "Height", OneChooseActivity.class);
        awaitText(choose, "145cm");
        press(choose, "145cm");
        AppHost.tap(choose, "Confirm");
        AppHost.await(choose::isFinishing);
        // The row reads "145cm", but the server keeps the bare number "145".
        assertEquals("145", MineHost.serverMe().get("height").getAsString());
        personal.pause().resume();
        awaitText(personal.get(), "145cm");
    }

    @Test
    public void labelsAreChosenFromTheGendersOptions() {
        // A seeded account is used here because the tag options shown depend on the account's
        // gender.
        MainActivity main = MineHost.phoneLogin("639170000001");
        ActivityController<? extends Activity> personal = openPersonal(main);
        Activity choose = pressTo(personal.get(), "Tags", MoreChooseActivity.class);
        awaitText(choose, "Funny");
        press(choose, "Funny");
        AppHost.tap(choose, "Confirm");
        awaitToast(string(R.string.api_change_success));
        // The server keeps labels as option ids joined by commas, not as names. After a reload the
        // personal screen shows the names again, which "Sporty" checks.
        assertEquals("11,12", MineHost.serverMe().get("label").getAsString());
        personal.pause().resume();
        awaitText(personal.get(), "Sporty");
    }
}
