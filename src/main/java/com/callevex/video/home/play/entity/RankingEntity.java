/*
 * Wraps the ranking reply as a code and message around a data object. That object holds the server
 * time, the user's own place and win count, and the ranked rows.
 */
package com.callevex.video.home.play.entity;

import java.util.List;

/**
 * Reply of game/rank_info: the day's ranking, the server time (seconds) and the user's place.
 */
public class RankingEntity {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private long ts;
        /**
         * user_rank and user_win_game_count default to 0 when the keys are absent.
         */
        private int user_rank;
        private int user_win_game_count;
        private List<RankListBean> rank_list;

        public long getTs() { return ts; }
        public int getUser_rank() { return user_rank; }
        public int getUser_win_game_count() { return user_win_game_count; }
        /**
         * Null when the reply has no rank_list.
         */
        public List<RankListBean> getRank_list() { return rank_list; }

        /**
         * One ranked user, the row type that RankingListAdapter binds.
         */
        public static class RankListBean {
            private String head;
            private String nick_name;
            private int win_game_count;

            public String getHead() { return head; }
            public String getNick_name() { return nick_name; }
            public int getWin_game_count() { return win_game_count; }
        }
    }
}
