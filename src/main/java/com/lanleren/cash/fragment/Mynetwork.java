/*
 * Browses the user's referral network as a drill-down stack. The first request loads the session
 * user's direct members with step 0. Tapping a member whose count is not "0" loads that member's
 * members with step 1, and the back icon returns to the previous level. Each successful response
 * builds a NetworkList from the parsed members, pushes it onto finallist and rebinds the list and
 * header views to it. The back handler pops finallist and rebinds to the new top without any
 * network call, so finallist is the only record of the path taken.
 */
package com.lanleren.cash.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.cash.Activity.MainDashboard;
import com.lanleren.cash.R;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.helper.CircularTextView;
import com.lanleren.cash.helper.CustomTextView;
import com.lanleren.cash.helper.Network;
import com.lanleren.cash.helper.NetworkList;
import com.lanleren.cash.helper.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mynetwork extends Fragment {

    ListView listView;
    CustomTextView txt_name, txt_mobile, txt_head;
    CircularTextView txt_count;
    ImageView iv_back;
    SessionManager sessionManager;
    /**
     * Navigation stack: index 0 holds the root level and the last element is the one on screen. It
     * is pushed only on a successful response and popped only by the back icon.
     */
    ArrayList<NetworkList> finallist = new ArrayList<>();
    NetworkAdapter networkAdapter = null;

    public Mynetwork() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mynetwork, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainDashboard) context;
    }

    private MainDashboard mActivity;

    private MainDashboard getFragmentActivity() {
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sessionManager = new SessionManager(getFragmentActivity());

        // Views come from this fragment's inflated view, so these IDs need only exist in
        // fragment_mynetwork.
        listView = (ListView) view.findViewById(R.id.listView);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        txt_name = (CustomTextView) view.findViewById(R.id.txt_name);
        txt_mobile = (CustomTextView) view.findViewById(R.id.txt_mobile);
        txt_count = (CircularTextView) view.findViewById(R.id.txt_count);

        txt_head = (CustomTextView) view.findViewById(R.id.txt_head);
        txt_head.setText(Html.fromHtml("<b>MY NETWORK</b>"));

        // Root level: the session user id is sent as the mobile number with step 0, and the
        // session username labels the header.
        getNetworkData(sessionManager.getKeyUserid(), sessionManager.getKeyUsername(), 0);
        // Runs right after the request is queued, before its response listener can fire, because
        // Volley delivers responses later on the main thread. The stack therefore starts empty and
        // the root response becomes element 0.
        finallist.clear();

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pop and show: with size 3, the top is removed, size becomes 2 and element 1 is
                // shown, and back stays visible until only the root remains. With one element or
                // none, nothing is removed and the icon is simply hidden.
                int size = finallist.size();
                if (size > 1) {
                    finallist.remove(size - 1);
                    size = finallist.size();
                    NetworkList networkList = finallist.get(size - 1);
                    txt_name.setText("Network For : " + networkList.getName());
                    txt_mobile.setText("Mobile : " + networkList.getMobile());
                    ArrayList<Network> list = networkList.getList();
                    txt_count.setText(list.size() + "");

                    networkAdapter = new Mynetwork.NetworkAdapter(getFragmentActivity(), list);
                    listView.setAdapter(networkAdapter);
                    networkAdapter.notifyDataSetChanged();

                    // Reaching the root hides the back icon, since there is nothing left to pop.
                    if (size <= 1) {
                        iv_back.setVisibility(View.INVISIBLE);
                    }

                } else {
                    iv_back.setVisibility(View.INVISIBLE);
                }


            }
        });
    }

    /**
     * Requests one level of the network for the given mobile number; step is 0 for the root and 1
     * for a tapped member. The name and the mobile number also label the header. The user cannot
     * dismiss the progress dialog, and each listener path cancels it.
     */
    private void getNetworkData(String mobile, final String name, final int step) {
        final ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();


        Uri builtUri = Uri.parse("https://rewards.example/NetworkCount.aspx").buildUpon()
                .appendQueryParameter("mobileNo", mobile)
                .appendQueryParameter("step", String.valueOf(step))
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // On any Status other than "1", nothing is pushed, so the stack and
                            // the shown level stay as they were and only a toast appears.
                            if (response.getString("Status").equalsIgnoreCase("1")) {
                                JSONArray arrnetwork = response.getJSONArray("Network");
                                Network network;
                                ArrayList<Network> temp = new ArrayList<>();

                                for (int i = 0; i < arrnetwork.length(); i++) {
                                    JSONObject jsonObject = arrnetwork.getJSONObject(i);
                                    // Each JSON object must carry all eight keys, including "User
                                    // Name" with its space. Any missing key throws JSONException,
                                    // and the whole level is dropped before anything is pushed.
                                    network = new Network(jsonObject.getString("id"), jsonObject.getString("User Name"),
                                            jsonObject.getString("Email_id"), jsonObject.getString("Mobile_No"),
                                            jsonObject.getString("Count"), jsonObject.getString("App_Count"),
                                            jsonObject.getString("Challange_Status"), jsonObject.getString("display_mobile"));
                                    temp.add(network);
                                }
                                // The header count is the number of members returned for this
                                // level, not the Count field of any member.
                                txt_count.setText(arrnetwork.length() + "");
                                txt_name.setText("Network For : " + name);
                                txt_mobile.setText("Mobile : " + mobile);


                                finallist.add(new NetworkList(temp, mobile, name));

                                // Back becomes visible once a second level is on the stack; a
                                // stack holding only the root hides it.
                                if (finallist.size() > 1) {
                                    iv_back.setVisibility(View.VISIBLE);
                                } else {
                                    iv_back.setVisibility(View.INVISIBLE);
                                }

                                networkAdapter = new NetworkAdapter(getFragmentActivity(), temp);
                                listView.setAdapter(networkAdapter);
                                networkAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getFragmentActivity(), "No record found", Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.cancel();
                        } catch (JSONException e) {
                             e.printStackTrace();
                            progressDialog.cancel();
                            Toast.makeText(getFragmentActivity(), "Unable to reach server.", Toast.LENGTH_SHORT).show();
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
        // Allows 50000 ms for the first attempt and then one retry, whose timeout grows by
        // Volley's default backoff multiplier, before the error listener runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest,
                "network_request");
    }


    /**
     * Adapter over one level's members. A row click can drill down by calling getNetworkData on
     * the enclosing fragment.
     */
    public class NetworkAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        Context context;
        ArrayList<Network> list;

        public NetworkAdapter(Context context, ArrayList<Network> list) {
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
        public View getView(final int position, final View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused; the Holder only
            // groups this call's lookups.
            Holder holder = new Holder();
            Network network = list.get(position);

            View rowView = inflater.inflate(R.layout.network_item, null);
            holder.name = (TextView) rowView.findViewById(R.id.txt_name);
            holder.count = (CircularTextView) rowView.findViewById(R.id.txt_count);
            holder.app_count = (CircularTextView) rowView.findViewById(R.id.txt_app_count);
            holder.number = (CustomTextView) rowView.findViewById(R.id.txt_number);
            holder.iv_box_status = rowView.findViewById(R.id.iv_box_status);

            holder.name.setText(network.getName());
            holder.count.setText(network.getCount());
            holder.app_count.setText(network.getApp_count());
            holder.number.setText(network.getDisplayMobile());

            // A Challange_Status of "True", in any case, colours the status box green; every other
            // value, such as "False" or an empty string, gives red.
            if (network.getChallange_Status().equalsIgnoreCase("True")) {
                holder.iv_box_status.setBackgroundColor(getResources().getColor(R.color.green));
            } else {
                holder.iv_box_status.setBackgroundColor(getResources().getColor(R.color.red));
            }

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the member again by the captured position from this adapter's list,
                    // which is the level that was shown when the row was built.
                    Network network = list.get(position);
                    String count = network.getCount();

                    // Count is compared as text, so only the exact string "0" blocks drilling
                    // down; any other value sends a step 1 request for that member.
                    if (!count.equalsIgnoreCase("0")) {
                        // The member's mobile number and name become the next level's request and
                        // header. The new level is pushed only if that response succeeds.
                        getNetworkData(network.getMobile(), network.getName(), 1);
                    } else {
                        Toast.makeText(getFragmentActivity(), "No more users.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return rowView;
        }

        class Holder {
            TextView name;
            CircularTextView count, app_count;
            CustomTextView number;
            View iv_box_status;
        }
    }
}
