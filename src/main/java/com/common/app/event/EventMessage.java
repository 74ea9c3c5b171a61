/*
 * Plain event payload posted over EventBus: a name that subscribers switch on, plus optional data
 * and a tag that defaults to empty.
 */
package com.common.app.event;

public class EventMessage {

    public String name;
    public String data;
    public String tag = "";

    public EventMessage(String name) {
        this.name = name;
    }

    public EventMessage(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public EventMessage(String name, String data, String tag) {
        this.name = name;
        this.data = data;
        this.tag = tag;
    }
}
