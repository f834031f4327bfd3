/*
 * Application class that starts Crashlytics and creates two Google Analytics trackers on launch,
 * then sends events whose texts come from string resource ids. trackEvent and trackEventWithValue
 * go to the app tracker, trackDefaultEvent goes to the second tracker, and all of them meet in
 * sendTrackerEvent.
 */
package com.drarara.android.commons;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class OnAirAndroidApplication extends Application {

  private Tracker appTracker;
  private Tracker defaultTracker;

  @Override
  public void onCreate() {
    super.onCreate();
    Crashlytics.start(this);
    final GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
    this.appTracker = analytics.newTracker(MiscResourceIds.app_tracker);
    this.defaultTracker = analytics.newTracker("UA-00000000-0");
  }

  public final Tracker getAppTracker() {
    return appTracker;
  }

  public final void trackEvent(final int category, final int action, final int label) {
    // Long.MIN_VALUE marks "no value", so the event is sent without one.
    sendEvent(category, action, label, Long.MIN_VALUE);
  }

  public final void trackEventWithValue(final int category, final int action, final int label, final long value) {
    sendEvent(category, action, label, value);
  }

  private void sendEvent(final int category, final int action, final int label, final long value) {
    sendTrackerEvent(appTracker, category, action, label, value);
  }

  public final void trackDefaultEvent(final int category, final int action, final int label) {
    sendTrackerEvent(defaultTracker, category, action, label, Long.MIN_VALUE);
  }

  private void sendTrackerEvent(final Tracker tracker, final int category, final int action, final int label,
                                final long value) {
    final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(getString(category))
        .setAction(getString(action));

    // Integer.MIN_VALUE as the label means no label, and Long.MIN_VALUE as the value means no
    // value; for example, trackEvent(c, a, Integer.MIN_VALUE) sends only category and action,
    // while trackEventWithValue(c, a, l, 5) also adds the label text and value 5.
    if (label != Integer.MIN_VALUE) {
      builder.setLabel(getString(label));
    }
    if (value != Long.MIN_VALUE) {
      builder.setValue(value);
    }

    tracker.send(builder.build());
  }
}
