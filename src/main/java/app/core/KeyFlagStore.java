package app.core;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.callevex.video.home.me.entity.RewardInfoEntity;
import com.callevex.video.home.play.entity.AnswerEntity;
import com.callevex.video.home.task.entity.TaskEntity;
import com.callevex.video.lottery.LotteryDialogView;
import com.liquid.box.R;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The tab that a guide or a button leads the user to, by its key, and the taps on the rewards of the
 * task page and the me page: a task reward that is due is claimed through tasks/ad_reward, which
 * refreshes the account and so the task page, and shows in the task reward dialog; the lottery row
 * opens the lottery wheel.
 */
public class KeyFlagStore {
    /** Takes the user to the tab of that key (MessageEvent(2, key)). */
    public static void setFlag(String key) {
        EventBus.getDefault().post(new MessageEvent(2, key));
    }

    /** A pass task at or past its level: the withdraw task opens the me page, the others pay out. */
    public static void onPassTaskClick(Context context, TaskEntity.CgTaskListBean task) {
        if (!signedIn(context)) return;
        if (task.getStatus() == -1) {
            ToastUtils.showToast(context, "奖励已领取", Toast.LENGTH_SHORT);
        } else if ("go_extract".equals(task.getType())) {
            EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
        } else {
            claim(context, "cg_task_" + task.getId());
        }
    }

    /** A daily task pays out once it is done; before that the tap leads to the answer page. */
    public static void onDailyTaskClick(Context context, TaskEntity.DailyTaskListBean task) {
        if (!signedIn(context)) return;
        if (task.getFishing_num() < task.getTotal_num()) {
            EventBus.getDefault().post(new MessageEvent(2, "key_answer_page"));
        } else {
            claim(context, "daily_task_" + task.getId());
        }
    }

    /** The sign-in row's button claims the slot that is due now. */
    public static void onSignInClick(Context context, List<TaskEntity.SignInListBean> signInList) {
        if (!signedIn(context)) return;
        for (TaskEntity.SignInListBean item : signInList) {
            if (item.getStatus() == 1) {
                claimReward(context, item.getTask_order_num() + "");
                return;
            }
        }
        ToastUtils.showToast(context, "当前时段暂无可领取的奖励", Toast.LENGTH_SHORT);
    }

    public static void claimReward(Context context, String taskOrderNum) {
        claim(context, "sign_in_" + taskOrderNum);
    }

    /**
     * The reward list's lottery row: once its countdown has run out, the wheel opens; a tap on its
     * centre draws (reward/lucky_draw at the row's level), the wheel lands on the slot the server
     * picked, and the dialog of the prize follows.
     */
    public static void openLottery(final Context context, final RewardInfoEntity entity, long countDownMillis) {
        if (!signedIn(context)) return;
        if (countDownMillis > 0) {
            ToastUtils.showToast(context, TimeFormatter.format(countDownMillis / 1000) + "后可抽奖", Toast.LENGTH_SHORT);
            return;
        }
        final Dialog dialog = new ThemedDialog(context, R.style.BaseDialog);
        final LotteryDialogView wheel = new LotteryDialogView(context);
        wheel.setLuckConfs(entity.getLottery_infos());
        dialog.setContentView(wheel);
        wheel.setOnLuckyClickListener(valid -> AdRewardApi.fetchLuckyDraw(entity.getLevel(), new AdRewardApi.LuckyDrawCallback() {
            @Override
            public void onResult(int rotaryIndex, int nextLevel, final String txType, final String reward, final int status, final int nextPoint) {
                wheel.setOnLotteryFinishCallBack(() -> {
                    dialog.dismiss();
                    // A blank slot shows the next draw's chance; cash can be withdrawn at once; coins show the next draw's goal.
                    if (status != 1) {
                        DialogHelper.showLotterySuccessDialog(context, nextPoint).show();
                    } else if ("tx_small".equals(txType)) {
                        DialogHelper.showWithdrawSuccess1Dialog(context, reward, nextPoint, null).show();
                    } else {
                        DialogHelper.showWithdrawSuccess2Dialog(context, "coin", reward, nextPoint + "", null).show();
                    }
                    TaskManager.getInstance().refreshUserInfo();
                    EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
                });
                wheel.setLuckNum(rotaryIndex);
                wheel.startLottery();
            }

            @Override
            public void onError2(String error) {
                ToastUtils.showToast(context, error, Toast.LENGTH_SHORT);
                dialog.dismiss();
            }
        }));
        dialog.show();
    }

    private static boolean signedIn(Context context) {
        if (TaskManager.getInstance().isGuest() || !TaskManager.getInstance().isLoggedIn()) {
            DialogHelper.showWxLoginDialog(context);
            return false;
        }
        return true;
    }

    /** Claims a task reward (tasks/ad_reward), then shows it in the task reward dialog. */
    private static void claim(final Context context, final String adType) {
        AdRewardApi.postDrawAdReward(adType, "", new DialogHelper.AnswerDialogCallback() {
            @Override
            public void onRewardSettled(AnswerEntity answer, String coinMessage, String moneyMessage, int rewardFlag) {
                DialogHelper.showTaskRewardDialog(context, answer, DialogHelper.taskDialogTag);
            }

            @Override
            public void onResult(boolean isReward) {
            }

            @Override
            public void onSkipped() {
            }

            @Override
            public void onWalletRequested() {
            }

            @Override
            public void onRewardGranted() {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onRetryRequested() {
            }
        });
    }
}
