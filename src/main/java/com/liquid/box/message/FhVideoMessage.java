package com.liquid.box.message;

/** A script for the open web page to run, such as its reward countdown. */
public class FhVideoMessage {
    public int code;
    public String script;

    public FhVideoMessage(int code, String script) {
        this.code = code;
        this.script = script;
    }
}
