/*
 * Lists share templates fetched for the current user. A tap opens the system share chooser with
 * that template's text, a fixed invite link and the user's referrer id. onViewCreated creates the
 * session and wires the list, then getData shows a blocking progress dialog and queues the
 * request. Each reply rebuilds templates, and that one list backs both the SimpleAdapter and the
 * tap handler, so list positions and template indices line up.
 */
package com.lanleren.cash.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.cash.Activity.MainDashboard;
import com.lanleren.cash.R;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.helper.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promotion extends Fragment {

    private MainDashboard mActivity;
    private ListView listView;
    private SessionManager session;
    /**
     * Each entry maps Title and Text to strings, the two keys the adapter binds.
     */
    private ArrayList<HashMap<String, String>> templates = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promotion, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a MainDashboard.
        mActivity = (MainDashboard) context;
    }

    private MainDashboard getFragmentActivity() {
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(getFragmentActivity());
        // The lookup goes through the activity rather than the fragment's own view, so it finds
        // the first list_promotion anywhere in the activity's layout.
        listView = (ListView) getFragmentActivity().findViewById(R.id.list_promotion);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Hey! checkout this new app.");
                // The text is the template's Text, a space, the link, a blank line, then "Referrer
                // Id : " and the id. For example, Text "Try it" gives "Try it <link>\n\nReferrer
                // Id : <id>".
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, templates.get(position).get("Text") + " http://invite.example/app\n\n" + "Referrer Id : " + session.getKeyReferId());
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
        });
        getData();
    }

    private void getData() {

        final ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        Uri builtUri = Uri.parse("https://rewards.example/promotion.aspx").buildUpon()
                .appendQueryParameter("mobileno", session.getKeyUserid())
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // The dialog is closed before parsing, so a malformed reply still releases the
                // screen.
                progressDialog.cancel();
                try {
                    // Clearing first means a reply whose Status is not "1" ends with an empty list
                    // and the "No record found" toast instead of stale rows.
                    templates.clear();
                    if (response.getString("Status").equalsIgnoreCase("1")) {
                        JSONArray jsonArray = response.getJSONArray("Template");
                        // A missing Title or Text in any entry throws JSONException. That jumps to
                        // the catch and shows the server toast without setting a new adapter.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            HashMap<String, String> template = new HashMap<>();
                            template.put("Title", jsonObject.getString("Title"));
                            template.put("Text", jsonObject.getString("Text"));
                            templates.add(template);
                        }
                    }
                    if (templates.isEmpty()) {
                        Toast.makeText(getFragmentActivity(), "No record found", Toast.LENGTH_SHORT).show();
                    }
                    // A new adapter is set on every successful parse, even an empty one.
                    // simple_list_item_2 shows Title in text1 and Text in text2.
                    listView.setAdapter(new SimpleAdapter(getFragmentActivity(), templates, android.R.layout.simple_list_item_2,
                            new String[]{"Title", "Text"}, new int[]{android.R.id.text1, android.R.id.text2}));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getFragmentActivity(), "Unable to reach our server.", Toast.LENGTH_SHORT).show();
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

        // The promotion_req tag lets the shared queue cancel this request by tag.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "promotion_req");
    }
}
