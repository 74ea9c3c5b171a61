// Stand-in for RongCloud's push SDK (not served here): the channel a push came through.
package io.rong.push;

public enum PushType {
    RONG("RONG"),
    GOOGLE("FCM");

    private final String name;

    PushType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
