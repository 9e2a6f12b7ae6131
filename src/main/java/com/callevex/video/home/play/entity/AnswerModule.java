/*
 * Holds one answer option as mutable fields. Every field has a setter, so options can be built or
 * marked in code as well as parsed.
 */
package com.callevex.video.home.play.entity;

/**
 * One answer option of a question (also the items of error_answer in the replies).
 */
public class AnswerModule {
    private String answer_id;
    private String answer_name;
    /**
     * wrong_status and wrong_mask are ints that default to 0.
     */
    private int wrong_status;
    private int wrong_mask;
    /**
     * item_select starts false until setItem_select is called or the JSON sets it.
     */
    private boolean item_select;

    public String getAnswer_id() { return answer_id; }
    public void setAnswer_id(String answer_id) { this.answer_id = answer_id; }
    public String getAnswer_name() { return answer_name; }
    public void setAnswer_name(String answer_name) { this.answer_name = answer_name; }
    public int getWrong_status() { return wrong_status; }
    public void setWrong_status(int wrong_status) { this.wrong_status = wrong_status; }
    public int getWrong_mask() { return wrong_mask; }
    public void setWrong_mask(int wrong_mask) { this.wrong_mask = wrong_mask; }
    public boolean isItem_select() { return item_select; }
    public void setItem_select(boolean item_select) { this.item_select = item_select; }
}
