/*
 * Wraps the question reply as a code and message around a data object. That object carries the
 * round's ids and counters, its media URLs and flags, an optional icon config and the day icon it
 * shares with AnswerEntity. It also holds the subject info with the video and answers, and the
 * barrage messages. Missing objects and lists stay null, and numbers stay 0.
 */
package com.callevex.video.home.play.entity;

import java.util.List;

/**
 * Reply of game/get_question (Gson; field names are the JSON keys).
 */
public class QuestionEntity {
    /**
     * The status code; data can be null when the reply has none.
     */
    private int code;
    private String message;
    private DataBean data;

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * question_id and music_id are strings here, as in AnswerEntity.
         */
        private String question_id;
        private String music_id;
        private int game_level;
        private int total_game_count;
        /**
         * continuous_win is text here too, so both replies parse it the same way.
         */
        private String continuous_win;
        private String cover_url;
        private String next_url;
        private String gamer;
        /**
         * can_luck, force_video and show_novice_extract are int flags that default to 0 when
         * absent.
         */
        private int can_luck;
        private int force_video;
        private String force_toast_msg;
        private int show_novice_extract;
        private BzspIconBean bzsp_icon;
        /**
         * Reuses AnswerEntity.DayIconBean, so the day icon has the same shape in both replies.
         */
        private AnswerEntity.DayIconBean day_icon;
        private SubjectInfoBean subject_info;
        /**
         * A single barrage line of the same type as the entries of scroll_msg_list.
         */
        private ScrollMsgListBean force_video_scroll_msg;
        /**
         * Null when the reply has no barrage list.
         */
        private List<ScrollMsgListBean> scroll_msg_list;

        public String getQuestion_id() { return question_id; }
        public String getMusic_id() { return music_id; }
        public int getGame_level() { return game_level; }
        public int getTotal_game_count() { return total_game_count; }
        public String getContinuous_win() { return continuous_win; }
        public String getCover_url() { return cover_url; }
        public String getNext_url() { return next_url; }
        public String getGamer() { return gamer; }
        public int getCan_luck() { return can_luck; }
        public int getForce_video() { return force_video; }
        public String getForce_toast_msg() { return force_toast_msg; }
        public int getShow_novice_extract() { return show_novice_extract; }
        public BzspIconBean getBzsp_icon() { return bzsp_icon; }
        public AnswerEntity.DayIconBean getDay_icon() { return day_icon; }
        public SubjectInfoBean getSubject_info() { return subject_info; }
        public ScrollMsgListBean getForce_video_scroll_msg() { return force_video_scroll_msg; }
        public List<ScrollMsgListBean> getScroll_msg_list() { return scroll_msg_list; }

        public static class BzspIconBean {
            /**
             * bzsp is an int read as is, with a title to go with it.
             */
            private int bzsp;
            private String title;

            public int getBzsp() { return bzsp; }
            public String getTitle() { return title; }
        }

        /** One barrage line: an avatar and a message (also force_video_scroll_msg). */
        public static class ScrollMsgListBean {
            /**
             * Both values are plain strings; head is not checked or loaded here.
             */
            private String head;
            private String msg;

            public String getHead() { return head; }
            public String getMsg() { return msg; }
        }

        /** The video of the question, its right answer (subject_name) and the wrong ones. */
        public static class SubjectInfoBean {
            /**
             * The leading underscore is part of the JSON key, and the getter keeps it as get_id.
             */
            private String _id;
            private String subject_name;
            private String question;
            private String play_url;
            /**
             * The wrong options use the same AnswerModule type as VideoEntity.
             */
            private List<AnswerModule> error_answer;

            public String get_id() { return _id; }
            public String getSubject_name() { return subject_name; }
            public String getQuestion() { return question; }
            public String getPlay_url() { return play_url; }
            public List<AnswerModule> getError_answer() { return error_answer; }
        }
    }
}
