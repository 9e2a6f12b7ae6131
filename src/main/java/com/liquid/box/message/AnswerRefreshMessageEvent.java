package com.liquid.box.message;

/** Asks the answer page to refresh: 1 the account, 2 the question. */
public class AnswerRefreshMessageEvent {
    public int code;

    public AnswerRefreshMessageEvent(int code) {
        this.code = code;
    }
}
