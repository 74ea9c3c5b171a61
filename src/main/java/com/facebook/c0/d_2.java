/*
 * Groups pending events by a_2 key, keeping one SessionEventsState per key and creating it on
 * first use. Single events and batches of persisted events go through the same lookup. The map can
 * then be read per key, summed into a count or walked by key, and every method synchronizes on the
 * instance.
 */
package com.facebook.c0;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEvent;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.PersistedEvents;
import com.facebook.appevents.SessionEventsState;
import com.facebook.internal.AttributionIdentifiers;

import java.util.HashMap;
import java.util.Set;

class d_2 {
  private final HashMap<a_2, SessionEventsState> a = new HashMap<>();

  public d_2() {}

  private synchronized SessionEventsState e(a_2 key) {
    SessionEventsState sessionState = a.get(key);
    if (sessionState == null) {
      Context context = FacebookSdk.getApplicationContext();
      AttributionIdentifiers attributionIdentifiers = AttributionIdentifiers.getAttributionIdentifiers(context);
      String anonymousAppDeviceGUID = AppEventsLogger.getAnonymousAppDeviceGUID(context);
      // A new state is built from the application context's attribution identifiers and its
      // anonymous device id.
      sessionState = new SessionEventsState(attributionIdentifiers, anonymousAppDeviceGUID);
    }
    // For a key that already has a state, this puts the same object back.
    a.put(key, sessionState);
    return sessionState;
  }

  public synchronized void a(a_2 key, AppEvent event) {
    SessionEventsState sessionState = e(key);
    sessionState.addEvent(event);
  }

  public synchronized void b(PersistedEvents eventsToPersist) {
    if (eventsToPersist == null) {
      return;
    }

    for (a_2 key : eventsToPersist.keySet()) {
      SessionEventsState sessionState = e(key);
      for (AppEvent event : eventsToPersist.get(key)) {
        sessionState.addEvent(event);
      }
    }
  }

  public synchronized SessionEventsState c(a_2 key) {
    // Unlike e, this never creates a state, so a key with no state yet gives null.
    return a.get(key);
  }

  /**
   * Sums getAccumulatedEventCount() over every stored value.
   */
  public synchronized int d() {
    int count = 0;
    for (SessionEventsState state : a.values()) {
      count += state.getAccumulatedEventCount();
    }
    return count;
  }

  public synchronized Set<a_2> f() {
    // The returned set is the map's live key view, not a copy.
    return a.keySet();
  }
}
