/*
 * A keyed group of CountryCode rows, plus a helper that scans a list of groups for the default
 * country.
 */
package com.common.app.network.response;

import java.util.List;

public class CountryData {
    public String key;
    public List<CountryCode> rows;

    /**
     * Scans groups and then their rows in list order and returns the first row whose isDefault()
     * is true. If no row matches, it returns a new CountryCode holding the fallback values. A null
     * list or null rows throws NullPointerException.
     */
    public static CountryCode getDefaultCountry(List<CountryData> list) {
        for (CountryData data : list) {
            for (CountryCode item : data.rows) {
                if (item.isDefault()) {
                    return item;
                }
            }
        }
        return new CountryCode();
    }
}
