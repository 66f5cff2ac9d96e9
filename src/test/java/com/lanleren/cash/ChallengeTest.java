/*
 * Tests the challenge screen, where a signed-in user who has not finished the challenge must
 * install nine offer apps. Each test seeds a user, records install states in the local database
 * through installed(), opens ChallengeActivity and reads each row's status text from the list
 * adapter. The tests cover the first-run welcome dialog, the refresh that completes the challenge
 * only when every app is recorded, and the sponsor contact dialog. They also cover the audio
 * player and its release when the screen is left.
 */
package com.lanleren.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanleren.cash.Activity.ChallengeActivity;
import com.lanleren.cash.Activity.MainDashboard;
import com.lanleren.cash.helper.SQLiteDb;
import com.lanleren.cash.helper.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The challenge screen. */
@RunWith(AppRunner.class)
public class ChallengeTest {
    /**
     * The nine challenge package suffixes; index i becomes package pkg(i) and server id i + 1 in
     * installed().
     */
    static final String[] PKGS = {"quiz", "news", "photo", "music", "recipe", "fit", "words", "weather", "budget"};
    private Application app;
    private SQLiteDb db;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        // Resets the shared test backend and app state before any database or session object is
        // created, so each test starts empty.
        AppRun.prepare();
        app = RuntimeEnvironment.getApplication();
        db = new SQLiteDb(app);
        // Seeds the signed-in user under Seed.ROOT; the sponsor values asserted later (U1000, Root
        // Sponsor) come from that seed.
        Seed.user("amit", "Amit", "9811111111", Seed.ROOT, 1);
        // Signs in with the challenge still incomplete (false), which is what lets
        // ChallengeActivity show its list.
        session = Seed.signIn("9811111111", false);
    }

    static String pkg(int i) {
        return "com.example.offer." + PKGS[i];
    }

    /** Records challenge app i as the receiver leaves it after its install. */
    static void installed(SQLiteDb db, int i, int status) {
        // Records the app with status 1 first and then overwrites it with the given status, the
        // same two steps the install flow takes; for i = 1 this stores server id "2" for
        // com.example.offer.news.
        db.add_app(String.valueOf(i + 1), pkg(i), 1);
        db.updateStatus(pkg(i), status);
    }

    static String status(ListView list, int i) {
        // Builds the row view straight from the adapter, so rows that are off screen can be
        // checked too.
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.txt_status)).getText().toString();
    }

    private ChallengeActivity open() {
        return Robolectric.buildActivity(ChallengeActivity.class).setup().get();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void challengeScreen() {
        // App 0 is only recorded in the database, while app 2 (photo) is only placed on the
        // device, so the two sources of "Installed" are checked separately.
        installed(db, 0, 2);
        PackageInfo photo = new PackageInfo();
        photo.packageName = pkg(2);
        shadowOf(app.getPackageManager()).installPackage(photo);
        ChallengeActivity screen = open();
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome", shadowOf(welcome).getTitle().toString());
        // The list is only checked after the welcome dialog is accepted; the adapter is then
        // filled asynchronously, hence the wait.
        welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        AppRun.waitFor(() -> list.getAdapter() != null);
        assertEquals("Your Income on Signup: Rs. 50", text(screen, R.id.txt_title));
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("Installed", status(list, 0));
        assertEquals("Install Now", status(list, 1));
        assertEquals("Installed", status(list, 2));
        // Although two rows read Installed, the count of apps still to install is 8 of 9, which
        // pins down how the remaining count is derived here.
        assertEquals("You have to install 8 of 9 apps.", text(screen, R.id.txt_remaining));
    }

    @Test
    public void refreshCompletesOnlyWhenAllInstalled() {
        // Marks the welcome as seen, so a ProgressDialog shows instead of the Welcome alert.
        session.setKeyWelcome(true);
        ChallengeActivity screen = open();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        AppRun.waitFor(() -> list.getAdapter() != null);
        screen.findViewById(R.id.iv_refresh).performClick();
        // With nothing installed, refresh closes the progress dialog but the screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Status alternates 2 and 3 (i = 0 gives 2, i = 1 gives 3), showing that both values count
        // as installed.
        for (int i = 0; i < 9; i++) installed(db, i, 2 + i % 2);
        screen.findViewById(R.id.iv_refresh).performClick();
        AppRun.waitFor(screen::isFinishing);
        assertEquals(MainDashboard.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(session.getChallengeComplete());
        // On completion the recorded challenge row is removed, so isExists returns 0.
        assertEquals(0, db.isExists(pkg(0)));
    }

    @Test
    public void sponsorDialAndAudio() throws Exception {
        session.setKeyWelcome(true);
        ActivityController<ChallengeActivity> controller = Robolectric.buildActivity(ChallengeActivity.class).setup();
        ChallengeActivity screen = controller.get();
        screen.findViewById(R.id.iv_sponsor).performClick();
        AlertDialog sponsor = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Id : U1000", ((TextView) sponsor.findViewById(R.id.txt_id)).getText().toString());
        assertEquals("Name : Root Sponsor", ((TextView) sponsor.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("Mobile : 9000000000", ((TextView) sponsor.findViewById(R.id.txt_mobile)).getText().toString());
        // With CALL_PHONE denied, tapping dial only shows a toast and starts nothing; after the
        // grant the same tap starts ACTION_CALL to the sponsor's number.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        sponsor.findViewById(R.id.ll_dial).performClick();
        assertEquals("Please give permission first...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        sponsor.findViewById(R.id.ll_dial).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000000000", call.getDataString());

        ImageView play = (ImageView) screen.findViewById(R.id.iv_play);
        SeekBar seek = (SeekBar) screen.findViewById(R.id.seekBar);
        play.performClick();
        assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Advancing the main looper 400 ms lets the progress updater post at least one seek bar
        // update while playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        int progress = seek.getProgress();
        assertTrue(progress > 0);
        play.performClick();
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // After pause, another 400 ms leaves the seek bar where it was, so updates stop with
        // playback.
        assertEquals(progress, seek.getProgress());

        // Leaving while it plays releases the player.
        play.performClick();
        screen.findViewById(R.id.btn_next).performClick();
        controller.pause().stop().destroy();
        // mediaPlayer is private, so reflection reads it after destroy to check that the shadow
        // player reached END, the state MediaPlayer.release leaves.
        Field player = ChallengeActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) player.get(screen)).getState());
    }
}
