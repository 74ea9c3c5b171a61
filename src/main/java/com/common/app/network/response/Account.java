/*
 * Bank account details kept as plain public fields on a BaseBody subclass: holder name, account
 * number, SWIFT code, region, bank and email.
 */
package com.common.app.network.response;

import com.common.app.network.base.BaseBody;

public class Account extends BaseBody {
    public String name;
    public String account;

    public String swift_code;
    public String region;
    public String bank;
    public String email;
}
