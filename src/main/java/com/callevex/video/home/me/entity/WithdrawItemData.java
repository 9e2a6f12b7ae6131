/*
 * Holds one withdraw denomination's fields as the server sends them. fromJson copies each key out
 * of an org.json object, and the getters return them unchanged. After fromJson, a missing key
 * leaves a string field empty, a number 0 and a list empty.
 */
package com.callevex.video.home.me.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One withdraw denomination of behaviors/extract_cash_denomination ("extract_cashs"). PersonFragment
 * fills it by hand with fromJson; CashEntity holds the same items parsed by Gson.
 */
public class WithdrawItemData {
    private double denomination;
    private String title;
    private String desc;
    private String status;
    private String reject_desc;
    private String type;
    private String tx_type;
    private String withdraw_tips;
    private ArrayList<String> mutable_fields;
    private ArrayList<String> need_fields;
    private String level_desc;
    private double current_advance;
    private String advance_desc;
    private String title_desc;
    private double extract_advance;
    private List<Integer> extract_advance_limit;

    /** Fills this item from one element of "extract_cashs"; null when there is no element. */
    public WithdrawItemData fromJson(JSONObject json) {
        // Lets a caller pass the result of optJSONObject directly and get null back for a missing
        // element.
        if (json == null) return null;
        // A missing or non-numeric value gives 0.
        denomination = json.optDouble("denomination", 0);
        // optString returns an empty string for a missing key, so the string fields are not null
        // for absent keys.
        title = json.optString("title");
        desc = json.optString("desc");
        status = json.optString("status");
        reject_desc = json.optString("reject_desc");
        type = json.optString("type");
        tx_type = json.optString("tx_type");
        withdraw_tips = json.optString("withdraw_tips");
        // Both lists are new on each call and empty when the array is absent.
        mutable_fields = strings(json.optJSONArray("mutable_fields"));
        need_fields = strings(json.optJSONArray("need_fields"));
        level_desc = json.optString("level_desc");
        current_advance = json.optDouble("current_advance", 0);
        advance_desc = json.optString("advance_desc");
        title_desc = json.optString("title_desc");
        extract_advance = json.optDouble("extract_advance", 0);
        JSONArray limits = json.optJSONArray("extract_advance_limit");
        // Non-numeric entries become 0 through optInt; [30, "x", 80] gives [30, 0, 80].
        extract_advance_limit = new ArrayList<>();
        for (int i = 0; limits != null && i < limits.length(); i++) extract_advance_limit.add(limits.optInt(i));
        return this;
    }

    private static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        // Entries that are not strings are stored in their string form; 5 becomes "5".
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optString(i));
        return list;
    }

    public double getDenomination() { return denomination; }
    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getStatus() { return status; }
    public String getReject_desc() { return reject_desc; }
    public String getType() { return type; }
    public String getTx_type() { return tx_type; }
    public String getWithdraw_tips() { return withdraw_tips; }
    /**
     * Returns the internal list itself, so changing it changes this item.
     */
    public ArrayList<String> getMutable_fields() { return mutable_fields; }
    public ArrayList<String> getNeed_fields() { return need_fields; }
    public String getLevel_desc() { return level_desc; }
    public double getCurrent_advance() { return current_advance; }
    public String getAdvance_desc() { return advance_desc; }
    public String getTitle_desc() { return title_desc; }
    public double getExtract_advance() { return extract_advance; }
    public List<Integer> getExtract_advance_limit() { return extract_advance_limit; }
}
