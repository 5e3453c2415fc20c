/*
 * Runs EmulatorChecker with a callback that writes into a one-element array, and reads the result
 * as soon as check returns, so the test expects the callback to have run by then.
 */
package com.vellenia.bc.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Job 19's rule: an enabled EmulatorChecker reports from Build properties, a disabled one reports false. */
@RunWith(RobolectricTestRunner.class)
public class EmulatorCheckerTest {

    @Test
    public void reportsEmulatorBuildsOnlyWhenEnabled() {
        assertFalse(check(true)); // Robolectric's Build reads "robolectric"
        // A fingerprint that starts with generic, as on emulator images, should be reported.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:15");
        assertTrue(check(true));
        // The same emulator build, but with the checker disabled, gives false.
        assertFalse(check(false));
    }

    private static boolean check(boolean enabled) {
        // An array is used because a lambda can only capture effectively final locals. The result
        // stays false if the callback never runs.
        boolean[] result = {false};
        EmulatorChecker.create(RuntimeEnvironment.getApplication()).setEnabled(enabled)
                .check(isEmulator -> result[0] = isEmulator);
        return result[0];
    }
}
