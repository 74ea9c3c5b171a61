/*
 * Holds a task's numeric id, name and link, with no behaviour.
 */
package com.common.app.network.response;

public class Task {
    public int id;
    public String name;
    public String link;
}
