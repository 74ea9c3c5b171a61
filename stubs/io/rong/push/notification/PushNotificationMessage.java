// Stand-in for RongCloud's push SDK (not served here): one push notification's data.
package io.rong.push.notification;

public class PushNotificationMessage {
    private final String objectName;
    private final String pushContent;
    private final String pushData;
    private final String extra;

    public PushNotificationMessage(String objectName, String pushContent, String pushData,
            String extra) {
        this.objectName = objectName;
        this.pushContent = pushContent;
        this.pushData = pushData;
        this.extra = extra;
    }

    /** The MessageTag value of the message the push stands for. */
    public String getObjectName() {
        return objectName;
    }

    /** The text shown in the notification. */
    public String getPushContent() {
        return pushContent;
    }

    public String getPushData() {
        return pushData;
    }

    public String getExtra() {
        return extra;
    }
}
