package com.lanleren.cash;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Puts the app on the device that Robolectric stands for: the backend stand-in running, a phone
 * with an IMEI and the phone permission granted, and the app's raw/audio known to the media player.
 */
public final class AppRun {
    public static final String IMEI = "490154203237518";

    private AppRun() {}

    public static Backend prepare() throws Exception {
        Backend backend = Backend.start();
        backend.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return backend;
    }

    /** Runs the main looper until the condition holds, for about 15 s (answers come on Volley's threads). */
    public static void waitFor(BooleanSupplier condition) {
        for (int tries = 0; ; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (tries > 750) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
