/*
 * Shows three tabs (app status, messages and notifications) in a ViewPager tied to a TabLayout,
 * with a toolbar up arrow that closes the screen. Public lists, counters and one progress dialog
 * are kept on the activity so other code can use them. The page count and the tab titles both come
 * from TITLES. getItem maps position 0 and position 1 to their own fragments and sends every other
 * position to the notification tab.
 */
package com.lanleren.cash.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lanleren.cash.Models.AppStatusModel;
import com.lanleren.cash.Models.MessageHistoryModel;
import com.lanleren.cash.Models.NotificationModel;
import com.lanleren.cash.R;
import com.lanleren.cash.fragment.AppStatus;
import com.lanleren.cash.fragment.MessageHistory;
import com.lanleren.cash.fragment.NotificationHistory;

import java.util.ArrayList;
import java.util.List;

public class StatusNotificationActivity extends AppCompatActivity {

    // Lists and loaded flags live here so the tabs keep their data when the pager recreates them.
    public List<AppStatusModel.Message> appStatusModelList = new ArrayList<>();
    public List<MessageHistoryModel.Message> messageList = new ArrayList<>();
    public List<NotificationModel> notificationModelList = new ArrayList<>();
    /**
     * Nothing in this class reads or writes these three ints, so their meaning rests with the code
     * that uses them.
     */
    public int appList, msgList, notificationList;
    public ProgressDialog progressDialog;

    private static final String[] TITLES = {"App Status", "Messages", "Notifications"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_notification);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because setSupportActionBar was just called. The up
        // arrow this enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // One non-cancelable dialog is built here and exposed through the public field. It is
        // never shown by this class itself.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return AppStatus.getInstance();
                    case 1:
                        return MessageHistory.getInstance();
                    default:
                        return NotificationHistory.getInstance();
                }
            }

            @Override
            public int getCount() {
                // The count comes from TITLES, so getPageTitle cannot index past the array. Adding
                // a tab needs both a new title and a new case in getItem.
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home, which is the up arrow, just finishes this screen. The call still falls through
            // to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
