/*
 * Fills and submits MobileRechargeActivity's number and amount fields, reading each local refusal
 * from the latest toast and the server's reply from its alert dialog. A recharge that passes the
 * operator, number and amount checks is debited from the seeded user's balance on the server.
 */
package com.lanleren.cash;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanleren.cash.Activity.recharge.MobileRechargeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dashboard's mobile recharge: its checks, the operator selector and the server's answer. */
@RunWith(AppRunner.class)
public class RechargeTest {
    private MobileRechargeActivity screen;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        Seed.user("amit", "Amit", "9811111111", Seed.ROOT, 1);
        Seed.signIn("9811111111", true);
        screen = Robolectric.buildActivity(MobileRechargeActivity.class).setup().get();
    }

    private void recharge(String number, String amount) {
        ((EditText) screen.findViewById(R.id.et_number)).setText(number);
        ((EditText) screen.findViewById(R.id.et_amount)).setText(amount);
        screen.findViewById(R.id.btn_recharge).performClick();
    }

    private String answer() {
        // Waits until the latest dialog is a showing support AlertDialog; its message view stays
        // readable after dismiss.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        alert.dismiss();
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void checksFieldsThenRechargesFromTheBalance() throws Exception {
        recharge("9822222222", "30");
        // No operator chosen yet, so even valid fields are refused as incomplete.
        assertEquals("Enter all mandatory details.", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btn_operator).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        assertEquals("Jio", ((Button) screen.findViewById(R.id.btn_operator)).getText().toString());

        recharge("98222", "30");
        assertEquals("Enter a valid 10 digit mobile number.", ShadowToast.getTextOfLatestToast());
        recharge("9822222222", "0");
        assertEquals(screen.getString(R.string.enter_valid_amount), ShadowToast.getTextOfLatestToast());

        recharge("9822222222", "30");
        assertEquals("Recharge of Rs. 30 to 9822222222 done", answer());
        // The first transaction listed for the seeded user is the debit of 30.
        assertEquals("-30", Seed.call("show_transection.aspx", "mobileno", "9811111111").getJSONArray("Msg").getJSONObject(0).getString("amount"));
    }
}
