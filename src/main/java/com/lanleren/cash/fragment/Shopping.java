/*
 * Loads a shopping list from the server into a vertical RecyclerView of ShopDetails rows that use
 * the item_shopping layout. onViewCreated finds the list through the host activity, gives it a
 * linear layout and calls getData. getData shows a non-cancelable progress dialog and queues one
 * GET on the shared queue. A Status other than "1" or an empty array gives an empty adapter and a
 * "No record found" toast. A JSON error or a network failure leaves any earlier adapter in place.
 */
package com.lanleren.cash.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.cash.Activity.MainDashboard;
import com.lanleren.cash.R;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.helper.RecyclerViewAdapter;
import com.lanleren.cash.helper.ShopDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shopping extends Fragment {

    private MainDashboard mActivity;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shopping, container, false);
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
        // The lookup goes through the activity rather than the fragment's own view, so it finds
        // the first recycler_shopping anywhere in the activity's layout.
        recyclerView = (RecyclerView) getFragmentActivity().findViewById(R.id.recycler_shopping);
        recyclerView.setLayoutManager(new LinearLayoutManager(getFragmentActivity()));
        getData();
    }

    private void getData() {

        final ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://rewardhub.example/ShoppingList.aspx", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // The dialog is closed before parsing, so a malformed reply still releases the
                // screen.
                progressDialog.cancel();
                try {
                    // A new list is built for each reply, so the adapter gets its own list and
                    // nothing from an earlier reply carries over.
                    List<ShopDetails> shopDetailsArrayList = new ArrayList<>();
                    if (response.getString("Status").equalsIgnoreCase("1")) {

                        // Rows come from the challenge array. Each entry needs Logo, Url, Title,
                        // id, Liner and Pkgname, passed in that order to ShopDetails. A missing
                        // key throws JSONException, so that reply sets no adapter.
                        JSONArray jsonArray = response.getJSONArray("challenge");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            shopDetailsArrayList.add(new ShopDetails(jsonObject.getString("Logo"),
                                    jsonObject.getString("Url"),
                                    jsonObject.getString("Title"),
                                    jsonObject.getString("id"),
                                    jsonObject.getString("Liner"),
                                    jsonObject.getString("Pkgname")));
                        }
                    }
                    if (shopDetailsArrayList.isEmpty()) {
                        Toast.makeText(getFragmentActivity(), "No record found", Toast.LENGTH_SHORT).show();
                    }
                    // A new adapter is set on every successful parse, including an empty one.
                    recyclerView.setAdapter(new RecyclerViewAdapter(getFragmentActivity(), shopDetailsArrayList, R.layout.item_shopping));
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
                // MyApplication turns the error type into a single toast.
                MyApplication.getInstance().handleVolleyError(error);
            }
        });

        // The shopping_req tag lets the shared queue cancel this request by tag.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "shopping_req");
    }
}
