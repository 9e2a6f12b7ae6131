package com.callevex.video.home.me.entity;

import android.os.SystemClock;

import com.callevex.video.lottery.LotteryInfoEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * One row of the me page's reward list ("reward_info" of behaviors/extract_cash_denomination).
 * withdraw_type 1 and 2 count down progress - secend_progress seconds; 3 is a lottery row whose
 * progress counts draws.
 */
public class RewardInfoEntity {
    private int withdraw_type;
    private int progress;
    private int secend_progress;
    private String desc;
    private String cash_num;
    private int level;
    private List<LotteryInfoEntity> lottery_infos;
    /** SystemClock.elapsedRealtime() at which a timed row's countdown ends, counted from the reply. */
    private long countDownEnd;

    public RewardInfoEntity fromJson(JSONObject json) {
        if (json == null) return null;
        withdraw_type = json.optInt("withdraw_type");
        progress = json.optInt("progress");
        secend_progress = json.optInt("secend_progress");
        desc = json.optString("desc");
        cash_num = json.optString("cash_num");
        level = json.optInt("level");
        countDownEnd = SystemClock.elapsedRealtime() + (progress - secend_progress) * 1000L;
        JSONArray cells = json.optJSONArray("lottery_infos");
        lottery_infos = cells == null ? null : new Gson().fromJson(cells.toString(), new TypeToken<List<LotteryInfoEntity>>() {
        }.getType());
        return this;
    }

    public int getWithdraw_type() { return withdraw_type; }
    public int getProgress() { return progress; }
    public int getSecend_progress() { return secend_progress; }
    public String getDesc() { return desc; }
    public String getCash_num() { return cash_num; }
    /** The lottery level that a draw from this row uses (AdRewardApi.fetchLuckyDraw). */
    public int getLevel() { return level; }
    /** The nine cells of the lottery wheel at that level. */
    public List<LotteryInfoEntity> getLottery_infos() { return lottery_infos; }
    /** Milliseconds left of a timed row's countdown, 0 or less once it is over. */
    public long getMillisLeft() { return countDownEnd - SystemClock.elapsedRealtime(); }
}
