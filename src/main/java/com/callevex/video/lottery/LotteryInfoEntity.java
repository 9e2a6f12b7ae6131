package com.callevex.video.lottery;

/**
 * One cell of the lottery wheel: type "thx" is a blank ("thank you") cell; msg1 and msg2 are its
 * two text lines.
 */
public class LotteryInfoEntity {
    private String type;
    private String msg1;
    private String msg2;

    public String getType() { return type; }
    public String getMsg1() { return msg1; }
    public String getMsg2() { return msg2; }
}
