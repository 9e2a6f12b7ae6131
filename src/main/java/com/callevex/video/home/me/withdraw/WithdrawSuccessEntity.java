package com.callevex.video.home.me.withdraw;

/**
 * The data of a withdraw reply, shown by DialogHelper.showWithdrawSuccessDialog.
 */
public class WithdrawSuccessEntity {
    private String cash_num;
    private String title;
    private String content;
    private String next_level;

    public String getCash_num() { return cash_num; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getNext_level() { return next_level; }
}
