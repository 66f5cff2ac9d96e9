/*
 * Opens StatusNotificationActivity from the dashboard's bell and checks its three tabs against
 * what the server and the local notification table hold for the seeded user. bind builds a row
 * straight from a list's adapter and row joins its texts, so rows are read without depending on
 * layout. The second test makes the server refuse both tabs' loads and checks that the refusals
 * still toast after the screen is gone.
 */
package com.lanleren.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanleren.cash.Activity.MainDashboard;
import com.lanleren.cash.Activity.StatusNotificationActivity;
import com.lanleren.cash.app.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import backend.Backend;

/** The bell's status and notifications tabs. */
@RunWith(AppRunner.class)
public class StatusNotificationTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.prepare();
    }

    /** Row i of the list as its adapter binds it. */
    private static View bind(RecyclerView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creating and binding a holder directly gives row i even when the list has not laid it
        // out.
        RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(h, i);
        return h.itemView;
    }

    /** Texts of row i of the list: the views named, joined by " | ". */
    private static String row(RecyclerView list, int i, int... ids) {
        View v = bind(list, i);
        StringBuilder s = new StringBuilder();
        // The separator goes only after a non-empty prefix, so if the first text is empty the
        // second gets none.
        for (int id : ids) s.append(s.length() > 0 ? " | " : "").append(((TextView) v.findViewById(id)).getText());
        return s.toString();
    }

    @Test
    public void tabsShowAppsMessagesAndRecentNotifications() throws Exception {
        Seed.user("amit", "Amit", "9811111111", Seed.ROOT, 1);
        // Reporting an open of app 21, type A, gives the server one installed app and a message
        // about it for this user.
        Seed.call("app_open.aspx", "mobileno", "9811111111", "appid", "21", "type", "A", "IPAdd", "10.0.0.5");
        // Written through the app's own SQLiteDb, so the Notifications tab finds it.
        MyApplication.getInstance().getSqLiteDb().addNotification("Fresh news", "");
        Seed.signIn("9811111111", true);

        MainDashboard dashboard = Robolectric.buildActivity(MainDashboard.class).setup().get();
        dashboard.findViewById(R.id.iv_notification).performClick();
        Intent bell = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(StatusNotificationActivity.class.getName(), bell.getComponent().getClassName());
        StatusNotificationActivity s = Robolectric.buildActivity(StatusNotificationActivity.class, bell).setup().get();

        TabLayout tabs = (TabLayout) s.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("App Status Messages Notifications", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());

        RecyclerView apps = (RecyclerView) s.findViewById(R.id.app_status_recycler), msgs = (RecyclerView) s.findViewById(R.id.message_recycler);
        // Waits until both lists report 1 and the progress dialog has closed before reading either
        // adapter.
        AppRun.waitFor(() -> s.appList == 1 && s.msgList == 1 && !s.progressDialog.isShowing());
        assertEquals(1, apps.getAdapter().getItemCount());
        assertEquals("Speak Easy | INSTALLED DATE - " + LocalDate.now(), row(apps, 0, R.id.tv_app_name, R.id.txt_app_install_date));
        assertEquals(2, msgs.getAdapter().getItemCount());
        assertEquals("You installed Speak Easy and earned Rs. 10.", row(msgs, 0, R.id.tv_message));
        // The install message shows its image; the welcome row below hides it.
        assertEquals(View.VISIBLE, bind(msgs, 0).findViewById(R.id.iv_image).getVisibility());
        assertTrue(row(msgs, 1, R.id.tv_message).startsWith("Welcome, Amit! Your referral id is amit."));
        assertEquals(View.GONE, bind(msgs, 1).findViewById(R.id.iv_image).getVisibility());

        ((ViewPager) s.findViewById(R.id.pager)).setCurrentItem(2);
        // Idling runs the page change before the notifications list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView notes = (RecyclerView) s.findViewById(R.id.notification_recycler);
        assertEquals(1, notes.getAdapter().getItemCount());
        assertEquals("Fresh news", row(notes, 0, R.id.tv_message));
    }

    @Test
    public void refusalsAfterLeavingStillToast() throws Exception {
        Seed.user("amit", "Amit", "9811111111", Seed.ROOT, 1);
        Seed.signIn("9811111111", true);
        backend.reset(); // the server no longer knows the user: both tabs' calls are refused
        ActivityController<StatusNotificationActivity> screen;
        synchronized (backend) { // holds the answers until the user has left
            screen = Robolectric.buildActivity(StatusNotificationActivity.class).setup();
            // The activity is paused, stopped and destroyed while the backend monitor is still
            // held.
            screen.pause().stop().destroy();
        }
        // Once released, each refused call must show one toast, no data and try later, though the
        // activity is destroyed.
        AppRun.waitFor(() -> ShadowToast.shownToastCount() == 2);
        StatusNotificationActivity s = screen.get();
        assertTrue(ShadowToast.showedToast(s.getString(R.string.no_data)));
        assertTrue(ShadowToast.showedToast(s.getString(R.string.try_later)));
    }
}
