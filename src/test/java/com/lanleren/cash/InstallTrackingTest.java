/*
 * Tests the offer details page and how installs are tracked from the first tap to the server
 * report. The details page records the offer, announcing a package through InstallReceiver marks
 * it installed on every open screen, and the Dialog activity launches the app and starts
 * TimerService, which reports the install after a minute. The local row for a package is read
 * through row() as server id, type and status, so "2A1" reads id 2, type A, status 1. A last test
 * runs UpdateAppStatus and checks which reported apps it marks as uninstalled.
 */
package com.lanleren.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleren.cash.Activity.AppDetailsActivity;
import com.lanleren.cash.Activity.ChallengeActivity;
import com.lanleren.cash.Activity.Dialog;
import com.lanleren.cash.Activity.MainDashboard;
import com.lanleren.cash.app.AppIdWithModel;
import com.lanleren.cash.app.InstallReceiver;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.helper.SQLiteDb;
import com.lanleren.cash.helper.SessionManager;
import com.lanleren.cash.helper.TimerService;
import com.lanleren.cash.helper.UpdateAppStatus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Offer details and install tracking, and the background app status sync. */
@RunWith(AppRunner.class)
public class InstallTrackingTest {
    private static final String MOBILE = "9811111111";
    private Application app;
    private SQLiteDb db;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        app = RuntimeEnvironment.getApplication();
        db = new SQLiteDb(app);
        Seed.user("amit", "Amit", MOBILE, Seed.ROOT, 1);
        session = Seed.signIn(MOBILE, false);
        // The welcome is marked seen so the challenge screen opens without the Welcome dialog.
        session.setKeyWelcome(true);
    }

    /** Puts the package on the device with a launcher activity, as an install from the store would. */
    private void install(String pkg) throws Exception {
        // Besides the package, a MAIN/LAUNCHER activity is registered so the package manager can
        // resolve a launch intent for it, which the Dialog flow needs to start the app.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Installs the package and lets the system announce it. */
    private void installAndAnnounce(String pkg) throws Exception {
        install(pkg);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        // Robolectric registers manifest receivers by action only, so the system's match on the
        // "package" scheme is checked through the package manager and the registered receiver is called.
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(added, 0);
        // The first receiver matched must be InstallReceiver, which proves the manifest filter
        // accepts the package: data.
        assertEquals(InstallReceiver.class.getName(), found.get(0).activityInfo.name);
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED))) r.onReceive(app, added);
        // Idles so the UI updates posted by the receiver are applied before asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String row(String pkg) {
        AppIdWithModel a = db.getAppIdWithType(pkg);
        // Returns null when the package has no row, which is the case for offers that were never
        // recorded.
        return a == null ? null : a.getServerId() + a.getType() + db.getStatus(pkg);
    }

    private JSONArray installs() throws Exception {
        // The backend's install list for the user; its "Msg" array grows only once an install is
        // reported.
        return Seed.call("app_install.aspx", "mobileno", MOBILE).getJSONArray("Msg");
    }

    private ChallengeActivity challengeScreen() {
        ChallengeActivity screen = Robolectric.buildActivity(ChallengeActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        AppRun.waitFor(() -> list.getAdapter() != null);
        return screen;
    }

    /** Opens the offer the way MonthlyApp (4) and WeeklyApp (5) do, and waits for its page. */
    private AppDetailsActivity details(int type, String id, String pkg, int status) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("title", "Offer " + id);
        bundle.putString("link", "market://details?id=" + pkg);
        bundle.putInt("status", status);
        bundle.putString("pkgName", pkg);
        Intent intent = new Intent(app, AppDetailsActivity.class).putExtra("type", type).putExtra("bundle", bundle);
        AppDetailsActivity page = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
        // The page fills its views after loading, so the wait ends when the title is shown.
        AppRun.waitFor(() -> page.findViewById(R.id.txt_title).isShown());
        return page;
    }

    @Test
    public void installedOfferIsMarkedEverywhereAndReportedAfterAMinute() throws Exception {
        String pkg = ChallengeTest.pkg(1);
        MainDashboard home = Robolectric.buildActivity(MainDashboard.class).setup().get();
        // Drains the service the dashboard starts on creation, so the later getNextStartedService
        // check returns the timer service.
        shadowOf(home).getNextStartedService();
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        AppRun.waitFor(() -> grid.getAdapter() != null);
        ChallengeActivity challenge = challengeScreen();
        ListView list = (ListView) challenge.findViewById(R.id.listView);
        // Tapping row 1 opens the details page for pkg(1), whose intent is taken from the
        // challenge screen.
        list.performItemClick(null, 1, 1);
        AppDetailsActivity page = Robolectric.buildActivity(AppDetailsActivity.class,
                shadowOf(challenge).getNextStartedActivity()).setup().get();
        ViewGroup steps = (ViewGroup) page.findViewById(R.id.ll_list);
        AppRun.waitFor(() -> steps.getChildCount() == 3);
        assertEquals("Tap Install and get News Daily from the Play Store.",
                ((TextView) steps.getChildAt(0).findViewById(R.id.txt_instruction)).getText().toString());
        View install = page.findViewById(R.id.btn_click);
        assertTrue(install.isShown());
        // Opening the details page has already recorded the offer with status 1, before any tap on
        // Install.
        assertEquals("2A1", row(pkg));
        install.performClick();
        Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + pkg, store.getDataString());
        // The device IP read when Install is tapped is checked before the store intent is relied
        // on.
        assertEquals("10.0.0.5", MyApplication.getInstance().getIpAddress());

        installAndAnnounce(pkg);
        // The install announcement moves the status to 2 and updates the open details page, the
        // challenge list and the dashboard grid together.
        assertEquals("2A2", row(pkg));
        assertFalse(install.isShown());
        assertEquals("Thank you for installing the app.", ChallengeTest.text(page, R.id.txt_footer));
        assertEquals("Installed", ChallengeTest.status(list, 1));
        assertEquals("You have to install 8 of 9 apps.", ChallengeTest.text(challenge, R.id.txt_remaining));
        assertEquals("Installed", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.txt_status)).getText().toString());
        // The receiver also starts the Dialog activity, passing the package under the extra
        // "pckName".
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(Dialog.class.getName(), ask.getComponent().getClassName());
        assertEquals(pkg, ask.getStringExtra("pckName"));

        Dialog dialog = Robolectric.buildActivity(Dialog.class, ask).setup().get();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ask.getStringExtra("message"), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pkg, shadowOf(dialog).getNextStartedActivity().getComponent().getPackageName());
        // Accepting the dialog launches the installed app and moves the status to 3.
        assertEquals("2A3", row(pkg));
        Intent timer = shadowOf(dialog).getNextStartedService();
        assertEquals(TimerService.class.getName(), timer.getComponent().getClassName());
        Robolectric.buildService(TimerService.class, timer).create().startCommand(0, 1);
        // After 59 seconds nothing is reported; the report comes one second later, at the
        // 60-second mark, carrying server id 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(0, installs().length());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.waitFor(() -> {
            try {
                return installs().length() == 1 && installs().getJSONObject(0).getString("id").equals("2");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void offerPageFooterTypeAndIpCheck() throws Exception {
        AppDetailsActivity monthly = details(4, "31", "com.example.offer.fantasy", 0);
        // Type 4 is recorded with type code M and status 1.
        assertEquals("31M1", row("com.example.offer.fantasy"));
        // With the Wi-Fi address set to all zeros, Install is refused with the not_allowed toast
        // and the store is not opened.
        AppRun.setWifiAddress(0, 0, 0, 0);
        monthly.findViewById(R.id.btn_click).performClick();
        assertEquals(app.getString(R.string.not_allowed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(monthly).getNextStartedActivity());

        AppDetailsActivity installed = details(5, "42", "com.example.offer.cab", -1);
        assertEquals("This app already installed", ChallengeTest.text(installed, R.id.txt_footer));
        assertFalse(installed.findViewById(R.id.btn_click).isShown());
        // Status -1 shows the already-installed footer, hides Install and records no row.
        assertNull(row("com.example.offer.cab"));
        AppDetailsActivity done = details(4, "32", "com.example.offer.video", 2);
        assertEquals("Thank you for installing the app.", ChallengeTest.text(done, R.id.txt_footer));
    }

    @Test
    public void receiverTracksOnlyRecordedOffersAndCompletesChallenge() throws Exception {
        // The first eight challenge apps are recorded as installed and the ninth with status 1, so
        // one app remains.
        for (int i = 0; i < 8; i++) ChallengeTest.installed(db, i, 2 + i % 2);
        db.add_app("9", ChallengeTest.pkg(8), 1);
        ChallengeActivity screen = challengeScreen();
        // An unrecorded package is ignored, and an already installed one keeps its row "1A2" and
        // starts no Dialog.
        installAndAnnounce("com.example.other");
        installAndAnnounce(ChallengeTest.pkg(0));
        assertEquals("1A2", row(ChallengeTest.pkg(0)));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(screen.findViewById(R.id.ll_challengeComplete).isShown());

        // The ninth announcement completes the challenge: the list is hidden, the completion panel
        // shows and the Dialog activity starts.
        installAndAnnounce(ChallengeTest.pkg(8));
        assertEquals("Thank you for installing the apps.", ChallengeTest.text(screen, R.id.txt_remaining));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_challenges).getVisibility());
        assertTrue(screen.findViewById(R.id.ll_challengeComplete).isShown());
        assertEquals(Dialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals(MainDashboard.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void syncReportsAppsNoLongerInstalled() throws Exception {
        // Three opens are reported for ids 21, 22 and 23, but only com.example.offer.speak is put
        // on the device.
        for (String id : new String[]{"21", "22", "23"})
            Seed.call("app_open.aspx", "mobileno", MOBILE, "appid", id, "type", "A", "IPAdd", "10.0.0.5");
        install("com.example.offer.speak");
        MainDashboard home = Robolectric.buildActivity(MainDashboard.class).setup().get();
        Intent sync = shadowOf(home).getNextStartedService();
        assertEquals(UpdateAppStatus.class.getName(), sync.getComponent().getClassName());
        // The sync service is started with the intent the dashboard issued, then the test polls
        // the backend.
        Robolectric.buildService(UpdateAppStatus.class, sync).create().startCommand(0, 1);
        AppRun.waitFor(() -> {
            try {
                JSONArray list = installs();
                String flags = "";
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    flags += o.getString("id") + "=" + o.getString("isUninstall") + " ";
                }
                // The expected flags say id 21 is still installed and ids 22 and 23 are reported
                // uninstalled, in that order.
                return flags.equals("21=0 22=1 23=1 ");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
