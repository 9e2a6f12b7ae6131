/*
 * Drives the me page's withdraw flow under Robolectric against two local servers built from one
 * data file: one whose new account is rich, and one where that account is also a guest. Each test
 * calls start first, which builds a host activity, waits for the coins to load, shows the page and
 * handles the coin-exchange dialog the page raises. The select and withdraw helpers tap a
 * denomination row and the withdraw button, and the tests then read toasts, dialogs, started
 * intents and the balance text. tearDown destroys the host and points api.base back at the rich
 * server, because the guest test switches it.
 */
package com.callevex.video.home.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.callevex.video.home.me.withdraw.WxWithdrawActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.liquid.box.R;
import com.liquid.box.TestEnv;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.TaskManager;

/**
 * The withdraw checks of the me page, in their order, and the withdraw screen, against the server
 * stand-in started from its data file with a richer new account: 6 yuan, 150000 coins, and the 5
 * and 20 yuan denominations open to it (no right answers needed).
 */
@RunWith(RobolectricTestRunner.class)
public class PersonWithdrawTest {
    /**
     * Base address of the server whose new account has balance 6 and 150000 coins; api.base points
     * here for every test unless one switches it.
     */
    private static String richServer;
    /**
     * Same balance, coins and denominations, with guest set true; only guestIsAskedToSignInFirst
     * points the app at it.
     */
    private static String guestServer;
    /**
     * Set by start and destroyed in tearDown, so every test has to call start.
     */
    private ActivityController<FragmentActivity> host;
    private FragmentActivity activity;
    private PersonFragment page;

    @BeforeClass
    public static void servers() throws Exception {
        JsonObject data = TestEnv.serverData();
        data.getAsJsonObject("new_user").addProperty("balance", 6);
        data.getAsJsonObject("new_user").addProperty("coins", 150000);
        // Every denomination worth 5 yuan or more gets need_right 0, which opens the 5 and 20 yuan
        // rows; lower rows such as 1 yuan keep their right-answer need.
        for (JsonElement e : data.getAsJsonArray("denominations")) {
            if (e.getAsJsonObject().get("denomination").getAsDouble() >= 5) e.getAsJsonObject().addProperty("need_right", 0);
        }
        richServer = TestEnv.startServer(data);
        // The guest flag is added only after the rich server has started from this data.
        data.addProperty("guest", true);
        guestServer = TestEnv.startServer(data);
        // Set here so the first activity built already talks to the rich server.
        System.setProperty("api.base", richServer);
    }

    @After
    public void tearDown() {
        host.destroy();
        // The guest test switches api.base, so it is reset for the next test.
        System.setProperty("api.base", richServer);
    }

    @AfterClass
    public static void shared() {
        // Starts the server again with no changed data, for the test classes that run after this
        // one.
        TestEnv.startServer();
    }

