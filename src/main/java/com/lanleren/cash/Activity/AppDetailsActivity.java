/*
 * Shows one offer passed in the launching Intent's "bundle" extra, fetches its instruction steps
 * from a web endpoint, then reveals the offer's details. onCreate binds the views, starts
 * getInstructions with the bundle's id, wires the install button and registers UpdateReceiver. A
 * successful response adds one row per instruction to ll_list and then calls showdata. showdata
 * fills the views from the bundle and picks either the install button or a footer message from the
 * bundle's status. Later, the receiver swaps the button for a thank-you message when a broadcast
 * reports the matching package, and onDestroy unregisters it.
 */
package com.lanleren.cash.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.cash.Manifest;
import com.lanleren.cash.R;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.helper.CustomTextView;
import com.lanleren.cash.helper.IpGetter;
import com.lanleren.cash.helper.SQLiteDb;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailsActivity extends AppCompatActivity {

    ImageView iv_logo;
    CustomTextView txt_title, txt_liner, txt_instruction, txt_footer;
    Button btn_install;
    SQLiteDb sql;
    Bundle bundle;
    DisplayImageOptions options;
    UpdateReceiver updateReceiver;
    Toolbar toolbar;
    LayoutInflater inflater;
    LinearLayout ll_list;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_details);

        // Defaults to 1 when the extra is absent; it is only used as the type passed to
        // sql.add_app in showdata.
        type = getIntent().getIntExtra("type", 1);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        inflater=LayoutInflater.from(this);
        ll_list= (LinearLayout) findViewById(R.id.ll_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sql = new SQLiteDb(this);
        bundle = getIntent().getBundleExtra("bundle");
        // With no bundle only the toast is shown: no views are bound, no request is sent and no
        // receiver is registered, so updateReceiver stays null.
        if (bundle == null) {
            Toast.makeText(AppDetailsActivity.this, "Error!!!", Toast.LENGTH_SHORT).show();
        } else {
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.logo)
                    .showImageOnFail(R.drawable.logo)
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();

            iv_logo = (ImageView) findViewById(R.id.iv_logo);
            txt_title = (CustomTextView) findViewById(R.id.txt_title);
            txt_liner = (CustomTextView) findViewById(R.id.txt_linear);
            txt_instruction = (CustomTextView) findViewById(R.id.txt_instruction);
            txt_footer = (CustomTextView) findViewById(R.id.txt_footer);
            btn_install = (Button) findViewById(R.id.btn_click);

            // The views above must already be bound, because showdata uses them from inside the
            // response callback.
            getInstructions(bundle.getString("id"));

            btn_install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The offer link is only opened when a usable IP address is available
                    String ipAddress = IpGetter.getIpAddress(AppDetailsActivity.this);
                    if (!ipAddress.equalsIgnoreCase("0.0.0.0")) {
                       // Stores the address on the application object before the offer link is
                       // opened.
                       MyApplication.getInstance().setIpAddress(ipAddress);
                       Uri uri = Uri.parse(bundle.getString("link"));

                       if (uri != null) {
                           Intent browse = new Intent(Intent.ACTION_VIEW, uri);
                           startActivity(browse);
                       }
                    } else {

                        Toast.makeText(AppDetailsActivity.this,getString(R.string.not_allowed), Toast.LENGTH_SHORT).show();
                    }

                }
            });

            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("my_action");
            // Passing a broadcast permission means only senders holding C2D_MESSAGE can deliver
            // "my_action" to this receiver.
            registerReceiver(updateReceiver, intentFilter, Manifest.permission.C2D_MESSAGE, null);

        }


    }


    /**
     * Shows a non-cancelable progress dialog and sends a Volley GET (null body) with the id as the
     * App_id query parameter. Every path closes the dialog: success, a Status other than "1", a
     * JSON parse error, and a network error.
     */
    private void getInstructions(final  String id) {
        final ProgressDialog progressDialog = new ProgressDialog(AppDetailsActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        Uri builtUri = Uri.parse("http://rewards.example/instruction.aspx").buildUpon()
                .appendQueryParameter("App_id", id)
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Status is read as a string and compared case-insensitively, so "1" means
                    // success.
                    if (response.getString("Status").equalsIgnoreCase("1")) {

                        JSONArray Instruction = response.getJSONArray("Instruction");
                        for (int i = 0; i < Instruction.length(); i++) {
                            JSONObject json = Instruction.getJSONObject(i);
                            // The row is inflated with attachToRoot false so ll_list's layout
                            // params apply, then added explicitly. Rows keep the array's order,
                            // one per entry's "title". An empty array adds no rows, but showdata
                            // still runs.
                            View view = inflater.inflate(R.layout.instruction_item, ll_list, false);
                            // This local is the row's own text view, not the txt_instruction field
                            // of the activity.
                            CustomTextView txt_instruction = (CustomTextView) view.findViewById(R.id.txt_instruction);
                            txt_instruction.setText(json.getString("title"));
                            ll_list.addView(view);

                        }

                        // The details are only revealed here. A failed status, parse error or
                        // network error leaves them as the layout defines them.
                        showdata(id);

                    } else {
                        Toast.makeText(AppDetailsActivity.this, "No record found", Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.cancel();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.cancel();
                MyApplication.getInstance().handleVolleyError(error);
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "instructions");

    }

    /**
     * Fills the views from the launching bundle, not from the response; id is used only for the
     * database record.
     */
    void showdata(String id) {
        Typeface customFont = Typeface.createFromAsset(getAssets(), "font.otf");
        ImageLoader.getInstance().displayImage(bundle.getString("logo"), iv_logo, options);
        txt_title.setText(Html.fromHtml("<b>" + bundle.getString("title") + "</b>"));
        txt_liner.setText(bundle.getString("liner"));
        iv_logo.setVisibility(View.VISIBLE);
        txt_title.setVisibility(View.VISIBLE);
        txt_liner.setVisibility(View.VISIBLE);
        txt_instruction.setVisibility(View.VISIBLE);

        // -1: already installed, 0/1: installable, anything else: install completed
        int status = bundle.getInt("status", 0);
        if (status == -1) {
            txt_footer.setText("This app already installed");
            txt_footer.setVisibility(View.VISIBLE);
        } else if (status == 0 || status == 1) {
            sql.add_app(id,bundle.getString("pkgName"),type);
            btn_install.setVisibility(View.VISIBLE);
            btn_install.setTypeface(customFont);

            btn_install.setText(Html.fromHtml("<b>Install</b>"));
        } else {
            txt_footer.setText("Thank you for installing the app.");
            txt_footer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Reacts only to broadcasts whose "state" extra is 1 (a missing state defaults to 0 and is
     * ignored). It compares "pkgName" case-insensitively with the bundle's package name. On a
     * match the button becomes INVISIBLE, keeping its layout space, and the thank-you footer is
     * shown.
     */
    class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("state", 0) == 1) {
                String pckName = intent.getStringExtra("pkgName");
                if (bundle != null && bundle.getString("pkgName").equalsIgnoreCase(pckName)) {
                    btn_install.setVisibility(View.INVISIBLE);
                    txt_footer.setText("Thank you for installing the app.");
                    txt_footer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Required because the receiver is only registered when a bundle was supplied.
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
        super.onDestroy();
    }
}
