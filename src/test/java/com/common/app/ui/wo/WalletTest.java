/*
 * Covers the wallet and its records, withdrawing roses with bank card binding, and the rose and
 * VIP recharge screens. The withdrawal test uses an anchor account whose roses come from gifts
 * sent by another user through the backend. It follows the range checks, card binding and a
 * successful application into the records list. The recharge tests tap an offer, wait for the
 * billing flow to answer, and check that the balance and VIP flag are still zero on the server and
 * on screen.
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
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.common.app.AppHost;
import com.common.app.account2.UserStore;
import com.common.app.ui.MainActivity;
import com.common.app.ui.wo.recharge.RechargeRoseActivity;
import com.common.app.ui.wo.recharge.RechargeVipActivity;
import com.common.app.ui.wo.wallet.BindBankCardActivity;
import com.common.app.ui.wo.wallet.PaymentRecordsActivity;
import com.common.app.ui.wo.wallet.WalletActivity;
import com.common.app.ui.wo.wallet.WithdrawRecordsActivity;
import com.common.app.ui.wo.wallet.WithdrawRoseActivity;
import com.mobi.ensugar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Wallet, records, withdrawing with a bank card, and the recharge screens. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private static void confirmDialog(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is checked so that the wrong dialog can't be confirmed by mistake.
        assertEquals(message, ((TextView) dialog.findViewById(R.id.common_dialog_tv_message)).getText().toString());
        dialog.findViewById(R.id.common_dialog_bt_Confirm).performClick();
        // Idling lets the click's effects, such as starting the next screen, run before the caller
        // continues.
        AppHost.idle();
    }

    @Test
    public void walletAndPaymentRecordsLoad() {
        MainActivity main = MineHost.guest();
        MineHost.openMe(main);
        // Credited after the Me tab has loaded. The credit shows up only as a "+300 roses"
        // recharge record; total earnings stay 0, and a guest gets no Withdraw entry.
        AppHost.backend().credit(UserStore.getInstance().getUuid(), 300);
        WalletActivity wallet = pressTo(main, "Wallet", WalletActivity.class);
        awaitText(wallet, "Total earnings：0");
        assertFalse(MineHost.hasText(wallet, "Withdraw"));
        PaymentRecordsActivity records = pressTo(wallet, "Payment records", PaymentRecordsActivity.class);
        awaitText(records, "Recharge");
        assertTrue(AppHost.visibleTexts(records).toString(), AppHost.visibleTexts(records).contains("+300 roses"));
    }

    @Test
    public void withdrawNeedsRangeAndBankCardThenShowsInRecords() {
        MainActivity main = MineHost.anchor();
        // 1500 roses are sent as 1500 / 500 = 3 gifts from a new user on another phone.
        MineHost.giftsTo(UserStore.getInstance().getUuid(), 1500);
        MineHost.openMe(main);
        awaitText(main, "1500 roses");
        main.findViewById(R.id.tv_withdraw).performClick();
        // The controller is kept so that resuming later reloads the screen and shows the newly
        // bound card.
        ActivityController<? extends Activity> withdrawCtl = MineHost.followKeeping();
        Activity withdraw = withdrawCtl.get();
        assertTrue(withdraw instanceof WithdrawRoseActivity);
        awaitText(withdraw, "1500");
        EditText input = withdraw.findViewById(R.id.et_withdraw_rose);

        // "Withdraw" appears both as the title and as the button below it; pressLast taps the
        // lowest one, which is the button.
        MineHost.pressLast(withdraw, "Withdraw");
        awaitToast(string(R.string.please_input_withdraw_rose));
        // The amount is checked against a range: empty, 999 is below the 1000 minimum, and 1501 is
        // more than the 1500 held.
        input.setText("999");
        MineHost.pressLast(withdraw, "Withdraw");
        awaitToast(string(R.string.withdraw_min_rose_msg, "1000"));
        input.setText("1501");
        MineHost.pressLast(withdraw, "Withdraw");
        awaitToast(string(R.string.withdraw_max_rose_msg));

        // 1200 is within range, but with no card bound the app asks to bind one and opens the bank
        // card screen.
        input.setText("1200");
        MineHost.pressLast(withdraw, "Withdraw");
        confirmDialog(string(R.string.withdraw_bind_bank_card_msg));
        BindBankCardActivity bank = AppHost.followTo(BindBankCardActivity.class);
        ((EditText) bank.findViewById(R.id.et_account_name)).setText("Mia Cruz");
        ((EditText) bank.findViewById(R.id.et_account_number)).setText("1234567890");
        ((EditText) bank.findViewById(R.id.et_account_bank_name)).setText("BDO");
        ((EditText) bank.findViewById(R.id.et_account_bank_address)).setText("Manila");
        ((EditText) bank.findViewById(R.id.et_account_swift)).setText("BNORPHMM");
        bank.findViewById(R.id.tv_confirm_account).performClick();
        // Binding asks for confirmation a second time before it saves.
        confirmDialog(string(R.string.bind_bank_confirm_info));
        awaitToast(string(R.string.api_bind_bank_card_success));
        assertTrue(bank.isFinishing());

        withdrawCtl.pause().resume();
        // The bound card shows only its last four digits: 1234567890 becomes "****7890".
        awaitText(withdraw, "****7890");
        // The amount is typed again before the withdrawal is retried.
        input.setText("1200");
        MineHost.pressLast(withdraw, "Withdraw");
        awaitToast(string(R.string.api_withdraw_apply_success));
        // The balance left is 1500 − 1200 = 300.
        awaitText(withdraw, "300");

        main.findViewById(R.id.tv_withdraw_records).performClick();
        WithdrawRecordsActivity records = AppHost.followTo(WithdrawRecordsActivity.class);
        awaitText(records, string(R.string.rose_s, "1200"));
        // The new record shows the amount and the in-progress status text.
        assertTrue(MineHost.hasText(records, string(R.string.withdraw_status_on)));
    }

    @Test
    public void rosePurchaseEndsUnpaid() {
        MainActivity main = MineHost.guest();
        MineHost.openMe(main);
        RechargeRoseActivity recharge = pressTo(main, "Roses", RechargeRoseActivity.class);
        // The 550-rose offer is priced $4.99.
        awaitText(recharge, "550 roses");
        assertTrue(MineHost.hasText(recharge, "$4.99"));
        buyAndAwaitBillingAnswer(recharge, "550 roses");
        assertFalse(recharge.isFinishing());
        // Without payment, the roses, the VIP flag and the shown rose count all stay 0, and the
        // screen stays open.
        assertEquals(0, AppHost.backend().balance(UserStore.getInstance().getUuid()));
        assertEquals(0, MineHost.serverMe().get("is_vip").getAsInt());
        assertEquals("0", ((TextView) recharge.findViewById(R.id.tv_rose_num)).getText().toString());
    }

    @Test
    public void vipPurchaseEndsUnpaid() {
        MainActivity main = MineHost.guest();
        MineHost.openMe(main);
        RechargeVipActivity vip = pressTo(main, "VIP", RechargeVipActivity.class);
        awaitText(vip, "3 months");
        // The offer is chosen by its price text.
        buyAndAwaitBillingAnswer(vip, "$24.99");
        assertFalse(vip.isFinishing());
        assertEquals(0, MineHost.serverMe().get("is_vip").getAsInt());
        assertEquals(0, AppHost.backend().balance(UserStore.getInstance().getUuid()));
    }

    /** Taps the offer, then waits for the billing client's answer: the loading dialog the tap opened closes only then. */
    private static void buyAndAwaitBillingAnswer(Activity screen, String offer) {
        // The count is taken before the tap, so the new loading dialog is detected even if an
        // older dialog is still shown.
        int shown = ShadowDialog.getShownDialogs().size();
        press(screen, offer);
        assertTrue("no loading dialog", ShadowDialog.getShownDialogs().size() > shown);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The dialog is captured right away; waiting for it to close holds the test until the
        // billing answer has come in.
        AppHost.await(() -> !loading.isShowing());
    }
}
