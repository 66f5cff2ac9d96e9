/*
 * Checks where Splash sends the user for each session state: no session, signed in with the
 * challenge open, and signed in with it complete. next builds a fresh Splash each time, so it
 * reads the session as the last signIn left it.
 */
package com.lanleren.cash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanleren.cash.Activity.ChallengeActivity;
import com.lanleren.cash.Activity.MainDashboard;
import com.lanleren.cash.Activity.Register;
import com.lanleren.cash.Activity.Splash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The launcher routes by the session. */
@RunWith(AppRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
    }

    private String next() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void routesBySession() throws Exception {
        assertEquals(Register.class.getName(), next());
        Seed.user("amit", "Amit", "9811111111", Seed.ROOT, 1);
        Seed.signIn("9811111111", false);
        assertEquals(ChallengeActivity.class.getName(), next());
        // Signing in again overwrites the session with the challenge marked complete.
        Seed.signIn("9811111111", true);
        assertEquals(MainDashboard.class.getName(), next());
    }
}
