package app.core;

import android.content.Context;
import android.widget.Toast;

import com.callevex.video.home.play.entity.AnswerEntity;
import com.liquid.box.BaseApplication;

/**
 * The "watch a video" button of the task reward dialog: plays a reward video and, once it has
 * rewarded, reports it (tasks/ad_reward), which refreshes the account and shows the reward toast.
 */
public class TaskRewardHandler {

    public static void handle(Context context, final AnswerEntity answerEntity, final String clickType) {
        EventTracker.track("b_click_task_reward_video", null);
        DrawAdLoader.getInstance().loadAd(new DrawAdLoader.AdRewardCallback() {
            @Override
            public void onAdFailed(String codeId) {
            }

            @Override
            public void onAdShown(String adid) {
            }

            @Override
            public void onAdClosed(String adid) {
            }

            @Override
            public void onRewardResult(String codeId, boolean isReward, String adid, String behavior_id, String strategy_id, boolean ext_flag, boolean time_limit_flag) {
                if (!isReward) {
                    Toast.makeText(BaseApplication.getContext(), "跳过视频, 未获得奖励", Toast.LENGTH_SHORT).show();
                    return;
                }
                AdRewardApi.postAnswerAdReward(answerEntity, adid, behavior_id, strategy_id, ext_flag, time_limit_flag, null);
            }
        }, DrawAdLoader.getAdSlotId(), null);
    }
}
