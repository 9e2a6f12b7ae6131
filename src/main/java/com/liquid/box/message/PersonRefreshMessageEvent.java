package com.liquid.box.message;

/** Asks the pages to refresh: 0 the withdraw data, 1 the withdraw guide (with vaule), 8 the luck list, 9 the lottery. */
public class PersonRefreshMessageEvent {
    public int code;
    public int vaule;

    public PersonRefreshMessageEvent(int code) {
        this.code = code;
    }
}
