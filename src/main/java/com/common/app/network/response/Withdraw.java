/*
 * Holds withdrawal balances and account details; isBankCard tells whether a bank card number is
 * present.
 */
package com.common.app.network.response;

import android.text.TextUtils;

public class Withdraw {

    /**
     * 可提现总金币
     */
    public String avl_total;
    public int min_rose;
    public String rate;
    public int is_team_member;
    /**
     * 服务器维护的可提现总玫瑰花
     */
    public int avl_rose_total;

    public String bank_card_no;
    /**
     * 提现账号
     */
    public Account account;

    public Withdraw() {
    }

    /**
     * Returns false for both a null and an empty bank_card_no.
     */
    public boolean isBankCard() {
        return !TextUtils.isEmpty(bank_card_no);
    }
}
