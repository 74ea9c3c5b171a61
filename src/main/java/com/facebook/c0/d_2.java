package com.facebook.c0;

import android.content.Context;

import java.util.HashMap;
import java.util.Set;

class d_2 {
  private final HashMap<a_2, o> a = new HashMap<>();

  public d_2() {}

  /**
   * Creates the value for key on first use. The put also runs when the key already exists, which
   * leaves the same value in place.
   */
  private synchronized o e(a_2 key) {
    o sessionState = a.get(key);
    if (sessionState == null) {
      Context context = com.facebook.l.e();
      com.facebook.internal.b_2 attributionIdentifiers = com.facebook.internal.b_2.h(context);
      g_2 appEventsLogger = g_2.d(context);
      sessionState = new o(attributionIdentifiers, appEventsLogger);
    }
    a.put(key, sessionState);
    return sessionState;
  }

  public synchronized void a(a_2 key, c_2 event) {
    o sessionState = e(key);
    sessionState.a(event);
  }

  public synchronized void b(n eventsToPersist) {
    if (eventsToPersist == null) {
      return;
    }

    for (a_2 key : eventsToPersist.c()) {
      o sessionState = e(key);
      for (c_2 event : eventsToPersist.b(key)) {
        sessionState.a(event);
      }
    }
  }

  public synchronized o c(a_2 key) {
    return a.get(key);
  }

  /**
   * Sums c() over every stored value.
   */
  public synchronized int d() {
    int count = 0;
    for (o state : a.values()) {
      count += state.c();
    }
    return count;
  }

  /**
   * The returned set is backed by the map, so keys added later appear in it.
   */
  public synchronized Set<a_2> f() {
    return a.keySet();
  }
}
