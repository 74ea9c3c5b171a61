/*
 * Row model pairing an int type and a name with an optional CountryCode. The two-argument
 * constructor leaves countryCode null, and the three-argument constructor sets it.
 */
package com.common.app.network.response;

public class CountryCodeData {
    public int type;
    public String name;

    public CountryCode countryCode;

    public CountryCodeData(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public CountryCodeData(int type, CountryCode countryCode, String name) {
        this.type = type;
        this.countryCode = countryCode;
        this.name = name;
    }
}
