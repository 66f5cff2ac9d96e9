/*
 * Drives the signed-in dashboard under Robolectric against the seeded backend and follows each
 * offer from a tap to where it leads. Banner and shopping taps go through next, which pops and
 * checks the started intent. They then go through details, which opens that page, checks its texts
 * and returns the link its button opens. Contest lists go through contest, status and tap instead.
 * The SQLiteDb opened in setUp is the app's own local database, so checks on it see what the
 * screens wrote; next and menu need openHome to have run first.
 */
package com.lanleren.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleren.cash.Activity.AppDetailsActivity;
import com.lanleren.cash.Activity.BannerDetailsActivity;
import com.lanleren.cash.Activity.MainDashboard;
import com.lanleren.cash.Activity.ShoppingDetailsActivity;
import com.lanleren.cash.app.AppIdWithModel;
import com.lanleren.cash.helper.SQLiteDb;
import com.lanleren.cash.helper.TimerService;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Banner details, shopping, and the monthly and weekly contests. */
@RunWith(AppRunner.class)
public class OffersTest {
    /**
     * The dashboard built by openHome; null until it runs, and replaced by each later call.
     */
    private MainDashboard home;
    private SQLiteDb db;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        // Seeds a user under the root sponsor and stores a session with the challenge marked
        // complete, the state in which Splash routes to the dashboard (see StartTest).
        Seed.user("amit", "Amit", "9811111111", Seed.ROOT, 1);
        Seed.signIn("9811111111", true);
        db = new SQLiteDb(RuntimeEnvironment.getApplication());
    }

    private void openHome() {
        home = Robolectric.buildActivity(MainDashboard.class).setup().get();
        // Waiting for the grid's adapter gives the dashboard's setup time to finish before helpers
        // look up its other views.
        AppRun.waitFor(() -> ((GridView) home.findViewById(R.id.gridview)).getAdapter() != null);
    }

    private Intent next(Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so each call checks a fresh start
        // and a second call for the same tap finds nothing.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the details page, checks its first instruction and button, taps it and returns the link it opens. */
    private String details(Class<? extends Activity> type, Intent intent, String instruction, String button) {
        Activity page = Robolectric.buildActivity(type, intent).setup().get();
        LinearLayout list = page.findViewById(R.id.ll_list);
        // The three instruction rows are added after setup, so wait for them; only the first row's
        // text is compared.
        AppRun.waitFor(() -> list.getChildCount() == 3);
        assertEquals(instruction, ((TextView) list.getChildAt(0)).getText().toString());
        // The title and Liner extras passed by the tapped item must show on the page unchanged.
        assertEquals(intent.getStringExtra("title"), text(page, R.id.txt_title));
        assertEquals(intent.getStringExtra("Liner"), text(page, R.id.txt_linear));
        assertEquals(button, text(page, R.id.btn_click));
        page.findViewById(R.id.btn_click).performClick();
        Intent view = shadowOf(page).getNextStartedActivity();
        // The button must open the offer's link as an ACTION_VIEW intent; its data string is what
        // callers compare, e.g. a market details URI for an install banner.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    private void menu(int id) {
        NavigationView drawer = (NavigationView) home.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(id, 0);
        // Idling the main looper runs what the menu action posted before the caller looks for the
        // new page's views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        // A row exists as a child only once laid out, so wait until there are more children than
        // position and getChildAt cannot return null.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private ListView contest(int item, String head) {
        openHome();
        menu(item);
        ListView list = (ListView) home.findViewById(R.id.listView);
        AppRun.waitFor(() -> list.getAdapter() != null);
        assertEquals(head, text(home, R.id.txt_head));
        // Each contest list served to the seeded user holds exactly two offers, which status and
        // tap index as 0 and 1.
        assertEquals(2, list.getAdapter().getCount());
        return list;
    }

    private static String status(ListView list, int position) {
        // Builds the row from the adapter with no recycled view, so the status reads as bound even
        // for rows not on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txt_status)).getText().toString();
    }

    private Bundle tap(ListView list, int position, int type) {
        // A null view with the position as id is enough for the list's listener; the tap must
        // start AppDetailsActivity with the contest's type code and the offer in a bundle.
        list.performItemClick(null, position, position);
        Intent intent = next(AppDetailsActivity.class);
        assertEquals(type, intent.getIntExtra("type", 0));
        return intent.getBundleExtra("bundle");
    }

    private static JSONArray installs() {
        try {
            // Asks the server which installs it recorded for the seeded mobile; checked exceptions
            // become AssertionError so the call fits inside a waitFor lambda.
            return Seed.call("app_install.aspx", "mobileno", "9811111111").getJSONArray("Msg");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void bannerTapOpensDetails() throws Exception {
        openHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // Two banner pages are expected: page 0 is an app offer, page 1 a shop link.
        AppRun.waitFor(() -> pager.getChildCount() == 2);
        pager.getChildAt(0).performClick();
        Intent app = next(BannerDetailsActivity.class);
        assertEquals("101", app.getStringExtra("id"));
        assertEquals("market://details?id=com.example.offer.cricketlive", details(BannerDetailsActivity.class, app,
                "Tap Install and get Cricket Live from the Play Store.", "Install App"));
        // By now the app offer is in the local table, keyed by its package, with server id 101,
        // type B and status 1.
        AppIdWithModel row = db.getAppIdWithType("com.example.offer.cricketlive");
        assertEquals("101", row.getServerId());
        assertEquals("B", row.getType());
        assertEquals(1, db.getStatus("com.example.offer.cricketlive"));
        // Dialog starts the timer once the installed app is opened: a minute later the install is reported with the device's IP.
        Intent timer = new Intent(RuntimeEnvironment.getApplication(), TimerService.class).putExtra("pckName", "com.example.offer.cricketlive");
        // startCommand runs the service with the package extra; the main looper is then advanced
        // one minute so the delayed report fires.
        Robolectric.buildService(TimerService.class, timer).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The report reaches the server asynchronously, so poll until it is listed.
        AppRun.waitFor(() -> installs().length() == 1);
        JSONObject reported = installs().getJSONObject(0);
        assertEquals("101", reported.getString("id"));
        assertEquals("10.0.0.5", reported.getString("IPAdd"));

        pager.getChildAt(1).performClick();
        Intent shop = next(BannerDetailsActivity.class);
        assertEquals("http://shop.example/sale", details(BannerDetailsActivity.class, shop,
                "Tap Shop Now to open Mega Sale.", "Shop Now"));
        // A shop banner leaves no row under an empty package name, unlike the shopping page below.
        assertEquals(0, db.isExists(""));
    }

    @Test
    public void shoppingOpensDetailsFromStripAndPage() {
        openHome();
        // Row 0 of the dashboard's shopping strip opens its details with the item's title; that
        // page is not built here.
        row((RecyclerView) home.findViewById(R.id.recycler_view_list), 0).performClick();
        assertEquals("Fashion Store", next(ShoppingDetailsActivity.class).getStringExtra("title"));

        menu(R.id.shopping);
        row((RecyclerView) home.findViewById(R.id.recycler_shopping), 1).performClick();
        Intent shop = next(ShoppingDetailsActivity.class);
        assertEquals("http://shop.example/mobiles", details(ShoppingDetailsActivity.class, shop,
                "Tap Shop Now to open Mobile Mart.", "Shop Now"));
        // The shopping page's offer is stored under an empty package name with server id 202 and
        // type S, so lookups by that key find it.
        AppIdWithModel row = db.getAppIdWithType("");
        assertEquals("202", row.getServerId());
        assertEquals("S", row.getType());
    }

    @Test
    public void monthlyListsWithLocalStatus() {
        // Type code 4 is stored as M (see SQLiteDbTest); status 2 set locally is what makes row 0
        // read Installed, with nothing installed on the device.
        db.add_app("31", "com.example.offer.fantasy", 4);
        db.updateStatus("com.example.offer.fantasy", 2);
        ListView list = contest(R.id.Monthly, "MONTHLY CONTEST");
        assertEquals("Installed", status(list, 0));
        assertEquals("Install Now", status(list, 1));
        Bundle offer = tap(list, 1, 4);
        assertEquals("32", offer.getString("id"));
        assertEquals("Video Pro", offer.getString("title"));
        assertEquals("market://details?id=com.example.offer.video", offer.getString("link"));
        assertEquals("com.example.offer.video", offer.getString("pkgName"));
        // The untouched offer carries status 0 in the bundle.
        assertEquals(0, offer.getInt("status"));
    }

    @Test
    public void weeklyListsWithDeviceStatus() {
        // Installs the package in Robolectric's package manager, so the weekly list finds it on
        // the device rather than in the local table.
        PackageInfo chess = new PackageInfo();
        chess.packageName = "com.example.offer.chess";
        chess.applicationInfo = new ApplicationInfo();
        chess.applicationInfo.packageName = chess.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chess);
        ListView list = contest(R.id.Weekly, "WEEKLY CONTEST");
        assertEquals("Installed", status(list, 0));
        assertEquals("Install Now", status(list, 1));
        Bundle offer = tap(list, 0, 5);
        assertEquals("41", offer.getString("id"));
        assertEquals("com.example.offer.chess", offer.getString("pkgName"));
        // An offer found only on the device carries status -1, and the tap starts nothing beyond
        // AppDetailsActivity.
        assertEquals(-1, offer.getInt("status"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
