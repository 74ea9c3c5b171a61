/*
 * Holds the list of prizes, each described as a Gift.
 */
package com.common.app.network.response;

import java.util.List;

public class Lottery {

    public List<Gift> prizes;
}
