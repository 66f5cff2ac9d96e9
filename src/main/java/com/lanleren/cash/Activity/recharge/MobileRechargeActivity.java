/*
 * Collects a phone number, an operator and an amount, checks them, and sends one recharge request
 * for the logged-in user; the server's Message is shown in an alert. The operator comes from a
 * list dialog, and the choice comes back through the SelectorDialogResult callback into the
 * operator field and the button's label. The recharge button runs its checks in order and calls
 * recharge only when all of them pass. recharge shows a blocking progress dialog, queues a Volley
 * GET on the shared request queue, and closes the dialog in both the success and the error
 * callback.
 */
package com.lanleren.cash.Activity.recharge;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.cash.Listeners.SelectorDialogResult;
import com.lanleren.cash.R;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.helper.DialogUtils;
import com.lanleren.cash.helper.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileRechargeActivity extends AppCompatActivity implements SelectorDialogResult {

    EditText et_number, et_amount;
    Button btn_operator;
    /**
     * Stays empty until an operator is picked, and while it is empty the recharge checks stop at
     * the mandatory-details toast.
     */
    String operator = "";
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_recharge);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        session = new SessionManager(this);
        et_number = (EditText) findViewById(R.id.et_number);
        et_amount = (EditText) findViewById(R.id.et_amount);
        btn_operator = (Button) findViewById(R.id.btn_operator);

        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOperators(MobileRechargeActivity.this);
            }
        });

        findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = et_number.getText().toString().trim();
                String amount = et_amount.getText().toString().trim();
                // A non-numeric or out-of-range amount leaves value at 0, so it fails the value <=
                // 0 check below. For example, "12a" gives 0 and shows the invalid-amount toast.
                int value = 0;
                try {
                    value = Integer.parseInt(amount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Checks run in order and stop at the first failure. First any empty field, then a
                // number that is not exactly ten digits (for example "123456789" has nine), then a
                // non-positive amount such as "0" or "-5".
                if (number.length() == 0 || operator.length() == 0 || amount.length() == 0) {
                    Toast.makeText(MobileRechargeActivity.this, "Enter all mandatory details.", Toast.LENGTH_SHORT).show();
                } else if (!number.matches("\\d{10}")) {
                    Toast.makeText(MobileRechargeActivity.this, "Enter a valid 10 digit mobile number.", Toast.LENGTH_SHORT).show();
                } else if (value <= 0) {
                    Toast.makeText(MobileRechargeActivity.this, getString(R.string.enter_valid_amount), Toast.LENGTH_SHORT).show();
                } else {
                    recharge(number, value);
                }
            }
        });
    }

    /**
     * Lists the operators string array. A tap passes that row's string to the listener, here this
     * activity, and the item list dismisses the dialog.
     */
    private void showOperators(final SelectorDialogResult listener) {
        final String[] operators = getResources().getStringArray(R.array.operators);
        new AlertDialog.Builder(this, R.style.NativeDialogue)
                .setTitle("Select Operator")
                .setItems(operators, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.result(operators[which]);
                    }
                })
                .show();
    }

    @Override
    public void result(Object object) {
        // The cast holds because showOperators only ever passes a String taken from the array. The
        // button text mirrors the choice so the user can see it.
        operator = (String) object;
        btn_operator.setText(operator);
    }

    private void recharge(String number, int amount) {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        // The session's user id goes as mobileno and the typed number goes as number. Uri.Builder
        // encodes each value.
        Uri builtUri = Uri.parse("https://rewards.example/recharge.aspx").buildUpon()
                .appendQueryParameter("mobileno", session.getKeyUserid())
                .appendQueryParameter("number", number)
                .appendQueryParameter("operator", operator)
                .appendQueryParameter("amount", String.valueOf(amount))
                .build();

        // With a null body this JsonObjectRequest constructor sends a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // The dialog is closed before parsing, so the screen is released even when the
                // reply has no Message key. In that case a toast replaces the alert.
                progressDialog.cancel();
                try {
                    DialogUtils.showAlert(MobileRechargeActivity.this, getString(R.string.app_name), response.getString("Message"), "OK", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MobileRechargeActivity.this, "Unable to reach our server.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.cancel();
                // MyApplication turns the error type into a single toast.
                MyApplication.getInstance().handleVolleyError(error);
            }
        });

        // The recharge_req tag lets the shared queue cancel these requests by tag.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "recharge_req");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
