/*
 * Tests the main dashboard: what the home page fills from the backend, the rating sheet and swipe
 * refresh, and the challenge grid shown until the challenge is complete. It also covers the drawer
 * pages and the notification bell with exit confirmation. Each test seeds a user in setUp, then
 * open() signs in with a chosen challenge flag and waits for the grid adapter. Helpers read views
 * by id, trigger the swipe-refresh listener through reflection, count rating sheets and select
 * drawer items, idling the main looper so queued work runs before asserts.
 */
package com.lanleren.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanleren.cash.Activity.AppDetailsActivity;
import com.lanleren.cash.Activity.MainDashboard;
import com.lanleren.cash.Activity.StatusNotificationActivity;
import com.lanleren.cash.Activity.recharge.MobileRechargeActivity;
import com.lanleren.cash.app.InstallReceiver;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.fragment.Dashboard;
import com.lanleren.cash.helper.SQLiteDb;
import com.lanleren.cash.helper.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import backend.Backend;

/** The dashboard home, the drawer, the bell and back. */
@RunWith(AppRunner.class)
public class DashboardTest {
    private static final String MOBILE = "9811111111";
    private SessionManager session;
    private MainDashboard home;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.prepare();
        // MainDashboard.balance is static and outlives each test's activity, so it is reset here
        // before any test opens the dashboard.
        MainDashboard.balance = 0;
        Seed.user("amit", "Amit", MOBILE, Seed.ROOT, 1);
    }

    private void open(boolean challengeComplete, Intent intent) throws Exception {
        // The flag decides which home is built: true shows offer apps, false shows the nine-app
        // challenge grid.
        session = Seed.signIn(MOBILE, challengeComplete);
        home = Robolectric.buildActivity(MainDashboard.class, intent).setup().get();
        // The grid adapter is set only after the backend data loads, so every test waits for it
        // before asserting.
        AppRun.waitFor(() -> grid().getAdapter() != null);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) home.findViewById(id);
    }

    private GridView grid() {
        return view(R.id.gridview);
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    private String gridStatus(int position) {
        View row = grid().getAdapter().getView(position, null, grid());
        return ((TextView) row.findViewById(R.id.txt_status)).getText().toString();
    }

    private void refresh() throws Exception {
        SwipeRefreshLayout swipe = view(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // directly runs the same reload a swipe gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The reload is done once the layout leaves its refreshing state.
        AppRun.waitFor(() -> !swipe.isRefreshing());
    }

    private long ratingSheets() {
        // Matches the exact class Dialog, so AlertDialog and ProgressDialog subclasses, such as
        // the exit prompt, are not counted as rating sheets.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == Dialog.class).count();
    }

    private void menu(int id) {
        NavigationView drawer = view(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(id, 0);
        // Fragment changes from the drawer are posted, so the looper is idled before any fragment
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeFillsFromBackend() throws Exception {
        // One app open and a redeem of 20 are seeded first: the total income without calls is ₹50
        // (see ratingSheetAndRefresh), so one open adds ₹10 to reach ₹60, and pending is 60 − 20 =
        // 40, also written to balance.
        Seed.call("app_open.aspx", "mobileno", MOBILE, "appid", "21");
        Seed.call("redim.aspx", "mobileno", MOBILE, "Amnt", "20");
        open(true, null);
        assertEquals("Welcome Amit", text(R.id.txt_name));
        assertEquals("Ref. Id : amit", text(R.id.txt_referId));
        assertEquals("Today's Income\n₹60", text(R.id.txt_today_earning));
        assertEquals("Total Income\n₹60", text(R.id.txt_total_earning));
        assertEquals("Pending Amt\n₹40", text(R.id.txt_pending_amount));
        assertEquals(40, MainDashboard.balance);
        assertEquals("Id : U1000", text(R.id.txt_sponsor_id));
        assertEquals("Name : Root Sponsor", text(R.id.txt_sponsor_name));
        assertEquals("Mobile : 9000000000", text(R.id.txt_sponsor_mobile));
        // The banner request must use the https scheme, as the backend recorded it.
        assertEquals("https", backend.scheme("BannerMaster.aspx"));
        view(R.id.txt_sponsor_mobile).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000000000", call.getDataString());

        ViewPager pager = view(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // The two-page banner pager advances every 5 seconds and wraps from the last page back to
        // page 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, pager.getCurrentItem());

        assertEquals(3, ((RecyclerView) view(R.id.recycler_view_list)).getAdapter().getItemCount());
        assertEquals("Download apps and earn", text(R.id.txt_download));
        // With the challenge complete the challenge footer rl_bottom is hidden and the grid holds
        // the three offer apps.
        assertEquals(View.GONE, view(R.id.rl_bottom).getVisibility());
        assertEquals(3, grid().getAdapter().getCount());
        grid().performItemClick(null, 0, 0);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Grid items open the details page with type 1 and the package name in the "bundle" extra.
        assertEquals(1, details.getIntExtra("type", 0));
        assertEquals("com.example.offer.speak", details.getBundleExtra("bundle").getString("pkgName"));

        view(R.id.ll_mobile_recharge).performClick();
        assertEquals(MobileRechargeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        view(R.id.ll_dth_recharge).performClick();
        assertEquals("Not available for now.", ShadowToast.getTextOfLatestToast());
        // DTH recharge only shows a toast; no activity is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void ratingSheetAndRefresh() throws Exception {
        open(true, null);
        assertEquals("Total Income\n₹50", text(R.id.txt_total_earning));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The rating sheet shows on the first load after sign-in and closes when Rate is tapped,
        // opening the store page for this app.
        assertEquals(1, ratingSheets());
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.btn_rate).performClick();
        assertFalse(sheet.isShowing());
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.lanleren.cash", rate.getDataString());

        // Each refresh reloads; the sheet shows once per run of the app until "never".
        Seed.call("app_open.aspx", "mobileno", MOBILE, "appid", "21");
        refresh();
        assertEquals("Total Income\n₹60", text(R.id.txt_total_earning));
        // A refresh within the same app run reloads the totals but shows no new sheet until
        // MyApplication's rating flag is cleared.
        assertEquals(1, ratingSheets());
        MyApplication.getInstance().setRating(false);
        refresh();
        assertEquals(2, ratingSheets());
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_later).performClick();
        // "Later" leaves the session rating flag false, so the sheet comes back on the next run;
        // "never" sets it true and stops the sheet for good.
        assertFalse(session.getRating());
        MyApplication.getInstance().setRating(false);
        refresh();
        assertEquals(3, ratingSheets());
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_never).performClick();
        assertTrue(session.getRating());
        MyApplication.getInstance().setRating(false);
        refresh();
        assertEquals(3, ratingSheets());
    }

    @Test
    public void challengeGridUntilComplete() throws Exception {
        SQLiteDb db = new SQLiteDb(RuntimeEnvironment.getApplication());
        String[] apps = {"quiz", "news", "photo", "music", "recipe", "fit", "words", "weather"};
        // Records the first eight challenge apps as installed (status 2); the ninth, budget, is
        // left out so exactly one remains.
        for (int i = 0; i < apps.length; i++) {
            db.add_app(String.valueOf(i + 1), "com.example.offer." + apps[i], 1);
            db.updateStatus("com.example.offer." + apps[i], 2);
        }
        open(false, null);
        assertEquals("Challenge: install these apps", text(R.id.txt_download));
        assertEquals(9, grid().getAdapter().getCount());
        assertEquals("Installed", gridStatus(7));
        assertEquals("Install Now", gridStatus(8));
        assertEquals("You have to install 1 of 9 apps.", text(R.id.txt_remaining));
        // No rating sheet shows while the challenge is incomplete.
        assertEquals(0, ratingSheets());

        db.add_app("9", "com.example.offer.budget", 1);
        // Announcing the ninth app through InstallReceiver completes the challenge in the
        // background, hence the wait on the session flag.
        new InstallReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.offer.budget")));
        AppRun.waitFor(() -> session.getChallengeComplete());
        assertEquals("Installed", gridStatus(8));
        assertEquals("Thank you for installing the apps.", text(R.id.txt_remaining));
        // After completion the last recorded app row is removed from the database.
        assertEquals(0, db.isExists("com.example.offer.budget"));

        View play = view(R.id.iv_play);
        // The timer shows elapsed time against the track length; the asserts read it after each
        // play or pause click and a looper advance.
        assertEquals("00:00 / 00:01", text(R.id.txt_timer));
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("00:00 / 00:01", text(R.id.txt_timer));
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("00:00 / 00:01", text(R.id.txt_timer));
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("00:00 / 00:01", text(R.id.txt_timer));

        // Going to another page while it plays releases the player.
        play.performClick();
        // The fragment is taken by tag before the drawer switches pages, so the same instance is
        // checked afterwards through its private mediaPlayer field.
        Fragment dashboard = home.getSupportFragmentManager().findFragmentByTag("dashboard");
        menu(R.id.about);
        Field player = Dashboard.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) player.get(dashboard)).getState());
    }

    @Test
    public void drawerOpensEveryPage() throws Exception {
        open(true, null);
        // The drawer items and the fragment tags they must resume are paired by index, so the two
        // arrays must stay the same length and order.
        int[] items = {R.id.mynetwork, R.id.myearning, R.id.invite, R.id.shopping, R.id.Monthly, R.id.Weekly,
                R.id.promotion, R.id.transactions, R.id.about, R.id.terms, R.id.support, R.id.dashboard};
        String[] tags = {"network", "earning", "invite", "shopping", "monthly", "weekly",
                "promotion", "transaction", "about", "terms", "support", "dashboard"};
        for (int i = 0; i < items.length; i++) {
            menu(items[i]);
            assertTrue(tags[i], home.getSupportFragmentManager().findFragmentByTag(tags[i]).isResumed());
            // The bell container is visible only on the dashboard page and INVISIBLE, not GONE, on
            // every other page.
            assertEquals(tags[i].equals("dashboard") ? View.VISIBLE : View.INVISIBLE,
                    view(R.id.fl_notification).getVisibility());
        }
    }

    @Test
    public void bellClearsBadgeAndBackAsksBeforeExit() throws Exception {
        // The "count" extra of 3 is shown as the badge; opening notifications hides it.
        open(true, new Intent(RuntimeEnvironment.getApplication(), MainDashboard.class).putExtra("count", 3));
        TextView badge = view(R.id.txt_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        view(R.id.iv_notification).performClick();
        assertEquals(StatusNotificationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, badge.getVisibility());

        home.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog click is handled through the looper, so it is idled before checking whether
        // the activity finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
