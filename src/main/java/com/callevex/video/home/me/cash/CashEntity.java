package com.callevex.video.home.me.cash;

import com.callevex.video.home.me.entity.WithdrawItemData;

import java.util.List;

/** The "data" object of behaviors/extract_cash_denomination, parsed by Gson. */
public class CashEntity {
    private List<WithdrawItemData> extract_cashs;

    public List<WithdrawItemData> getExtract_cashs() {
        return extract_cashs;
    }
}