    /** Shows the page; the coins are worth more than 1 yuan, so it offers to exchange them (job 14), which is closed unless kept. */
    private Dialog start(boolean keepExchange) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = host.get();
        // Polls up to 5000 ms; the exchange offer and the balance text need the loaded account.
        TestEnv.idleUntil(() -> TaskManager.getInstance().getCoinBalance() == 150000, 5000);
        page = PersonFragmentTest.showPage(activity);
        // The balance of 6 shows with one decimal and 元.
        assertEquals("6.0元", PersonFragmentTest.text(page, R.id.txt_my_money));
        Dialog exchange = ShadowDialog.getLatestDialog();
        // Every non-digit is stripped, so only the coin count in the dialog text is compared.
        assertEquals("150000", ((TextView) exchange.findViewById(R.id.content_2)).getText().toString().replaceAll("\\D", ""));
        // Dismissing it keeps later dialog and toast checks from landing on the exchange dialog.
        if (!keepExchange) exchange.dismiss();
        return exchange;
    }

    private void start() {
        start(false);
    }

    @Test
    public void exchangeOfferedByThePageTurnsCoinsIntoBalance() {
        Dialog exchange = start(true);
        assertTrue(exchange.isShowing());
        exchange.findViewById(R.id.right).performClick();
        // 6.0 becomes 7.5, so the 150000 coins exchange for 1.5 yuan, which is 100000 coins per
        // yuan.
        TestEnv.idleUntil(() -> PersonFragmentTest.text(page, R.id.txt_my_money).equals("7.5元"), 5000);
    }

    private void select(int position) {
        // Positions as the tests use them: 0 is 0.3 yuan, 1 is 1 yuan, 2 is 5 yuan, 3 is 20 yuan.
        PersonFragmentTest.row(page.getView(), R.id.grid_cashing, position).performClick();
    }

    private void withdraw() {
        page.getView().findViewById(R.id.btn_cashing).performClick();
    }

    private Dialog awaitDialog() {
        // Polls up to 5000 ms until the latest dialog exists and is showing.
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void checksRunInTheirOrder() {
        start();
        // 1 yuan: the balance is enough, but too few right answers: its reject_desc.
        select(1);
        withdraw();
        assertEquals("再答对5题可提现1元", ShadowToast.getTextOfLatestToast());
        // 20 yuan: open to the account, but more than the balance.
        select(3);
        withdraw();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // Neither rejected tap started the withdraw screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // 0.3 yuan goes out at once; once withdrawn, its status -2 is the last check.
        select(0);
        withdraw();
        awaitDialog().dismiss();
        // 6.0 less the 0.3 paid out gives 5.7.
        TestEnv.idleUntil(() -> PersonFragmentTest.text(page, R.id.txt_my_money).equals("5.7元"), 5000);
        PersonFragmentTest.settle();
        withdraw();
        assertEquals("已提现", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void largeDenominationOpensTheWithdrawScreen() {
        start();
        // The 5 yuan row needs no right answers and is within the balance of 6, and it starts the
        // withdraw screen instead of paying out at once.
        select(2);
        withdraw();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WxWithdrawActivity.class.getName(), intent.getComponent().getClassName());
        // The captured intent is not run by the test framework, so the screen is built from it
        // here.
        WxWithdrawActivity screen = Robolectric.buildActivity(WxWithdrawActivity.class, intent).setup().get();
        assertEquals("5.0元", ((TextView) screen.findViewById(R.id.tv_withdraw_amount)).getText().toString());
        assertEquals("请填写真实姓名，用于核对收款账户", ((TextView) screen.findViewById(R.id.tv_withdraw_tips)).getText().toString());
        LinearLayout fields = screen.findViewById(R.id.layout_withdraw_fields);
        // The server asks for a single field, the real name.
        assertEquals(1, fields.getChildCount());

        // A needed field left empty stops the submit.
        screen.findViewById(R.id.btn_withdraw_submit).performClick();
        // The toast names the empty field by its key, and no dialog opens.
        assertEquals("请填写real_name", ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        ((EditText) fields.getChildAt(0)).setText("张三");
        screen.findViewById(R.id.btn_withdraw_submit).performClick();
        Dialog dialog = awaitDialog();
        assertEquals("5元将在1-3个工作日内审核到账", ((TextView) dialog.findViewById(R.id.content_2)).getText().toString());
        // 6.0 less 5 leaves 1.0.
        TestEnv.idleUntil(() -> PersonFragmentTest.text(page, R.id.txt_my_money).equals("1.0元"), 5000);
        dialog.findViewById(R.id.left).performClick();
        // The dialog's left button closes the screen.
        TestEnv.idleUntil(screen::isFinishing, 2000);

        // The server refuses a second one: the balance is short; its message shows and the screen stays.
        WxWithdrawActivity again = Robolectric.buildActivity(WxWithdrawActivity.class, intent).setup().get();
        ((EditText) ((LinearLayout) again.findViewById(R.id.layout_withdraw_fields)).getChildAt(0)).setText("张三");
        again.findViewById(R.id.btn_withdraw_submit).performClick();
        TestEnv.idleUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The latest dialog is still the first success dialog, so the refused submit opened none.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertTrue(!again.isFinishing());
    }

    @Test
    public void guestIsAskedToSignInFirst() {
        start();
        // The next account refresh reads the guest server; the wait below confirms TaskManager
        // took the guest flag.
        System.setProperty("api.base", guestServer);
        TaskManager.getInstance().refreshUserInfo();
        TestEnv.idleUntil(() -> TaskManager.getInstance().isGuest(), 5000);
        withdraw();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The tap opens the sign-in dialog and starts no activity.
        assertNotNull(dialog.findViewById(R.id.ib_wx_login_btn));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
