/*
 * Lists the user's message history fetched from the server, inside StatusNotificationActivity.
 * onViewCreated binds a RecyclerView to an adapter over the activity's messageList, then requests
 * data only while the activity's msgList flag is still 0. The list, the flag and the progress
 * dialog all live on the activity, so a recreated fragment shows rows already fetched without
 * another request. A successful response carrying messages appends them and sets the flag to 1.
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
import com.lanleren.cash.Adapters.MessageHistoryAdapter;
import com.lanleren.cash.Models.MessageHistoryModel;
import com.lanleren.cash.R;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.helper.SessionManager;

import org.json.JSONObject;

public class MessageHistory extends Fragment {
    private RecyclerView message_recycler;
    private StatusNotificationActivity mActivity;
    private MessageHistoryAdapter adapter;
    private SessionManager sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_history,
                container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to StatusNotificationActivity, whose messageList, msgList
        // flag and progress dialog it uses.
        mActivity = (StatusNotificationActivity) context;
    }

    /**
     * Each call creates a new fragment; nothing is cached.
     */
    public static MessageHistory getInstance() {
        return new MessageHistory();
    }

    private StatusNotificationActivity getFragmentActivity() {
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before checkData, because getData reads the user id from it.
        sessionManager = MyApplication.getInstance().getSessionManager();
        initializelayout();
        // The adapter must exist before the fetch, because the response callback calls
        // notifyDataSetChanged on it.
        setUpRecyclerView();
        checkData();
    }

    private void initializelayout() {
        // Found through the host activity's view hierarchy, not this fragment's own view.
        message_recycler = (RecyclerView) getFragmentActivity().findViewById(R.id.message_recycler);
    }

    private void setUpRecyclerView() {
        message_recycler.setLayoutManager(new LinearLayoutManager(getFragmentActivity(), LinearLayoutManager.VERTICAL, false));
        message_recycler.setHasFixedSize(true);
        // The adapter is built over the activity's list, the same list that getData fills.
        adapter = new MessageHistoryAdapter(getFragmentActivity(), mActivity.messageList);
        message_recycler.setAdapter(adapter);
    }

    private void checkData() {
        // 0 means no successful load yet. After a load sets the flag to 1, reopening the tab
        // reuses the stored messages.
        if (mActivity.msgList == 0) {
            getData();
        }
    }

    private void getData() {
        // Shown before queuing the request and cancelled in both the success and error callbacks.
        mActivity.progressDialog.show();
        // The user id is URL-encoded into the mobileno query parameter.
        Uri builtUri = Uri.parse("https://api.example/user_msg.aspx").buildUpon().appendQueryParameter("mobileno", sessionManager.getKeyUserid()).build();
        // A null request body makes this a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(),
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final Gson gson = new Gson();
                MessageHistoryModel messageHistoryModel = gson.fromJson(response.toString(), MessageHistoryModel.class);
                // Only status "1", ignoring case, counts as success.
                if (messageHistoryModel.getStatus().equalsIgnoreCase("1")) {
                    // A success with no list adds nothing and leaves the flag at 0, so the next
                    // view creation requests again.
                    if (messageHistoryModel.getMsg() != null) {
                        mActivity.messageList.addAll(messageHistoryModel.getMsg());
                        adapter.notifyDataSetChanged();
                        mActivity.msgList = 1;
                    }
                } else {
                    // The flag stays 0, so the request is retried the next time the view is
                    // created.
                    Toast.makeText(getFragmentActivity(), getFragmentActivity().getString(R.string.try_later), Toast.LENGTH_SHORT).show();
                }
                if (mActivity.progressDialog.isShowing()) {
                    mActivity.progressDialog.cancel();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Shared application-level error handling. The flag is untouched, so a later view
                // creation retries.
                MyApplication.getInstance().handleVolleyError(error);
                if (mActivity.progressDialog.isShowing()) {
                    mActivity.progressDialog.cancel();
                }
            }
        }
        );
        // Volley delivers the callbacks on the main thread, so they can update the adapter and
        // dialog directly.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
