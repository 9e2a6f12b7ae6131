/*
 * Holds a game reply as Gson-filled fields, with nested beans for the follow-up dialog, the ad
 * reward, level progress, submit tips and the day icon. Nested beans stay null and numbers stay 0
 * when their keys are absent. Only game_level, question_id, dialog_info and ad_reward_info, plus a
 * few nested fields, have setters, so callers can adjust those after parsing.
 */
package com.callevex.video.home.play.entity;

/**
 * Reply of game/submit_answer and of tasks/ad_reward (Gson; field names are the JSON keys).
 */
public class AnswerEntity {
    /**
     * An int read straight from the JSON; it stays 0 when the key is missing.
     */
    private int is_right;
    /**
     * reward and ad_reward are floats, so fractional amounts survive parsing.
     */
    private float reward;
    private float ad_reward;
    private String desc;
    /**
     * continuous_win is kept as text, not as a number, as in QuestionEntity.
     */
    private String continuous_win;
    private int game_level;
    private String question_id;
    private String music_id;
    private String next_extract;
    private String force_toast_msg;
    /**
     * Each nested object below is null when the reply omits it, so it needs a null check before
     * use.
     */
    private DialogInfoBean dialog_info;
    private AdRewardInfoBean ad_reward_info;
    private LevelInfoBean level_info;
    private SubmitTipsBean submit_tips;
    private DayIconBean day_icon;

    public int getIs_right() { return is_right; }
    public float getReward() { return reward; }
    public float getAd_reward() { return ad_reward; }
    public String getDesc() { return desc; }
    public String getContinuous_win() { return continuous_win; }
    public int getGame_level() { return game_level; }
    /**
     * Lets a caller overwrite the parsed level after the reply arrives.
     */
    public void setGame_level(int game_level) { this.game_level = game_level; }
    public String getQuestion_id() { return question_id; }
    public void setQuestion_id(String question_id) { this.question_id = question_id; }
    public String getMusic_id() { return music_id; }
    public String getNext_extract() { return next_extract; }
    public String getForce_toast_msg() { return force_toast_msg; }
    public DialogInfoBean getDialog_info() { return dialog_info; }
    public void setDialog_info(DialogInfoBean dialog_info) { this.dialog_info = dialog_info; }
    public AdRewardInfoBean getAd_reward_info() { return ad_reward_info; }
    public void setAd_reward_info(AdRewardInfoBean ad_reward_info) { this.ad_reward_info = ad_reward_info; }
    public LevelInfoBean getLevel_info() { return level_info; }
    public SubmitTipsBean getSubmit_tips() { return submit_tips; }
    public DayIconBean getDay_icon() { return day_icon; }

    /**
     * The keys here mix camelCase (dialogType, strTitleInfo, pBtnsInfo) with snake_case; Gson
     * matches them by field name exactly as spelled.
     */
    public static class DialogInfoBean {
        private int dialogType;
        private int force_video;
        private int is_chapter;
        private String reward_type;
        private String strTitleInfo;
        private String strMessageInfo;
        /**
         * The JSON key is pBtnsInfo, taken from the field name; the getter's capital P has no
         * effect on parsing.
         */
        private PBtnsInfoBean pBtnsInfo;

        public int getDialogType() { return dialogType; }
        public int getForce_video() { return force_video; }
        public int getIs_chapter() { return is_chapter; }
        public String getReward_type() { return reward_type; }
        public String getStrTitleInfo() { return strTitleInfo; }
        public String getStrMessageInfo() { return strMessageInfo; }
        /**
         * The message is the only dialog field that can be changed after parsing.
         */
        public void setStrMessageInfo(String strMessageInfo) { this.strMessageInfo = strMessageInfo; }
        public PBtnsInfoBean getPBtnsInfo() { return pBtnsInfo; }
    }

    /**
     * Carries a single descs string for the dialog's buttons.
     */
    public static class PBtnsInfoBean {
        private String descs;

        public String getDescs() { return descs; }
    }

    public static class AdRewardInfoBean {
        /**
         * Ad type and order number are strings; ad_type and question_id have setters, so they can
         * be filled in before the bean is reused.
         */
        private String ad_type;
        private String task_order_num;
        private String task_level;
        private String question_id;

        public String getAd_type() { return ad_type; }
        public void setAd_type(String ad_type) { this.ad_type = ad_type; }
        public String getTask_order_num() { return task_order_num; }
        public String getTask_level() { return task_level; }
        public String getQuestion_id() { return question_id; }
        public void setQuestion_id(String question_id) { this.question_id = question_id; }
    }

    public static class LevelInfoBean {
        /**
         * current_level is an int, but current_advance is kept as text.
         */
        private int current_level;
        private String current_advance;
        private String level_desc;

        public int getCurrent_level() { return current_level; }
        public String getCurrent_advance() { return current_advance; }
        public String getLevel_desc() { return level_desc; }
    }

    public static class SubmitTipsBean {
        private String tips;
        /**
         * advance is a float, unlike the text current_advance of LevelInfoBean.
         */
        private float advance;
        private String desc;

        public String getTips() { return tips; }
        public float getAdvance() { return advance; }
        public String getDesc() { return desc; }
    }

    /**
     * QuestionEntity.DataBean also uses this type for its day_icon, so both replies share this
     * shape.
     */
    public static class DayIconBean {
        private String bottom_desc;
        private int icon_status;

        public String getBottom_desc() { return bottom_desc; }
        public int getIcon_status() { return icon_status; }
    }
}
