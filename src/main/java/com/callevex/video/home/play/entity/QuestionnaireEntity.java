/*
 * Holds one mutable questionnaire question. The same type describes an offered question and
 * records a pick, with answer_list holding options in the first case and chosen answers in the
 * second.
 */
package com.callevex.video.home.play.entity;

import java.util.List;

/**
 * One questionnaire question; answer_list holds the options offered, or the ones picked.
 */
public class QuestionnaireEntity {
    private int id;
    /**
     * QuestionListAdapter treats 0 as single choice and any other value as multiple choice.
     */
    private int is_many;
    private String question;
    /**
     * Can be null; the adapter skips null options but needs a non-null, modifiable list for picks.
     */
    private List<String> answer_list;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getIs_many() { return is_many; }
    public void setIs_many(int is_many) { this.is_many = is_many; }
    public String getQuestion() { return question; }
    public void setQuestion(String question) { this.question = question; }
    public List<String> getAnswer_list() { return answer_list; }
    public void setAnswer_list(List<String> answer_list) { this.answer_list = answer_list; }
}
