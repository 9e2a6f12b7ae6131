package com.callevex.video.home.play.entity;

import java.util.List;

/**
 * One video of game/get_video_source, with its question, right answer (subject_name) and wrong
 * answers.
 */
public class VideoEntity {
    private String vid;
    private String play_url;
    private String question;
    private String subject_name;
    private List<AnswerModule> error_answer;

    public String getVid() { return vid; }
    public String getPlay_url() { return play_url; }
    public String getQuestion() { return question; }
    public String getSubject_name() { return subject_name; }
    public List<AnswerModule> getError_answer() { return error_answer; }
}
