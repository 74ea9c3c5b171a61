// Stand-in for RongCloud's IM SDK (not served here): base of every message type.
package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * A message body. Each registered subclass carries an {@link io.rong.imlib.MessageTag}, encodes
 * itself with encode() and is decoded through its public constructor taking the encoded bytes.
 * This class has no fields, so subclasses that serialise themselves with Gson add nothing.
 */
public abstract class MessageContent implements Parcelable {

    public abstract byte[] encode();
}
