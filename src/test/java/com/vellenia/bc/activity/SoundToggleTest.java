package com.vellenia.bc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenia.bc.AppRun;
import com.vellenia.bc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** Job 20: the sound toggle's image, the tap sound only when on, and the choice kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class SoundToggleTest {

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
    }

    @After
    public void tearDown() {
        AppRun.idle(6000); // the start-up timer and its ad loads end in this test
        BackendServer.stop();
    }

    @Test
    public void toggleSwitchesImageAndSoundAndIsKept() throws Exception {
        AppRun.backend("user.points", "10"); // past the first tap, which opens the reward choice
        ActivityController<MainActivity> controller = AppRun.login();
        MainActivity main = controller.get();
        ImageView sound = main.findViewById(R.id.soundButton);
        assertEquals(R.drawable.ic_sound_off, image(sound));
        tapCube(main);
        assertNotEquals("290", ((TextView) main.findViewById(R.id.textViewLeftClickNum)).getText().toString());
        assertFalse(played(main));

        sound.performClick();
        assertEquals(R.drawable.ic_sound_on, image(sound));
        tapCube(main);
        assertTrue(played(main));

        controller.pause().stop().destroy();
        AppRun.reset();
        MainActivity again = AppRun.login().get();
        assertEquals(R.drawable.ic_sound_on, image(again.findViewById(R.id.soundButton)));
    }

    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static boolean played(MainActivity main) {
        SoundPool pool = ReflectionHelpers.getField(main, "soundPool");
        return shadowOf(pool).wasResourcePlayed(R.raw.ice_break);
    }

    private static void tapCube(MainActivity main) {
        View cube = main.findViewById(R.id.imageButtonHongbao);
        long t = SystemClock.uptimeMillis();
        cube.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cube.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AppRun.idle(100);
    }
}
