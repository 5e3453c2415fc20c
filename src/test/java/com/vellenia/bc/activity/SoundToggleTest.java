/*
 * Checks the sound button on the main screen. It starts with the off image and taps play no sound;
 * one click switches it to the on image, after which taps play a sound. After the activity is
 * destroyed and AppRun.reset clears the session, a fresh login still shows the button on, so the
 * choice is stored outside the session.
 */
package com.vellenia.bc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 20: the sound toggle's image, the tap sound only when on, and the choice kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class SoundToggleTest {

    @Rule
    public final TestRule app = AppRun.rule();

    @Test
    public void toggleSwitchesImageAndSoundAndIsKept() throws Exception {
        AppRun.backend("user.points", "10"); // past the first tap, which opens the reward choice
        ActivityController<MainActivity> controller = AppRun.login();
        MainActivity main = controller.get();
        ImageView sound = main.findViewById(R.id.soundButton);
        assertEquals(R.drawable.ic_sound_off, image(sound));
        AppRun.tapCube(main);
        AppRun.idle(100);
        // With 10 points the counter showed 290, so a changed value proves the tap registered
        // before silence is checked.
        assertNotEquals("290", AppRun.text(main, R.id.textViewLeftClickNum));
        assertFalse(AppRun.soundPlayed(main));

        sound.performClick();
        assertEquals(R.drawable.ic_sound_on, image(sound));
        AppRun.tapCube(main);
        AppRun.idle(100);
        assertTrue(AppRun.soundPlayed(main));

        controller.pause().stop().destroy();
        // Resetting the session before the second login means only persisted state can carry the
        // on setting over.
        AppRun.reset();
        MainActivity again = AppRun.login().get();
        assertEquals(R.drawable.ic_sound_on, image(again.findViewById(R.id.soundButton)));
    }

    private static int image(ImageView view) {
        // Compares the resource the drawable was created from, since two drawables cannot be
        // compared directly.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
