/*
 * Shows the user's earnings. After the view is created, it requests the earnings record for the
 * session user and today's date. It writes the name and the headline total into two header views,
 * and lists seven per-level amounts through the inner EarningAdapter. The response callback is the
 * only place the header and the list are filled. onAttach must come before onViewCreated, because
 * views, the dialog and the session are all reached through the MainDashboard it stores.
 */
package com.lanleren.cash.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.cash.Activity.MainDashboard;
import com.lanleren.cash.R;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.helper.CustomTextView;
import com.lanleren.cash.helper.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myearning extends Fragment {

    public Myearning() {
        // Required empty public constructor
    }

    CustomTextView txt_name, txt_earning;
    SessionManager session;
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_myearning, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment only works when hosted by MainDashboard; any other host
        // fails with ClassCastException.
        mActivity = (MainDashboard) context;
    }

    private MainDashboard mActivity;

    private MainDashboard getFragmentActivity() {
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txt_name = (CustomTextView) getFragmentActivity().findViewById(R.id.txt_name);
        txt_earning = (CustomTextView) getFragmentActivity().findViewById(R.id.txt_earning);
        // Created before getData, because both the request URL and the name header read from the
        // session.
        session = new SessionManager(getFragmentActivity());
        listView = (ListView) getFragmentActivity().findViewById(R.id.listView);
        getData();
    }

    /**
     * Queues a single request, guarded by a non-cancellable progress dialog that each listener
     * path cancels.
     */
    private void getData() {

        final ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        // Locale.ENGLISH keeps the formatted date in ASCII digits whatever the device locale. The
        // value is the device's local current day: a four-digit year, then a two-digit month and a
        // two-digit day, joined by dashes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String currentDateandTime = sdf.format(new Date());

        Uri builtUri = Uri.parse("https://rewards.example/Acc_forms.aspx").buildUpon()
                .appendQueryParameter("mobileno", session.getKeyUserid())
                .appendQueryParameter("date", currentDateandTime)
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only a Status of "1", in any case, fills the screen. Other values
                            // show a toast and leave the views as they were.
                            if (response.getString("Status").equalsIgnoreCase("1")) {
                                JSONArray arrearning = response.getJSONArray("TotamAmnt");
                                // Only the first element of the TotamAmnt array is read. An empty
                                // array makes getJSONObject throw JSONException, which shows the
                                // server toast.
                                JSONObject obj = arrearning.getJSONObject(0);

                                txt_name.setText(Html.fromHtml("<b>Name : </b>" + session.getKeyUsername()));
                                // Earn-0 is shown as the headline figure, prefixed with Rs; it is
                                // not part of the list below.
                                txt_earning.setText(Html.fromHtml("<b>Earning : </b>Rs " + obj.getString("Earn-0")));

                                // Earn-1 through Earn-7 become list positions 0 to 6, so the
                                // adapter's level label (position plus one) matches the key's
                                // number. A missing key throws before anything is bound.
                                ArrayList<String> list = new ArrayList<String>();
                                list.add(obj.getString("Earn-1"));
                                list.add(obj.getString("Earn-2"));
                                list.add(obj.getString("Earn-3"));
                                list.add(obj.getString("Earn-4"));
                                list.add(obj.getString("Earn-5"));
                                list.add(obj.getString("Earn-6"));
                                list.add(obj.getString("Earn-7"));

                                EarningAdapter earningAdapter = new EarningAdapter(getFragmentActivity(), list);
                                listView.setAdapter(earningAdapter);
                            } else {
                                Toast.makeText(getFragmentActivity(), "No record found", Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.cancel();


                        } catch (JSONException e) {
                             e.printStackTrace();
                            Toast.makeText(getFragmentActivity(), "Unable to reach our servers.", Toast.LENGTH_SHORT).show();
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

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest,
                "myearning_req");
    }

    /**
     * Adapter over plain strings. Each row shows a level number and an Rs amount on a background
     * colour picked by position.
     */
    public class EarningAdapter extends BaseAdapter {
        Context context;
        ArrayList<String> list;
        LayoutInflater inflater = null;

        public EarningAdapter(Context context, ArrayList<String> list) {
            this.context = context;
            this.list = list;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so the Holder
            // only groups this call's lookups and is never attached to the row.
            Holder holder = new Holder();
            String earning = "Rs " + list.get(position);

            View rowView = inflater.inflate(R.layout.item_earning, null);
            holder.level = (TextView) rowView.findViewById(R.id.txt_level);
            holder.level_earning = (TextView) rowView.findViewById(R.id.txt_level_earning);
            holder.rl_item = (RelativeLayout) rowView.findViewById(R.id.rl_item);
            // Color.parseColor needs a #RRGGBB string, and every branch of getColor returns one.
            holder.rl_item.setBackgroundColor(Color.parseColor(getColor(position)));

            // Position 0 is labelled Level : 1, so seven items run from 1 to 7. For example,
            // position 2 shows Level : 3 with the Earn-3 amount on #63AFE5.
            String strlevel = "Level : " + (position + 1);
            holder.level.setText(strlevel);
            holder.level_earning.setText(earning);
            return rowView;
        }

        /**
         * Maps positions 0 to 6 to fixed colours. Any other position, such as 7 or more, falls
         * back to #6983C8, which is the same as the position 6 colour.
         */
        private String getColor(int position) {
            String color = "#6983C8";
            switch (position) {
                case 0:
                    color = "#BF94EE";
                    break;

                case 1:
                    color = "#6A80E8";
                    break;

                case 2:
                    color = "#63AFE5";
                    break;

                case 3:
                    color = "#F4AC72";
                    break;

                case 4:
                    color = "#F58D73";
                    break;

                case 5:
                    color = "#F46370";
                    break;

                case 6:
                    color = "#6983C8";
                    break;
            }
            return color;
        }

        class Holder {
            TextView level, level_earning;
            RelativeLayout rl_item;
        }
    }
}
