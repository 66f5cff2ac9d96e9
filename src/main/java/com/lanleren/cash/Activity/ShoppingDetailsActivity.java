/*
 * Shows one shopping offer whose id, title, logo, url, liner and package name arrive as Intent
 * extras. onCreate fetches the offer's instruction list by id, and only a "1" status adds the
 * instruction rows and calls showdata, which fills in and reveals the logo, title, liner and
 * button. The button records the offer in the app's SQLite store with the value 2 and then opens
 * the offer url with ACTION_VIEW.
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

public class ShoppingDetailsActivity extends AppCompatActivity
{
    Toolbar toolbar;
    ImageView banner;
    Button btn_click;
    LinearLayout ll_list;
    CustomTextView txt_title;
    CustomTextView txt_liner;
    CustomTextView txt_instruction;
    /**
     * Read from Intent extras in onCreate; any extra the sender leaves out is null here.
     */
    String ids,title,logo,url,Liner,Pkgname;
    LayoutInflater inflater;
    DisplayImageOptions options;
    /**
     * The shared database instance from MyApplication; the click handler writes to it.
     */
    private SQLiteDb sqLiteDb;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_details);


        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sqLiteDb = MyApplication.getInstance().getSqLiteDb();

        inflater=LayoutInflater.from(ShoppingDetailsActivity.this);

        ll_list=(LinearLayout)findViewById(R.id.ll_list);
        // Extra keys are case-sensitive: "id", "title" and "logo" are lowercase, while "Url",
        // "Liner" and "Pkgname" are capitalized, and the sender must use the same spellings.
        ids=getIntent().getStringExtra("id");
        title=getIntent().getStringExtra("title");
        logo=getIntent().getStringExtra("logo");
        url=getIntent().getStringExtra("Url");
        Liner=getIntent().getStringExtra("Liner");
        Pkgname=getIntent().getStringExtra("Pkgname");

        banner=(ImageView)findViewById(R.id.iv_logo);
        txt_title=(CustomTextView)findViewById(R.id.txt_title);
        txt_liner=(CustomTextView)findViewById(R.id.txt_linear);
        txt_instruction=(CustomTextView)findViewById(R.id.txt_instruction);
        btn_click=(Button)findViewById(R.id.btn_click);

        // The bundled logo drawable stands in for an empty or failed image URI. RGB_565 uses 2
        // bytes per pixel, half of ARGB_8888. Images fade in over 300 ms.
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


        // The request runs at once; showdata is reached only from its successful response.
        getInstructions(ids);


        btn_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failed database write is logged and ignored, so the browser still opens.
                try {
                    sqLiteDb.add_app(ids, Pkgname, 2);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The url extra opens in whatever app handles ACTION_VIEW for that URI.
                Intent browse = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                startActivity(browse);

            }
        });
    }
    /**
     * Fetches the instructions for an app id. With status "1" it appends one row per entry of the
     * "Instruction" array and then reveals the header; any other status shows "No record found".
     */
    private void getInstructions(String id)
    {
        final ProgressDialog progressDialog = new ProgressDialog(ShoppingDetailsActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        Uri builtUri = Uri.parse("http://rewards.example/instruction.aspx").buildUpon()
                .appendQueryParameter("App_id", id)
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("Status").equalsIgnoreCase("1"))
                    {
                        JSONArray array=response.getJSONArray("Instruction");
                        // Rows are inflated with attachToRoot false and then added one by one, so
                        // they appear in array order after any existing children of ll_list.
                        for (int i=0;i<array.length();i++)
                        {
                            JSONObject json=array.getJSONObject(i);

                            View view=inflater.inflate(R.layout.instruction_item, ll_list, false);
                            // This local shadows the field txt_instruction and refers to the text
                            // view inside the row.
                            CustomTextView txt_instruction=(CustomTextView)view.findViewById(R.id.txt_instruction);
                            txt_instruction.setText(json.getString("title"));

                            ll_list.addView(view);
                        }
                        // Runs after every row is added. An empty array still reveals the header
                        // with no instruction rows.
                        showdata();
                    }else {
                        Toast.makeText(ShoppingDetailsActivity.this, "No record found", Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed after both branches. A JSONException, for example from a row
                    // lacking "title", is dismissed in the catch, leaving the rows added so far
                    // and an unrevealed header.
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
        // Tagged "instructions" when queued on the shared request queue.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "instructions");
    }

    /**
     * Fills the header from the Intent extras and makes each part visible.
     */
    void showdata()
    {
        // Loaded from the assets folder on each call; it is applied only to the button.
        Typeface customFont = Typeface.createFromAsset(getAssets(), "font.otf");
        // Set Logo
        ImageLoader.getInstance().displayImage(logo, banner, options);
        banner.setVisibility(View.VISIBLE);

        // Set Title
        txt_title.setText(Html.fromHtml("<b>" + title + "</b>"));
        txt_title.setVisibility(View.VISIBLE);

        // Set Liner
        txt_liner.setText(Liner);
        txt_liner.setVisibility(View.VISIBLE);
        // This field view is made visible here, but its text is not set anywhere in this class.
        txt_instruction.setVisibility(View.VISIBLE);

        // The button text is set as bold HTML and given the asset font loaded above.
        btn_click.setText(Html.fromHtml("<b>Shop Now</b>"));
        btn_click.setTypeface(customFont);
        btn_click.setVisibility(View.VISIBLE);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId()==android.R.id.home){

            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
