// Stand-in for RongCloud's IM SDK (not served here): the tag that names a message type.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a MessageContent type on the wire (value) and says how the client keeps it (flag): a
 * persisted message is stored in its conversation, a counted one also raises the unread count.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    int NONE = 0;
    int ISPERSISTED = 1;
    /** Persisted and counted toward the conversation's unread total. */
    int ISCOUNTED = 3;

    String value();

    int flag() default ISPERSISTED;
}
