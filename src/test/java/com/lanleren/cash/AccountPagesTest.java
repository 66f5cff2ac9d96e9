package com.lanleren.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleren.cash.Activity.MainDashboard;
import com.lanleren.cash.Activity.MiscActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** The drawer's account pages of a signed-in user: network, earning, invite, promotion, redeem, statement, about, terms, support. */
@RunWith(AppRunner.class)
public class AccountPagesTest {
    private MainDashboard a;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.prepare();
        Seed.user("amit", "Amit", "9811111111", Seed.ROOT, 1);
    }

    private void open() throws Exception {
        Seed.signIn("9811111111", true);
        a = Robolectric.buildActivity(MainDashboard.class).setup().get();
        loaded();
    }

    /** The dashboard's chain of answers (banners, earning, shopping, apps) has come in. */
    private void loaded() {
        AppRun.waitFor(() -> ((GridView) a.findViewById(R.id.gridview)).getAdapter() != null);
    }

    private void item(int id) {
        ((NavigationView) a.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View page(String tag) {
        AppRun.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f.getView();
    }

    /** Waits until the progress dialog just shown is closed by the answer. */
    private static void answered() {
        Dialog d = ShadowDialog.getLatestDialog();
        AppRun.waitFor(() -> !d.isShowing());
    }

    private static void toast(Runnable action, String text) {
        ShadowToast.reset();
        action.run();
        AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(View v, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
        return s.toString();
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static void complete(String mobile) throws Exception {
        Seed.call("challenge_complete.aspx", "MobileNo", mobile);
    }

    /** Text of the message handed to the share chooser. */
    private String shared() {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void networkDrillsDownAndBack() throws Exception {
        Seed.user("bina", "Bina", "9822222222", "amit", 2);
        Seed.user("chet", "Chet", "9833333333", "amit", 3);
        Seed.user("dev", "Dev", "9844444444", "bina", 4);
        complete("9822222222");
        open();
        item(R.id.mynetwork);
        View p = page("network");
        ListView list = p.findViewById(R.id.listView);
        View back = p.findViewById(R.id.iv_back);
        AppRun.waitFor(() -> list.getAdapter() != null);
        assertEquals("Network For : Amit Mobile : 9811111111 2", text(p, R.id.txt_name, R.id.txt_mobile, R.id.txt_count));
        View bina = row(list, 0);
        assertEquals("Bina 1 9822222222", text(bina, R.id.txt_name, R.id.txt_count, R.id.txt_number));
        assertEquals("Chet 0 9833333333", text(row(list, 1), R.id.txt_name, R.id.txt_count, R.id.txt_number));
        int green = a.getResources().getColor(R.color.green), red = a.getResources().getColor(R.color.red);
        assertEquals(green, ((ColorDrawable) bina.findViewById(R.id.iv_box_status).getBackground()).getColor());
        assertEquals(red, ((ColorDrawable) row(list, 1).findViewById(R.id.iv_box_status).getBackground()).getColor());
        assertEquals(View.INVISIBLE, back.getVisibility());

        bina.performClick();
        answered();
        assertEquals("Network For : Bina 1", text(p, R.id.txt_name, R.id.txt_count));
        assertEquals("Dev 0 98XXXXXX44", text(row(list, 0), R.id.txt_name, R.id.txt_count, R.id.txt_number));
        assertEquals(View.VISIBLE, back.getVisibility());
        toast(() -> row(list, 0).performClick(), "No more users.");

        back.performClick();
        assertEquals("Network For : Amit 2", text(p, R.id.txt_name, R.id.txt_count));
        assertEquals("Chet", text(row(list, 1), R.id.txt_name));
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertEquals("https", backend.scheme("NetworkCount.aspx"));
    }

    @Test
    public void earningShowsOwnAndSevenLevels() throws Exception {
        Seed.user("bina", "Bina", "9822222222", "amit", 2);
        Seed.user("dev", "Dev", "9844444444", "bina", 3);
        complete("9844444444");
        complete("9822222222");
        open();
        item(R.id.myearning);
        View p = page("earning");
        answered();
        assertEquals("Name : Amit Earning : Rs 50", text(p, R.id.txt_name, R.id.txt_earning));
        ListView list = p.findViewById(R.id.listView);
        List<String> levels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) levels.add(text(row(list, i), R.id.txt_level, R.id.txt_level_earning));
        assertEquals(Arrays.asList("Level : 1 Rs 10", "Level : 2 Rs 5", "Level : 3 Rs 0", "Level : 4 Rs 0",
                "Level : 5 Rs 0", "Level : 6 Rs 0", "Level : 7 Rs 0"), levels);
        assertEquals("https", backend.scheme("Acc_forms.aspx"));
    }

    @Test
    public void inviteSharesReferrerId() throws Exception {
        open();
        item(R.id.invite);
        View p = page("invite");
        assertTrue(text(p, R.id.txt_invite).contains("without paying anything"));
        p.findViewById(R.id.btn_click).performClick();
        assertTrue(shared().endsWith("Try it now by clicking here http://invite.example/app\n\nReferrer Id : amit"));
    }

    @Test
    public void promotionSharesTemplate() throws Exception {
        open();
        item(R.id.promotion);
        View p = page("promotion");
        answered();
        ListView list = p.findViewById(R.id.list_promotion);
        assertEquals(3, list.getCount());
        View second = row(list, 1);
        assertEquals("Free recharge", text(second, android.R.id.text1));
        list.performItemClick(second, 1, 1);
        assertEquals("My mobile recharges are free now, paid from my earnings here. http://invite.example/app\n\nReferrer Id : amit", shared());
    }

    /** Drawer gate, password step, then the redeem rules: over 1000, at least 800, Rs 200 kept, a number. */
    @Test
    public void redeemChecksPasswordAndRules() throws Exception {
        open();
        toast(() -> item(R.id.redeem), a.getString(R.string.redeem_not_activated));
        for (int n = 2; n <= 96; n++) { // 95 directs completing: 50 + 950
            String mobile = String.format("97%08d", n);
            Seed.user("d" + n, "D" + n, mobile, "amit", n);
            complete(mobile);
        }
        item(R.id.about); // away and back: the dashboard loads the new pending amount
        item(R.id.dashboard);
        AppRun.waitFor(() -> text(a.getWindow().getDecorView(), R.id.txt_pending_amount).endsWith("1000"));
        loaded();
        item(R.id.redeem);
        View pw = page("password");
        toast(() -> pw.findViewById(R.id.btn_ok).performClick(), "Enter password");
        ((EditText) pw.findViewById(R.id.et_username)).setText("wrong");
        toast(() -> pw.findViewById(R.id.btn_ok).performClick(), "Enter correct password..");
        View r = unlock();
        assertEquals("https", backend.scheme("loginUser.aspx")); // the password step's
        assertEquals("Total Pending Amt : Rs 1000", text(r, R.id.txt_pending_amount));
        toast(() -> submit(r, "100"), a.getString(R.string.you_need_1000));

        Seed.call("app_open.aspx", "mobileno", "9811111111", "appid", "21", "type", "A", "IPAdd", "10.0.0.5"); // +10
        item(R.id.redeem);
        View r2 = unlock();
        assertEquals("Total Pending Amt : Rs 1010", text(r2, R.id.txt_pending_amount));
        toast(() -> submit(r2, "ten"), a.getString(R.string.enter_valid_amount));
        toast(() -> submit(r2, "500"), a.getString(R.string.min_redeem));
        toast(() -> submit(r2, "810"), a.getString(R.string.min_maintained));
        toast(() -> submit(r2, "800"), "Successfully Requested...");
        assertEquals("Total Pending Amt : Rs 210", text(r2, R.id.txt_pending_amount));
        assertEquals("-800", Seed.call("show_transection.aspx", "mobileno", "9811111111")
                .getJSONArray("Msg").getJSONObject(0).getString("amount"));
    }

    private View unlock() {
        View pw = page("password");
        ((EditText) pw.findViewById(R.id.et_username)).setText(Seed.PASSWORD);
        pw.findViewById(R.id.btn_ok).performClick();
        View r = page("redeem");
        answered();
        return r;
    }

    private static void submit(View redeem, String amount) {
        ((EditText) redeem.findViewById(R.id.et_redeem)).setText(amount);
        redeem.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void statementListsEachTransactionOnce() throws Exception {
        Seed.user("bina", "Bina", "9822222222", "amit", 2);
        complete("9822222222");
        open();
        for (int i = 0; i < 2; i++) {
            item(R.id.transactions);
            answered();
            RecyclerView list = page("transaction").findViewById(R.id.recycler);
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
            List<String> rows = new ArrayList<>();
            for (int j = 0; j < adapter.getItemCount(); j++) {
                RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(j));
                adapter.bindViewHolder(h, j);
                rows.add(text(h.itemView, R.id.tv_remarks, R.id.tv_amount));
            }
            assertEquals(Arrays.asList("Level 1 income: Bina completed the challenge Amt Rs. 10", "Sign-up income Amt Rs. 50"), rows);
            item(R.id.about);
        }
        assertEquals("https", backend.scheme("show_transection.aspx"));
    }

    @Test
    public void aboutTermsSupportShowTheirText() throws Exception {
        open();
        item(R.id.about);
        assertTrue(text(page("about"), R.id.txt_about).contains("Earn upto 7 levels"));
        item(R.id.terms);
        assertTrue(text(page("terms"), R.id.txt_terms).contains("Disclosure to Law Enforcement"));
        item(R.id.support);
        assertTrue(text(page("support"), R.id.txt_support).contains("Customer Care: +91"));
        for (int which = 0; which < 2; which++) {
            View m = Robolectric.buildActivity(MiscActivity.class, new Intent().putExtra("which", which)).setup().get()
                    .getWindow().getDecorView();
            assertEquals(which == 0 ? "ABOUT" : "SUPPORT", text(m, R.id.txt_head));
            assertTrue(text(m, R.id.txt_content).contains(which == 0 ? "Earn upto 7 levels" : "Customer Care: +91"));
        }
    }
}
