/*
 * Drives the invite-income screens against the stub backend. The first test credits a friend
 * invited by the current user with 3000 and expects 3.00 to show. It then withdraws 0.50 and
 * exchanges 1 for 100 roses, checking the shown balance after each step, the server's rose balance
 * and the status on each record tab. The second test uploads bytes to the backend's oss path and
 * expects saving the QR image to write those same bytes into Pictures.
 */
package com.common.app.ui.wo.share;

import static com.common.app.ui.wo.MineHost.awaitText;
import static com.common.app.ui.wo.MineHost.awaitToast;
import static com.common.app.ui.wo.MineHost.pressTo;
import static com.common.app.ui.wo.MineHost.string;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.common.app.AppHost;
import com.common.app.account2.UserStore;
import com.common.app.ui.wo.MineHost;
import com.mobi.ensugar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** Invite income: cashing it out or exchanging it for roses, its two record tabs, and saving the QR image. */
@RunWith(RobolectricTestRunner.class)
public class ShareMoneyTest {

    /**
     * Presses confirm on the latest dialog shown; getLatestDialog gives null when no dialog was
     * shown, so the click would then throw.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.common_dialog_bt_Confirm).performClick();
        AppHost.idle();
    }

    @Test
    public void inviteIncomeIsWithdrawnAndExchangedThenBothTabsListIt() {
        MineHost.anchor();
        String me = UserStore.getInstance().getUuid();
        String friend = MineHost.otherUser();
        AppHost.backend().invite(me, friend);
        AppHost.backend().credit(friend, 3000);
        ShareActivity share = (ShareActivity) AppHost.launch(ShareActivity.newIntent(AppHost.app()));
        awaitText(share, "3.00");
        WithdrawActivity withdraw = pressTo(share, "Withdraw", WithdrawActivity.class);
        awaitText(withdraw, "3.00");

        EditText amount = withdraw.findViewById(R.id.et_withdraw_amount);
        // 3.50 is above the 3.00 available, so confirm must stay disabled; 0.50 is then entered as
        // a valid amount.
        amount.setText("3.50");
        assertFalse(withdraw.findViewById(R.id.tv_withdraw_confirm).isEnabled());
        amount.setText("0.50");
        String[] account = {"Ann Lee", "12345678", "Bank", "Manila", "SWIFT1", "a@b.c"};
        int[] ids = {R.id.et_account_name, R.id.et_account_number, R.id.et_account_bank_name,
                R.id.et_account_bank_address, R.id.et_account_swift, R.id.et_account_email};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) withdraw.findViewById(ids[i])).setText(account[i]);
        }
        AppHost.tap(withdraw, "Save account");
        confirm();
        AppHost.await(() -> !withdraw.findViewById(R.id.tv_confirm_account).isShown());
        MineHost.pressLast(withdraw, "Withdraw");
        confirm();
        awaitToast(string(R.string.api_withdraw_apply_success));
        // 3.00 less the 0.50 withdrawn leaves 2.50.
        awaitText(withdraw, "2.50");

        // The rose balance is read before exchanging so the 100 added can be checked at the end.
        int roses = AppHost.backend().balance(me);
        MineHost.press(withdraw, string(R.string.exchange_rose));
        ((EditText) withdraw.findViewById(R.id.et_exchange_amount)).setText("1");
        // An exchange of 1 is shown as 100 roses, and 2.50 less 1 gives the 1.50 awaited after
        // confirming.
        awaitText(withdraw, "100 roses");
        assertTrue(withdraw.findViewById(R.id.tv_exchange_confirm).isEnabled());
        AppHost.tap(withdraw, "Exchange");
        confirm();
        awaitToast(string(R.string.api_withdraw_rose_apply_success));
        awaitText(withdraw, "1.50");
        assertEquals(roses + 100, AppHost.backend().balance(me));

        // The first tab lists the 0.50 withdrawal as in progress; page 1 of the pager lists the
        // rose exchange as successful.
        WithdrawRecordsActivity records = pressTo(withdraw, string(R.string.withdraw_record), WithdrawRecordsActivity.class);
        awaitText(records, "0.50");
        assertTrue(MineHost.hasText(records, string(R.string.withdraw_status_on)));
        ((ViewPager) records.findViewById(R.id.viewPager)).setCurrentItem(1);
        awaitText(records, "100 roses");
        assertTrue(MineHost.hasText(records, string(R.string.withdraw_status_success)));
    }

    @Test
    public void qrImageIsSavedToThePicturesFolder() throws Exception {
        MineHost.guest();
        // These exact bytes are what the saved file must equal at the end.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        // nanoTime keeps the object name from repeating between runs against the same backend.
        String url = AppHost.backend().baseUrl() + "oss/qr_" + System.nanoTime() + ".png";
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(png);
        }
        // The upload must succeed before the QR screen is opened with the same URL.
        assertEquals(200, put.getResponseCode());

        ShareRQActivity qr = (ShareRQActivity) AppHost.launch(ShareRQActivity.newIntent(AppHost.app(), url));
        AppHost.tap(qr, "Save image");
        awaitToast(string(R.string.save_image_success));
        // Only names ending in _sugar_share_qr.png are counted, and exactly one such file must
        // exist.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles((dir, name) -> name.endsWith("_sugar_share_qr.png"));
        assertEquals(1, saved.length);
        assertArrayEquals(png, Files.readAllBytes(saved[0].toPath()));
    }
}
