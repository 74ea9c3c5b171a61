/*
 * Pairs a user id with an application id as a serializable key, with equality and hashing over
 * both fields so it can index a HashMap. Serialization goes through the nested b_2 proxy.
 */
package com.facebook.c0;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.internal.Utility;

import java.io.Serializable;

public class a_2 implements Serializable {
  private static final long serialVersionUID = 1L;
  private final String a;
  private final String b;

  public a_2(AccessToken accessToken) {
    this(accessToken.getUserId(), FacebookSdk.getApplicationId());
  }

  public a_2(String userId, String appId) {
    // When Utility.isNullOrEmpty accepts userId, the stored user id is null instead.
    this.a = Utility.isNullOrEmpty(userId) ? null : userId;
    this.b = appId;
  }

  /**
   * Serialization writes a b_2 holding the same two strings in place of this object.
   */
  private Object writeReplace() {
    return new b_2(a, b);
  }

  /** Getters */
  public String a() {
    return a;
  }

  public String b() {
    return b;
  }

  /** Object Overrides */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof a_2)) {
      return false;
    }
    a_2 p = (a_2) o;
    return Utility.areObjectsEqual(p.a, this.a) && Utility.areObjectsEqual(p.b, this.b);
  }

  @Override
  public int hashCode() {
    // A null field counts as 0, so two keys with the same app id and null user ids hash alike, and
    // they also compare equal.
    return (a == null ? 0 : a.hashCode()) ^
        (b == null ? 0 : b.hashCode());
  }

  // Serialized in place of the outer class and turned back into it on read.
  static class b_2 implements Serializable {
    private static final long serialVersionUID = -2488473066578201069L;
    private final String a;
    private final String b;

    private b_2(String userId, String appId) {
      this.a = userId;
      this.b = appId;
    }

    private Object readResolve() {
      // Rebuilding through the public constructor applies the empty-user-id rule again to
      // deserialized data.
      return new a_2(a, b);
    }
  }
}
