/*
 * Shows a banner offer described by separate Intent extras, fetches its instruction steps from the
 * banner endpoint, then reveals the banner's details. onCreate copies the extras into fields,
 * binds the views and starts getInstructions with the id. A successful response adds one row per
 * instruction to ll_list and then calls showdata. showdata fills the views from the stored extras
 * and labels the button by AppType. A click records app banners in the shared SQLiteDb and opens
 * the Url extra.
 */
package com.lanleren.cash.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.lanleren.cash.R;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.helper.CustomTextView;
import com.lanleren.cash.helper.SQLiteDb;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerDetailsActivity extends AppCompatActivity {

    ImageView banner;
    CustomTextView txt_title,txt_liner,txt_instruction;
    Button btn_click;
    DisplayImageOptions options;
    /**
     * Filled from Intent extras in onCreate and read later by showdata and the click listener. A
     * missing extra leaves its field null.
     */
    String title,logo,url,AppType,Liner,Pkgname,ids;
    SQLiteDb sql;
    LayoutInflater inflater;
    LinearLayout ll_list;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_details);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Uses the database instance held by the application object rather than creating a new
        // one.
        sql = MyApplication.getInstance().getSqLiteDb();

        inflater=LayoutInflater.from(this);
        ll_list= (LinearLayout) findViewById(R.id.ll_list);

        ids = getIntent().getStringExtra("id");
        title=getIntent().getStringExtra("title");
        logo=getIntent().getStringExtra("logo");
        url=getIntent().getStringExtra("Url");
        AppType=getIntent().getStringExtra("AppType");
        Liner=getIntent().getStringExtra("Liner");
        Pkgname=getIntent().getStringExtra("Pkgname");

        banner= (ImageView) findViewById(R.id.iv_logo);
        txt_title= (CustomTextView) findViewById(R.id.txt_title);
        txt_liner= (CustomTextView) findViewById(R.id.txt_linear);
        txt_instruction = (CustomTextView) findViewById(R.id.txt_instruction);
        btn_click= (Button) findViewById(R.id.btn_click);


        options=new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.logo)
                .showImageOnFail(R.drawable.logo)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // The button stays hidden until showdata reveals it after a successful response.
        getInstructions(ids);

        btn_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // App banners are recorded so the install can be tracked later
                if (AppType.equalsIgnoreCase("1")) {
                    // Records the banner with the fixed type 3, whereas the app details screen
                    // passes the type from its Intent.
                    sql.add_app(ids, Pkgname, 3);
                }
                // Runs for every AppType, so both install and shop banners open the Url extra with
                // ACTION_VIEW.
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browse);

            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog and sends a Volley GET with the id as App_id. Every
     * path closes the dialog: success, a Status other than "1", a JSON parse error, and a network
     * error.
     */
    private void getInstructions(final  String id) {
        final ProgressDialog progressDialog = new ProgressDialog(BannerDetailsActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        Uri builtUri = Uri.parse("http://rewards.example/Banner_Instruction.aspx").buildUpon()
                .appendQueryParameter("App_id", id)
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("Status").equalsIgnoreCase("1")) {

                        JSONArray Instruction = response.getJSONArray("Instruction");
                        for (int i = 0; i < Instruction.length(); i++) {
                            JSONObject json = Instruction.getJSONObject(i);
                            // Each entry's "title" becomes one row, in array order. Rows are
                            // inflated unattached so ll_list's layout params apply. An empty array
                            // adds no rows, but showdata still runs.
                            View view = inflater.inflate(R.layout.instruction_item, ll_list, false);
                            CustomTextView txt_instruction = (CustomTextView) view.findViewById(R.id.txt_instruction);
                            txt_instruction.setText(json.getString("title"));
                            ll_list.addView(view);

                        }

                        // The details are only revealed on a successful status.
                        showdata();

                    } else {
                        Toast.makeText(BannerDetailsActivity.this, "No record found", Toast.LENGTH_SHORT).show();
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
                // Network and server errors are handed to the application object after the dialog
                // closes.
                MyApplication.getInstance().handleVolleyError(error);
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "instructions");

    }

    /**
     * Uses only the values stored from the extras; the response contributes nothing beyond the
     * instruction rows.
     */
    void showdata() {
        Typeface customFont = Typeface.createFromAsset(getAssets(), "font.otf");
        ImageLoader.getInstance().displayImage(logo, banner, options);
        banner.setVisibility(View.VISIBLE);

        txt_title.setText(Html.fromHtml("<b>" + title + "</b>"));
        txt_title.setVisibility(View.VISIBLE);

        txt_liner.setText(Liner);
        txt_liner.setVisibility(View.VISIBLE);
        txt_instruction.setVisibility(View.VISIBLE);

        // "1" (case-insensitive) labels the button "Install App"; any other value, for example
        // "2", gives "Shop Now".
        if (AppType.equalsIgnoreCase("1")) {
            btn_click.setText(Html.fromHtml("<b>Install App</b>"));
        } else {
            btn_click.setText(Html.fromHtml("<b>Shop Now</b>"));
        }
        btn_click.setTypeface(customFont);
        btn_click.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
