/*
 * Hosts the main screen: a toolbar with a drawer toggle, a navigation drawer whose entries swap
 * fragments into one container, and a notification badge. The fragments are created once in
 * onCreate and reused. The badge is driven by a count passed in the launching intent. Tapping the
 * notification icon opens the status screen and resets that count. onCreate also starts a sync
 * service and, while the session reports the challenge as incomplete, registers a receiver whose
 * broadcasts mark matching challenges in the dashboard fragment as installed. That receiver is
 * unregistered in onDestroy, and Back closes the drawer first, then asks before exiting.
 */
package com.lanleren.cash.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanleren.cash.R;
import com.lanleren.cash.app.Challenge;
import com.lanleren.cash.fragment.AboutUs;
import com.lanleren.cash.fragment.Dashboard;
import com.lanleren.cash.fragment.Invite;
import com.lanleren.cash.fragment.MonthlyApp;
import com.lanleren.cash.fragment.Myearning;
import com.lanleren.cash.fragment.Mynetwork;
import com.lanleren.cash.fragment.Password;
import com.lanleren.cash.fragment.Promotion;
import com.lanleren.cash.fragment.Redeem;
import com.lanleren.cash.fragment.Shopping;
import com.lanleren.cash.fragment.Support;
import com.lanleren.cash.fragment.Terms;
import com.lanleren.cash.fragment.Transactions;
import com.lanleren.cash.fragment.WeeklyApp;
import com.lanleren.cash.helper.CircularTextView;
import com.lanleren.cash.helper.DividerItemDecoration;
import com.lanleren.cash.helper.SessionManager;
import com.lanleren.cash.helper.UpdateAppStatus;

