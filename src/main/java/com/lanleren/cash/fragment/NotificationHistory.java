/*
 * Shows stored notifications in a vertical RecyclerView inside StatusNotificationActivity, and
 * hands the activity's notificationModelList to the adapter instead of keeping a list of its own.
 * After the view is created, the database handle comes from the application, the list widget is
 * looked up and bound, and the data is loaded only while the activity's notificationList flag is
 * 0. Loading first asks SQLiteDb to delete notifications, then refills the shared list from the
 * database and sets the flag to 1. Later creations of this fragment therefore show the list the
 * activity already holds and do not query again.
 */
package com.lanleren.cash.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanleren.cash.Activity.StatusNotificationActivity;
import com.lanleren.cash.Adapters.NotificationHistoryAdapter;
import com.lanleren.cash.R;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.helper.SQLiteDb;

public class NotificationHistory extends Fragment {

    private StatusNotificationActivity mActivity;
    private RecyclerView notification_recycler;
    private NotificationHistoryAdapter adapter;
    private SQLiteDb sqLiteDb;

    public NotificationHistory(){}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_history, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast means the fragment can only be attached to StatusNotificationActivity; any
        // other host throws ClassCastException here.
        mActivity = (StatusNotificationActivity) context;
    }

    public static NotificationHistory getInstance(){
        return new NotificationHistory();
    }

    private StatusNotificationActivity getFragmentActivity() {
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sqLiteDb=MyApplication.getInstance().getSqLiteDb();
        // Order matters: the recycler must be found before setUpRecyclerView binds it, and the
        // adapter must exist before getData calls notifyDataSetChanged.
        initializelayout();
        setUpRecyclerView();
        getData();

    }

    private void initializelayout() {
        notification_recycler=(RecyclerView)getFragmentActivity().findViewById(R.id.notification_recycler);
    }
    private void setUpRecyclerView(){
        notification_recycler.setLayoutManager(new LinearLayoutManager(getFragmentActivity(),LinearLayoutManager.VERTICAL,false));
        // Tells RecyclerView that changes to the items never change its own size, so it can skip a
        // full relayout when the data changes.
        notification_recycler.setHasFixedSize(true);
        adapter = new NotificationHistoryAdapter(getFragmentActivity(),mActivity.notificationModelList);
        notification_recycler.setAdapter(adapter);
    }
    private void getData() {
        // The activity-level flag makes this load run once per activity: 0 means not loaded yet,
        // and it is set to 1 once the list has been refilled.
        if(mActivity.notificationList==0) {
            sqLiteDb.deleteNotification();
            mActivity.notificationModelList.clear();
            mActivity.notificationModelList.addAll(sqLiteDb.getNotificationModelList());
            adapter.notifyDataSetChanged();
            mActivity.notificationList=1;
        }
    }
}
