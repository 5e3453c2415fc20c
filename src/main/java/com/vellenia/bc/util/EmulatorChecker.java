/*
 * Decides whether the app runs on an emulator by matching Build fields against known emulator
 * values, and reports the answer through a callback. create and the chainable setEnabled configure
 * a checker. check runs synchronously on the caller's thread, so the callback has already fired
 * when check returns.
 */
package com.vellenia.bc.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Tells whether the device looks like an emulator from its Build properties. A disabled checker
 * reports false without looking.
 */
public class EmulatorChecker {

    public interface EmulatorCallback {
        void onEmulatorResult(boolean isEmulator);
    }

    private Context context;
    private boolean enabled = true;

    private EmulatorChecker(Context context) {
        this.context = context;
    }

    public static EmulatorChecker create(Context context) {
        return new EmulatorChecker(context);
    }

    public EmulatorChecker setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public void check(EmulatorCallback callback) {
        boolean result = false;
        if (enabled) {
            result = isEmulator();
        }
        Log.d("moneycube", "EmulatorChecker check enabled: " + enabled + " result: " + result);
        callback.onEmulatorResult(result);
    }

    private static boolean isEmulator() {
        // Any single match counts; for example, a FINGERPRINT starting with "generic" alone
        // returns true. BRAND and DEVICE count only when both start with "generic".
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT);
    }
}
