package app.core;

import android.app.Activity;

import com.callevex.video.home.me.withdraw.WxWithdrawActivity;

import java.util.HashMap;

/**
 * Withdraws a small amount (1 yuan or less) at once, without the withdraw form: the withdraw is
 * sent with the given tx type and the success dialog follows on the current screen.
 */
public class TxWithdrawLauncher {
    public static void launch(Activity activity, double amount, String txType) {
        if (activity == null) return;
        WxWithdrawActivity.postWithdraw(activity, amount, txType, "tx", new HashMap<>(), false);
    }
}
