/*
 * Lists per-app status rows fetched from the server, inside StatusNotificationActivity.
 * onViewCreated binds a RecyclerView to an adapter over the activity's appStatusModelList, then
 * requests data only while the activity's appList flag is still 0. The list, the flag and the
 * progress dialog all live on the activity. A recreated fragment therefore redisplays rows already
 * fetched instead of requesting them again. A successful response carrying a message list appends
 * rows and sets the flag to 1.
 */
package com.lanleren.cash.fragment;

import android.content.Context;
import android.net.Uri;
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
import com.google.gson.Gson;
import com.lanleren.cash.Activity.StatusNotificationActivity;
import com.lanleren.cash.Adapters.AppStatusAdapter;
import com.lanleren.cash.Models.AppStatusModel;
import com.lanleren.cash.R;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.helper.SessionManager;

import org.json.JSONObject;

public class AppStatus extends Fragment {

    private RecyclerView app_status_recycler;
    private StatusNotificationActivity mActivity;
    private AppStatusAdapter appStatusAdapter;
    private SessionManager sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_status,
                container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the fragment only works when hosted by StatusNotificationActivity, whose
        // shared list, flag and dialog it uses.
        mActivity = (StatusNotificationActivity) context;
    }

    /**
     * Each call creates a new fragment; no instance is cached.
     */
    public static AppStatus getInstance() {
        return new AppStatus();
    }

    private StatusNotificationActivity getFragmentActivity() {
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before checkData, because getData reads the user id from this session manager.
        sessionManager = MyApplication.getInstance().getSessionManager();
        initializeViews();
        // The adapter must exist before checkData, because the response callback calls
        // notifyDataSetChanged on it.
        setUpRecyclerView();
        checkData();
    }

    private void initializeViews() {
        // Looked up through the host activity's hierarchy, not through this fragment's own view.
        app_status_recycler = (RecyclerView) getFragmentActivity().findViewById(R.id.app_status_recycler);
    }

    private void setUpRecyclerView() {
        app_status_recycler.setLayoutManager(new LinearLayoutManager(getFragmentActivity(), LinearLayoutManager.VERTICAL, false));
        // Tells RecyclerView that its own size does not depend on adapter contents, so item
        // changes skip a full relayout of the list.
        app_status_recycler.setHasFixedSize(true);
        // The adapter is built over the activity's list, the same list that getData later fills.
        appStatusAdapter = new AppStatusAdapter(getFragmentActivity(), mActivity.appStatusModelList);
        app_status_recycler.setAdapter(appStatusAdapter);
    }

    private void checkData() {
        // 0 means no successful load yet. For example, after a load sets the flag to 1, reopening
        // this tab reuses the rows with no new request.
        if (mActivity.appList == 0) {
            getData();
        }
    }

    private void getData() {
        // Shown before queuing the request. Both the success and error callbacks cancel it.
        mActivity.progressDialog.show();
        // appendQueryParameter URL-encodes the user id into the mobileno parameter.
        Uri builtUri = Uri.parse("https://api.example/app_install.aspx").buildUpon().appendQueryParameter("mobileno", sessionManager.getKeyUserid()).build();
        // With a null request body, Volley's JsonObjectRequest sends a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(),
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final Gson gson = new Gson();
                AppStatusModel appStatusModel = gson.fromJson(response.toString(), AppStatusModel.class);
                // Only status "1", ignoring case, counts as success.
                if (appStatusModel.getStatus().equalsIgnoreCase("1")) {
                    // A successful status with no list adds nothing and leaves the flag at 0, so
                    // the next view creation requests again.
                    if (appStatusModel.getMsg() != null) {
                        mActivity.appStatusModelList.addAll(appStatusModel.getMsg());
                        appStatusAdapter.notifyDataSetChanged();
                        // Marks the data as loaded so checkData skips the request from now on.
                        mActivity.appList = 1;
                    }
                } else {
                    // The flag stays 0, so a later view creation retries the request.
                    Toast.makeText(getFragmentActivity(), getFragmentActivity().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                }
                // The check avoids cancelling a dialog that was already dismissed.
                if (mActivity.progressDialog.isShowing()) {
                    mActivity.progressDialog.cancel();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Shared application-level error handling. The flag is not changed, so the next
                // view creation retries.
                MyApplication.getInstance().handleVolleyError(error);
                if (mActivity.progressDialog.isShowing()) {
                    mActivity.progressDialog.cancel();
                }
            }
        }
        );
        // The application's queue sends the request. Volley delivers both callbacks on the main
        // thread, so they can update views directly.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
