/*
 * Checks SQLiteDb's app and notification tables directly, with no screen. row packs an app row
 * into one string, server id then type letter then status, so each rule fits one assert.
 */
package com.lanleren.cash;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;

import com.lanleren.cash.Models.NotificationModel;
import com.lanleren.cash.app.AppIdWithModel;
import com.lanleren.cash.helper.SQLiteDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules of the app's local tables. */
@RunWith(AppRunner.class)
public class SQLiteDbTest {
    private final SQLiteDb db = new SQLiteDb(RuntimeEnvironment.getApplication());

    private String row(String pkg) {
        AppIdWithModel app = db.getAppIdWithType(pkg);
        // Null when the package has no row; e.g. server id 7, type A and status 1 give 7A1.
        return app == null ? null : app.getServerId() + app.getType() + db.getStatus(pkg);
    }

    @Test
    public void appRowsAndChallengeCount() {
        db.add_app("7", "p.a", 1);
        assertEquals("7A1", row("p.a"));
        db.updateStatus("p.a", 3);
        // Adding the same package again replaces its server id and type and resets its status to
        // 1, though it was 3.
        db.add_app("31", "p.a", 4);
        assertEquals("31M1", row("p.a"));
        String types = "";
        for (int which = 0; which <= 6; which++) {
            db.add_app("1", "p.t" + which, which);
            types += db.getAppIdWithType("p.t" + which).getType();
        }
        // Type codes 0 to 6 map to these letters in order; 4 is M and 5 is W, the monthly and
        // weekly codes OffersTest uses.
        assertEquals("SASBMWS", types);

        db.updateStatus("p.a", 2);
        db.add_app("1", "p.b", 1);
        db.updateStatus("p.b", 2);
        db.add_app("2", "p.c", 1);
        db.updateStatus("p.c", 3);
        db.updateStatus("p.t4", 2);
        // Four rows leave status 1 here, two of type A and two of type M, and the count is 2.
        assertEquals(2, db.getChallengeAppCountComplete());
    }

    @Test
    public void deleteWithPackagesKeepsListedOnly() {
        for (String pkg : new String[]{"p.a", "it's", "p.c"}) db.add_app("1", pkg, 1);
        // The argument is an SQL list literal, so each package is escaped; the one with an
        // apostrophe survives, and only the unlisted p.c is removed.
        db.deleteWithPackages("(" + DatabaseUtils.sqlEscapeString("p.a") + ", " + DatabaseUtils.sqlEscapeString("it's") + ")");
        assertEquals(1, db.isExists("p.a"));
        assertEquals(1, db.isExists("it's"));
        assertEquals(0, db.isExists("p.c"));
    }

    @Test
    public void notificationsShowStoredDayAndPurgeAfter30Days() {
        String insert = "INSERT INTO notification_table (notification_text, img_url, notification_date) VALUES (?, '', ?)";
        // A row with a fixed stored date, which the list shows day first with slashes.
        db.getWritableDatabase().execSQL(insert, new Object[]{"fixed", "2024-05-01"});
        for (int days : new int[]{30, 29, 0}) {
            // Replacing the final placeholder turns it into SQLite's date('now', ?), so these rows
            // are dated 30, 29 and 0 days ago.
            db.getWritableDatabase().execSQL(insert.replace("?)", "date('now', ?))"), new Object[]{"old " + days, "-" + days + " day"});
        }
        db.addNotification("new", "");
        List<NotificationModel> list = db.getNotificationModelList();
        assertEquals("01/05/2024", list.get(list.size() - 1).getNot_date());
        // Rows 30 days old or more are purged, the fixed one included; the rest keep the list's
        // order.
        db.deleteNotification();
        List<String> left = new ArrayList<>();
        for (NotificationModel n : db.getNotificationModelList()) left.add(n.getNot_text());
        assertEquals(List.of("new", "old 0", "old 29"), left);
    }
}
