package com.callevex.video.home.play.entity;

/**
 * Reply of reward/lucky_day: the reward claimed for one day of the luck list.
 */
public class LuckRewardEntry {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private String reward_desc;
        private String tx_type;

        public String getReward_desc() { return reward_desc; }
        public String getTx_type() { return tx_type; }
    }
}
