package com.liquid.box.message;

/** A line for the barrage over the answer page; code 1 shows it. */
public class BarrageMessageEvent {
    public int code;
    public String content;

    public BarrageMessageEvent(int code, String content) {
        this.code = code;
        this.content = content;
    }
}
