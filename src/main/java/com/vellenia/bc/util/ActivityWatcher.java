/*
 * Turns activity start and stop events into app-level foreground and background signals. register
 * stores the listener and then hooks the callbacks into the Application. The callbacks keep a
 * running count of started activities and notify only when that count moves between zero and one.
 */
package com.vellenia.bc.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Watches whether any activity of the application is started, to tell foreground from background.
 */
public class ActivityWatcher {

    private ForegroundListener listener;

    public void register(Application app, ForegroundListener foregroundListener) {
        listener = foregroundListener;
        app.registerActivityLifecycleCallbacks(callbacks);
    }

    private Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        // Starts minus stops seen since registration; only the two counting callbacks read or
        // change it.
        private int activeCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            activeCount++;
            // Firing only on the step from 0 to 1 keeps a move between two activities silent: the
            // new one starts (count 2) before the old one stops (back to 1).
            if (activeCount == 1 && listener != null) {
                listener.onForeground();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            activeCount--;
            if (activeCount == 0 && listener != null) {
                listener.onBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }
}
