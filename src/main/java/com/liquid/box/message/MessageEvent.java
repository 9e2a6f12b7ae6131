package com.liquid.box.message;

/** An app-wide event: 2 switches to the tab whose key is value, 6 tells that a video played to its end, 7 that a reward was credited. */
public class MessageEvent {
    public int messageCode;
    public String value;

    public MessageEvent(int messageCode) {
        this.messageCode = messageCode;
    }

    public MessageEvent(int messageCode, String value) {
        this.messageCode = messageCode;
        this.value = value;
    }
}
