package com.callevex.video.home.task.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The data object of tasks/task_list, filled by Gson: each field name is its JSON key.
 * The beans are Serializable because a task's answer_list travels as the "answerList" extra
 * of TaskQuestionActivity.
 */
public class TaskEntity implements Serializable {
    private int next_level;
    private List<CgTaskListBean> cg_task_list;
    private List<CgGfTaskListBean> cg_gf_task_list;
    private List<DailyTaskListBean> daily_task_list;
    private String sign_in_title;
    private String sign_in_btn;
    private List<SignInListBean> sign_in_list;

    public int getNext_level() {
        return next_level;
    }

    public List<CgTaskListBean> getCg_task_list() {
        return cg_task_list;
    }

    public List<CgGfTaskListBean> getCg_gf_task_list() {
        return cg_gf_task_list;
    }

    public List<DailyTaskListBean> getDaily_task_list() {
        return daily_task_list;
    }

    public String getSign_in_title() {
        return sign_in_title;
    }

    public String getSign_in_btn() {
        return sign_in_btn;
    }

    public List<SignInListBean> getSign_in_list() {
        return sign_in_list;
    }

    /** A pass task; type is one of go_extract, guafen, win, answer. status: 0 open, 1 done, -1 claimed, -2 locked. */
    public static class CgTaskListBean implements Serializable {
        private int id;
        private String type;
        private String title;
        private String desc;
        private String reward;
        private int status;
        private int now_level;
        private int need_level;
        private int extract;
        private List<AnswerListBean> answer_list;

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getReward() {
            return reward;
        }

        public int getStatus() {
            return status;
        }

        public int getNow_level() {
            return now_level;
        }

        public int getNeed_level() {
            return need_level;
        }

        public int getExtract() {
            return extract;
        }

        public List<AnswerListBean> getAnswer_list() {
            return answer_list;
        }
    }

    /** A share-out task of the pass list; the page only hands the list on to PassTaskAdapter. */
    public static class CgGfTaskListBean implements Serializable {
    }

    /** One question of a task's questionnaire; is_many 1 is multiple choice, answer_type "image" shows pictures. */
    public static class AnswerListBean implements Serializable {
        private int id;
        private String question;
        private int is_many;
        private String answer_type;
        private List<String> answer_list;

        public int getId() {
            return id;
        }

        public String getQuestion() {
            return question;
        }

        public int getIs_many() {
            return is_many;
        }

        public String getAnswer_type() {
            return answer_type;
        }

        public List<String> getAnswer_list() {
            return answer_list;
        }
    }

    /** A daily task: fishing_num of total_num done. */
    public static class DailyTaskListBean implements Serializable {
        private int id;
        private String desc;
        private String reward;
        private String icon;
        private int fishing_num;
        private int total_num;

        public int getId() {
            return id;
        }

        public String getDesc() {
            return desc;
        }

        public String getReward() {
            return reward;
        }

        public String getIcon() {
            return icon;
        }

        public int getFishing_num() {
            return fishing_num;
        }

        public int getTotal_num() {
            return total_num;
        }
    }

    /** One sign-in slot of the day; status 1 can be claimed, 0 not yet, -1 claimed, -2 expired. */
    public static class SignInListBean implements Serializable {
        private int task_order_num;
        private String time;
        private String icon;
        private String reward;
        private int status;

        public int getTask_order_num() {
            return task_order_num;
        }

        public String getTime() {
            return time;
        }

        public String getIcon() {
            return icon;
        }

        public String getReward() {
            return reward;
        }

        public int getStatus() {
            return status;
        }
    }
}
