/*
 * Wraps the luck-list reply as a code and message around a data object that holds a header text
 * and the list of days. A missing key leaves an object or list null and a number 0.
 */
package com.callevex.video.home.play.entity;

import java.util.List;

/**
 * Reply of reward/lucky_day_info: the days of the daily luck list.
 */
public class LuckListEntry {
    /**
     * The status code is kept separate from data, which can be null.
     */
    private int code;
    private String message;
    private DataBean data;

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private String top_desc;
        /**
         * Null when the reply has no day_list.
         */
        private List<DayListBean> day_list;

        public String getTop_desc() { return top_desc; }
        public List<DayListBean> getDay_list() { return day_list; }

        public static class DayListBean {
            /**
             * day_level and reach_level are kept as strings, not numbers.
             */
            private String day_level;
            private String reach_level;
            private String middle_desc;
            private String toast_desc;
            private String tx_type;
            private int btn_status;
            /**
             * Held as a long, so values beyond the int range still parse.
             */
            private long expire_time;

            public String getDay_level() { return day_level; }
            public String getReach_level() { return reach_level; }
            public String getMiddle_desc() { return middle_desc; }
            public String getToast_desc() { return toast_desc; }
            public String getTx_type() { return tx_type; }
            public int getBtn_status() { return btn_status; }
            public long getExpire_time() { return expire_time; }
        }
    }
}
