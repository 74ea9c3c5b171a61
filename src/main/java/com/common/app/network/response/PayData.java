/*
 * Pairs the rose package list with the payment option list.
 */
package com.common.app.network.response;

import java.util.List;

public class PayData {
    public List<Rose> roses;
    public List<Pay> pays;
}
