/*
 * Holds one page of results: a total count, the rows and most lists of T, and a message.
 */
package com.common.app.network.response;

import java.util.List;

public class ListInfo<T> {

    public int total;

    public List<T> rows;

    public List<T> most;
    public String msg;
}