public class MainDashboard extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    /**
     * Read by the redeem drawer entry, which opens the password screen only when this exceeds 200;
     * being static, it is shared by every instance and outlives any single activity.
     */
    public static int balance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_dashboard);
     // The session must exist before the challenge check near the end of onCreate and before
     // markChallengeInstalled reads it.
     session = new SessionManager(this);
        iv_notification = (ImageView) findViewById(R.id.iv_notification);
        txt_count = (CircularTextView) findViewById(R.id.txt_count);
        fl_notification = (FrameLayout) findViewById(R.id.fl_notification);
        // A missing "count" extra reads as 0, so the badge starts hidden.
        count=getIntent().getIntExtra("count",0);





        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Assigned before the first swapFragment call, because swapFragment silently does nothing
        // while the manager is null.
        managerFragment = getSupportFragmentManager();
        // Each fragment instance is created once here and reused on every later selection of its
        // drawer entry; only the password screen is built fresh each time.
        dashboard = new Dashboard();
        mynetwork = new Mynetwork();
        invite = new Invite();
        myearning = new Myearning();
        shopping = new Shopping();
        redeem = new Redeem();
        aboutUs = new AboutUs();
        terms = new Terms();
        support = new Support();
        monthlyApp = new MonthlyApp();
        weeklyApp = new WeeklyApp();
        promotion = new Promotion();
        transactions= new Transactions();



        // The tag "dashboard" must match the one markChallengeInstalled looks up, or installed
        // challenges are never marked.
        swapFragment(dashboard, "dashboard");

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(MainDashboard.this, drawerLayout, toolbar,
                R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };

        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // Takes the first child of the navigation view as its menu list so a divider can be drawn
        // between items.
        NavigationMenuView navMenuView = (NavigationMenuView) navigationView.getChildAt(0);
        navMenuView.addItemDecoration(new DividerItemDecoration(this));
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The item is checked and the drawer closed before the swap, so the drawer
                // animates shut while the new fragment loads.
                menuItem.setChecked(true);
                drawerLayout.closeDrawers();

                switch (menuItem.getItemId()) {

                    case R.id.dashboard:
                        // Only the dashboard entry shows the notification frame and refreshes the
                        // badge; every other entry hides it with INVISIBLE, which keeps its space
                        // in the toolbar layout.
                        fl_notification.setVisibility(View.VISIBLE);
                        setCount();
                        swapFragment(dashboard, "dashboard");
                        break;

                    case R.id.mynetwork:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(mynetwork,"network");
                        break;

                    case R.id.myearning:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(myearning,"earning");
                        break;

                    case R.id.invite:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(invite,"invite");
                        break;

                    case R.id.shopping:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(shopping,"shopping");
                        break;

                    case R.id.Monthly:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(monthlyApp,"monthly");
                        break;

                    case R.id.Weekly:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(weeklyApp,"weekly");
                        break;

                    case R.id.promotion:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(promotion,"promotion");
                        break;

                    case R.id.redeem:
                        // Strictly greater than 200: a balance of 200 shows the toast and leaves
                        // the current fragment and notification frame unchanged, while 201 opens
                        // the password screen.
                        if(balance > 200)
                        {
                            fl_notification.setVisibility(View.INVISIBLE);
                            swapFragment(new Password(),"password");
                        }
                        else{
                            Toast.makeText(MainDashboard.this,
                                    getString(R.string.redeem_not_activated), Toast.LENGTH_LONG)
                                    .show();
                        }

                        break;

                        case R.id.transactions:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(transactions,"transaction");
                        break;

                    case R.id.about:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(aboutUs,"about");

                        break;

                    case R.id.terms:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(terms,"terms");

                        break;


                    case R.id.support:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(support,"support");

                        break;
                }
                return false;
            }
        });

        iv_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is cleared after starting the status screen, so the badge disappears
                // once the user has looked at the notifications.
                startActivity(new Intent(MainDashboard.this, StatusNotificationActivity.class));
                count=0;
                setCount();
            }
        });

        // Shows the badge for the count taken from the intent.
        setCount();

        Intent intent = new Intent(Intent.ACTION_SYNC, null, this, UpdateAppStatus.class);
        // Starts the status service with a sync action; it runs independently of the receiver
        // registered below.
        startService(intent);

        // The receiver is registered only while the challenge is incomplete; otherwise
        // updateReceiver stays null, which onDestroy relies on to skip unregistering.
        if(!session.getChallengeComplete())
        {
            updateReceiver=new UpdateReceiver();
            IntentFilter filter=new IntentFilter();
            // Broadcasts with this action are delivered to UpdateReceiver.onReceive.
            filter.addAction("my_action");
            registerReceiver(updateReceiver,filter);
        }


    }

    private Promotion promotion;
    private WeeklyApp weeklyApp;
    private MonthlyApp monthlyApp;
    private Support support;
    private Terms terms;
    private Redeem redeem;
    private AboutUs aboutUs;
    private Shopping shopping;
    private Myearning myearning;
    private Invite invite;
    private Mynetwork mynetwork;
    private Dashboard dashboard;
    private NavigationView navigationView;
    private FragmentManager managerFragment;
    private int count = 0;
    private UpdateReceiver updateReceiver;
    private CircularTextView txt_count;
    private ImageView iv_notification;
    private FrameLayout fl_notification;
    private Transactions transactions;
    SessionManager session;
    /**
     * Example: count 3 shows "3" and makes the badge visible; a count of 0 or below writes "0" and
     * removes the badge from layout with GONE.
     */
    private void setCount()
    {
        if (count > 0) {
            txt_count.setText(String.valueOf(count));
            txt_count.setVisibility(View.VISIBLE);
        } else {
            txt_count.setText("0");
            txt_count.setVisibility(View.GONE);
        }
    }



    @Override
    public void onBackPressed() {

        // A first Back press with the drawer open only closes it; the exit confirmation appears
        // only once the drawer is shut.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            showDialog();
        }
    }

    private void showDialog() {

        // YES finishes the activity, while NO cancels the dialog and stays on the current screen.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainDashboard.this);
        alertDialogBuilder.setMessage("Are you sure you want to exit?");
        alertDialogBuilder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Replaces whatever is in the container and tags the new fragment. No back stack entry is
     * added, so Back never returns to a previous fragment. The call does nothing if the manager
     * has not been set yet.
     */
    public void swapFragment(Fragment fragment,String tag) {
        if (managerFragment != null) {
            managerFragment.beginTransaction()
                    .replace(R.id.rl_container, fragment,tag)
                    .commit();
        }
    }

    // Marks the challenge for the given package as installed in the visible dashboard.
    public void markChallengeInstalled(String pkg_Name) {

        // Once the session reports the challenge complete, incoming broadcasts change nothing.
        if(!session.getChallengeComplete())
        {
            if (managerFragment != null)
            {
                try {
                    // findFragmentByTag returns null when the dashboard is not currently added,
                    // such as after another drawer entry replaced it, so updates arriving then are
                    // dropped.
                    Dashboard dashboard=  ((Dashboard) managerFragment.findFragmentByTag("dashboard"));
                    if(dashboard!=null)
                    {
                        // A linear scan that sets status 2 on the first challenge whose package
                        // name matches, then stops; later entries with the same package stay
                        // unchanged.
                        for(int i=0;i<dashboard.challengeArrayList.size();i++)
                        {
                            Challenge challenge=dashboard.challengeArrayList.get(i);
                            if(challenge.getPkgname().equals(pkg_Name))
                            {
                                challenge.setStatus(2);
                                dashboard.challengeArrayList.set(i,challenge);
                                break;
                            }
                        }

                        // The adapter is refreshed even when no challenge matched.
                        dashboard.challangeAdapterDataSetChanged();

                    }

                } catch (Exception e) {
                    // Any exception, such as a failed cast when the tag names another fragment
                    // type, is printed and swallowed so a broadcast cannot crash the activity.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {

        if(updateReceiver!=null)
        {
            // Unregistering only what was registered avoids the IllegalArgumentException that
            // unregisterReceiver throws for an unknown receiver.
            unregisterReceiver(updateReceiver);
        }

        super.onDestroy();
    }

    /**
     * Being an inner class, the receiver calls markChallengeInstalled on the activity that
     * registered it.
     */
    class UpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing state extra reads as 0 and is ignored; only state 1 marks the package
            // named in "pkgName" as installed.
            if(intent.getIntExtra("state",0)==1)
            {
                markChallengeInstalled(intent.getStringExtra("pkgName"));
            }
            else if(intent.getIntExtra("state",0)==2)
            {

            }
        }
    }
}
