/*
 * Builds the main dashboard: a banner slider, earnings and sponsor details, a shop list, a grid of
 * apps to install, a local audio clip player and recharge shortcuts. onViewCreated finds its
 * widgets through the host activity, wires the listeners and starts a chain of network requests.
 * Each later request starts inside the previous one's response handler, so content fills in the
 * order banners, earnings, shop items, then the app grid. A handler-driven runnable moves the
 * banner pager every five seconds. It stops while the user drags the pager and in onPause. The app
 * grid's progress is counted from a local database, and once enough installs are recorded a
 * completion request is sent whose success flips a session flag that changes which app list is
 * loaded.
 */
package com.lanleren.cash.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.cash.Activity.AppDetailsActivity;
import com.lanleren.cash.Activity.MainDashboard;
import com.lanleren.cash.Activity.recharge.MobileRechargeActivity;
import com.lanleren.cash.Adapters.ImagePagerAdapter;
import com.lanleren.cash.R;
import com.lanleren.cash.app.Challenge;
import com.lanleren.cash.app.Constants;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.helper.ChallengeAdapter;
import com.lanleren.cash.helper.CirclePageIndicator;
import com.lanleren.cash.helper.CustomTextView;
import com.lanleren.cash.helper.ExpandableHeightGridView;
import com.lanleren.cash.helper.IpGetter;
import com.lanleren.cash.helper.RecyclerViewAdapter;
import com.lanleren.cash.helper.SQLiteDb;
import com.lanleren.cash.helper.SessionManager;
import com.lanleren.cash.helper.ShopDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class Dashboard extends Fragment implements View.OnClickListener {


    /**
     * Banner pager; its adapter is replaced on every banner response and animateViewPager moves it
     * forward.
     */
    private ViewPager viewPager;
    private CirclePageIndicator circlePageIndicator;
    /**
     * Milliseconds between automatic banner changes, also used as the first delay after a finger
     * is lifted.
     */
    private static final long ANIM_VIEWPAGER_DELAY = 5000;
    /**
     * One map per banner with keys id, logo, title, Url, Pkgname, AppType and Liner; its size when
     * runnable() runs sets the page after which the slider wraps to the first one.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerViewAdapter recyclerViewAdapter = null;
    /**
     * Views owned by the activity's layout, looked up once in onViewCreated and filled from the
     * session or from the earnings response.
     */
    private CustomTextView txt_name, txt_refer, txt_scroll, txt_total_earning, txt_today_earning, txt_sponsor_name, txt_sponsor_id, txt_sponsor_mobile, txt_pending;
    private ExpandableHeightGridView gridView;
    /**
     * Grid clicks read this list by position, so it must hold the same items, in the same order,
     * as the adapter last set on gridView.
     */
    public List<Challenge> challengeArrayList = new ArrayList<>();
    private SwipeRefreshLayout swipe_refresh_layout;
    private ScrollView scrollView;
    /**
     * Shop entries for the horizontal list, cleared and rebuilt on each successful shopping
     * response.
     */
    private List<ShopDetails> shopDetailsArrayList = new ArrayList<>();
    private ChallengeAdapter challengeAdapter;
    private SessionManager session;
    /**
     * Host activity cached in onAttach and used in place of getActivity() throughout.
     */
    private MainDashboard mActivity;
    private  TextView txt_remaining,txt_download;
    private  RelativeLayout rl_bottom;
    /**
     * Local record of the apps in the grid; gives each one's status and the count of completed
     * installs.
     */
    private SQLiteDb sqLiteDb;


    private ImageView iv_play;
    private SeekBar seekBar;
    /**
     * Created in onViewCreated from a raw resource and released in onDestroy; updateSeekBarTime
     * reads its position.
     */
    private MediaPlayer mediaPlayer;
    private CustomTextView txt_timer;

    /**
     * Recharge tiles, all routed to this fragment's onClick.
     */
    private LinearLayout ll_mobile_recharge,ll_dth_recharge,ll_electricity_recharge,ll_education_recharge;

    /**
     * Null until runnable() first runs, which replaces it with a new Handler each time.
     */
    private Handler handler;
    /**
     * Auto-slide step built by runnable(); it reposts itself until stopSliding becomes true.
     */
    private   Runnable animateViewPager;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public Dashboard() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only inflates the layout; every lookup and listener is set up later in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only be attached to a MainDashboard; any other host
        // throws ClassCastException here.
        mActivity = (MainDashboard) context;

    }

    /**
     * Returns the activity cached in onAttach, which every lookup, dialog and intent in this class
     * uses as its context.
     */
    private MainDashboard getFragmentActivity() {
        return mActivity;
    }

    /**
     * Looks up every widget through the activity's findViewById rather than the passed view, so
     * each ID resolves to the first match in the whole activity tree.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(getFragmentActivity());
        sqLiteDb = new SQLiteDb(getFragmentActivity());

        rl_bottom = (RelativeLayout)getFragmentActivity(). findViewById(R.id.rl_bottom);
        txt_remaining = (TextView)getFragmentActivity(). findViewById(R.id.txt_remaining);
        txt_download =(TextView) getFragmentActivity().findViewById(R.id.txt_download);
        txt_scroll = (CustomTextView)getFragmentActivity(). findViewById(R.id.txt_flash);
        // Selecting the view lets a marquee-ellipsized TextView scroll its text.
        txt_scroll.setSelected(true);
        ll_mobile_recharge =(LinearLayout) getFragmentActivity().findViewById(R.id.ll_mobile_recharge);
        ll_dth_recharge =(LinearLayout) getFragmentActivity().findViewById(R.id.ll_dth_recharge);
        ll_electricity_recharge =(LinearLayout) getFragmentActivity().findViewById(R.id.ll_electricity_recharge);
        ll_education_recharge =(LinearLayout) getFragmentActivity().findViewById(R.id.ll_education_recharge);
        swipe_refresh_layout = (SwipeRefreshLayout)getFragmentActivity(). findViewById(R.id.swipe_refresh_layout);
        scrollView = (ScrollView) getFragmentActivity().findViewById(R.id.sl_dashboard);
        viewPager = (ViewPager)getFragmentActivity(). findViewById(R.id.pager);
        circlePageIndicator = (CirclePageIndicator)getFragmentActivity(). findViewById(R.id.indicator);
        txt_name = (CustomTextView) getFragmentActivity().findViewById(R.id.txt_name);
        txt_refer = (CustomTextView)getFragmentActivity().findViewById(R.id.txt_referId);
        txt_total_earning = (CustomTextView)getFragmentActivity(). findViewById(R.id.txt_total_earning);
        txt_today_earning = (CustomTextView) getFragmentActivity().findViewById(R.id.txt_today_earning);
        txt_sponsor_id = (CustomTextView) getFragmentActivity().findViewById(R.id.txt_sponsor_id);
        txt_sponsor_name = (CustomTextView) getFragmentActivity().findViewById(R.id.txt_sponsor_name);
        txt_sponsor_mobile = (CustomTextView) getFragmentActivity().findViewById(R.id.txt_sponsor_mobile);
        txt_pending = (CustomTextView) getFragmentActivity().findViewById(R.id.txt_pending_amount);

        recyclerView = (RecyclerView) getFragmentActivity().findViewById(R.id.recycler_view_list);
        gridView = (ExpandableHeightGridView)getFragmentActivity(). findViewById(R.id.gridview);

        recyclerView.setHasFixedSize(true);
        // Shop items scroll sideways; fixed size tells the list its bounds do not change with
        // adapter contents.
        recyclerView.setLayoutManager(new LinearLayoutManager(getFragmentActivity(), LinearLayoutManager.HORIZONTAL, false));

        // Html.fromHtml renders the username in bold after the greeting.
        txt_name.setText(Html.fromHtml("Welcome <b>" + session.getKeyUsername() + "</b>"));
        txt_refer.setText("Ref. Id : " + session.getKeyReferId());

        iv_play = (ImageView) getFragmentActivity().findViewById(R.id.iv_play);
        txt_timer = (CustomTextView)getFragmentActivity().findViewById(R.id.txt_timer);
        seekBar = (SeekBar) getFragmentActivity().findViewById(R.id.seekBar);
        seekBar.setClickable(false);
        // Duration and seek bar maximum share the player's millisecond unit, so a progress value
        // can be the playback position itself.
        mediaPlayer = MediaPlayer.create(getFragmentActivity(),R.raw.audio);
        finalTime = mediaPlayer.getDuration();
        seekBar.setMax(finalTime);
        // Turns the duration into mm:ss, for example 125000 ms gives 2 minutes and 125 - 120 = 5
        // seconds, so "02:05".
        timer = String.format(Locale.ENGLISH,"%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes( finalTime),
                TimeUnit.MILLISECONDS.toSeconds(finalTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(finalTime))
        );

        // The label starts at zero elapsed time and keeps this total as its right half.
        txt_timer.setText("00:00 / "+timer);

        // Consumes every touch, so the user cannot drag the seek bar; only updateSeekBarTime moves
        // it.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });



        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While playing, a tap pauses playback and cancels the 100 ms update loop so the
                // bar and label freeze.
                if(mediaPlayer.isPlaying()){

                    iv_play.setImageResource(R.drawable.play);
                    mediaPlayer.pause();

                    durationHandler.removeCallbacks(updateSeekBarTime);

                }else{
                    // Otherwise playback resumes from the current position, the bar is synced at
                    // once, and the update loop is scheduled.
                    mediaPlayer.start();
                     timeElapsed = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress(timeElapsed);
                    durationHandler.postDelayed(updateSeekBarTime, 100);
                    iv_play.setImageResource(R.drawable.pause);
                }
            }
        });

        // At the end of the clip the player is rewound and paused, and the bar, label, icon and
        // update loop are all reset so the next tap plays from the start.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                seekBar.setProgress(0);
                mediaPlayer.seekTo(0);
                mediaPlayer.pause();
                txt_timer.setText("00:00 / "+timer);
                iv_play.setImageResource(R.drawable.play);

                durationHandler.removeCallbacks(updateSeekBarTime);
            }
        });

        // Pull to refresh reruns the whole chain from the banner request; the spinner is turned
        // off in getAppData's success handler.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                swipe_refresh_layout.setRefreshing(true);

                getBannerdata();

            }
        });

        // Pull to refresh is enabled only while the scroll view is at the top, for example scrollY
        // 0 enables it and 40 disables it, so scrolling up inside the page is not taken as a
        // refresh.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = scrollView.getScrollY();
                if (scrollY == 0)
                    swipe_refresh_layout.setEnabled(true);
                else
                    swipe_refresh_layout.setEnabled(false);
            }
        });

        // First load of the request chain.
        getBannerdata();
        // Passes the tapped app's fields in a bundle, plus a type of 1, to the details screen.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Challenge challenge = challengeArrayList.get(position);
                Intent intent = new Intent(getFragmentActivity(), AppDetailsActivity.class);
                intent.putExtra("type", 1);
                Bundle bundle = new Bundle();
                bundle.putString("id", challenge.getId());
                bundle.putString("title", challenge.getTitle());
                bundle.putString("liner", challenge.getLiner());
                bundle.putString("link", challenge.getUrl());
                bundle.putString("logo", challenge.getLogo());
                bundle.putString("points", challenge.getPoints());
                bundle.putInt("status", challenge.getStatus());
                bundle.putString("pkgName",challenge.getPkgname());
                bundle.putString("banner",challenge.getBanner());
                intent.putExtra("bundle", bundle);
                startActivity(intent);

            }
        });

        // Controls the auto-slide around manual swipes: a move stops the loop once, and lifting
        // the finger rebuilds and reschedules it.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Keeps the parent views from taking over the touch while the pager is swiped.
                view.getParent().requestDisallowInterceptTouchEvent(true);

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:

                        // The loop restarts only when banners exist.
                        if(arrayList.size()>0){
                            stopSliding = false;
                            runnable();
                            handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);}
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // calls when user in process of swiping
                        if (handler != null && !stopSliding) {
                            stopSliding = true;
                            handler.removeCallbacks(animateViewPager);
                        }
                        break;
                }

                // Returning false leaves the event to the pager, so swiping still works.
                return false;
            }
        });

        // Disables pull to refresh whenever the pager is dragging or settling, so a sideways swipe
        // is not read as a pull down.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                if (state == ViewPager.SCROLL_STATE_IDLE)
                    // no scroll
                    swipe_refresh_layout.setEnabled(true);
                else
                    // scrolling
                    swipe_refresh_layout.setEnabled(false);
            }
        });

        txt_sponsor_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly to the sponsor number from the session; it
                // needs the CALL_PHONE permission.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:"+session.getKeySMobile()));
                startActivity(callIntent);
            }
        });
        // All four tiles share the fragment's onClick, which switches on the view ID.
        ll_mobile_recharge.setOnClickListener(this);
        ll_dth_recharge.setOnClickListener(this);
        ll_electricity_recharge.setOnClickListener(this);
        ll_education_recharge.setOnClickListener(this);


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Rebuilds the slide runnable and schedules it; this also makes handler non-null before
     * onPause uses it.
     */
    @Override
    public void onResume() {
        super.onResume();

        runnable();
        handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
    }

    /**
     * Builds, but does not post, a new slide runnable; every caller posts it after this returns.
     * The banner count is captured now, so after the list changes this must run again to pick up
     * the new wrap point.
     */
    public  void  runnable()
    {
        // For example, with 3 banners the runnable moves 0 to 1 to 2, then wraps back to 0.
        final int size = arrayList.size();
        if (handler != null) handler.removeCallbacks(animateViewPager); // one slide loop at a time
        handler = new Handler();
        animateViewPager = new Runnable() {
            @Override
            public void run() {
                // Once stopSliding is true the step neither moves the pager nor reposts, which
                // ends the loop until runnable() is called again.
                if (!stopSliding) {
                    if (viewPager.getCurrentItem() == size-1) {
                        viewPager.setCurrentItem(0);
                    } else {

                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    }
                    // Reposting from inside the step is what keeps the slide loop going.
                    handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
                }
            }
        };
    }


    /**
     * First request of the chain: loads banners for the user ID under a non-cancelable progress
     * dialog. On status "1" it fills the pager and calls getData; otherwise it shows a toast and
     * the chain stops.
     */
    private void getBannerdata() {

        final ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

        Uri builtUri = Uri.parse("https://rewardhub.example/BannerMaster.aspx").buildUpon()
                .appendQueryParameter("mobileno", session.getKeyUserid())
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    progressDialog.cancel();
                    // The list is emptied before the status check, so a non-"1" response leaves it
                    // empty.
                    arrayList.clear();

                    // getString throws JSONException when a key is missing; the catch below closes
                    // the dialog and shows a toast.
                    if (response.getString("Status").equalsIgnoreCase("1")) {

                        JSONArray jsonArray = response.getJSONArray("challenge");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject json = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id", json.getString("id"));
                            map.put("logo", json.getString("Logo"));
                            map.put("title", json.getString("Title"));
                            map.put("Url", json.getString("Url"));
                            map.put("Pkgname", json.getString("Pkgname"));
                            map.put("AppType", json.getString("AppType"));
                            map.put("Liner", json.getString("Liner"));

                            arrayList.add(map);
                        }

                        // A new adapter per response; the indicator is rebound so its dots match
                        // the new page count.
                        ImagePagerAdapter imageAdapter = new ImagePagerAdapter(getFragmentActivity(), arrayList);
                        viewPager.setAdapter(imageAdapter);
                        viewPager.setCurrentItem(0);
                        circlePageIndicator.setViewPager(viewPager);

                        // Restarts the slide loop so it uses the new banner count.
                        runnable();
                        handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
                        getData();

                    } else {

                        Toast.makeText(getFragmentActivity(), "No record found", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A malformed response ends the chain here without starting getData.
                    e.printStackTrace();
                    progressDialog.cancel();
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

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest,"banner_req");

    }

    /**
     * Second request of the chain: asks for the user's earnings on today's date and shows them.
     * Only a status of "1" moves on to getShppingData.
     */
    private void getData() {

        final ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        // Builds today's date as four-digit year, month and day in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String currentDateandTime = simpleDateFormat.format(new Date());

        Uri builtUri = Uri.parse("https://rewardhub.example/DateEarning.aspx").buildUpon()
                .appendQueryParameter("MobileNo", session.getKeyUserid())
                .appendQueryParameter("Refdate", currentDateandTime)
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    if (response.getString("Status").equalsIgnoreCase("1")) {

                        JSONArray jsonArray = response.getJSONArray("TotamAmnt");
                        // Only the first array element is read; an empty array skips showdata but
                        // still continues the chain.
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String amt = jsonObject.getString("Amnt");
                            String todayamt = jsonObject.getString("TotaDateWise");
                            String totalPndgAmnt = jsonObject.getString("TotalPndgAmnt");

                            showdata(amt, todayamt,totalPndgAmnt);
                        }
                        getShppingData();

                    }
                    // The dialog is closed on both the "1" and non-"1" paths; the catch below
                    // covers malformed replies.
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

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Third request of the chain: loads the shop list with no parameters, then always moves on to
     * getAppData unless the response cannot be parsed or the request fails.
     */
    private void getShppingData() {

        final ProgressDialog dialog = new ProgressDialog(getFragmentActivity());
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://rewardhub.example/ShoppingList.aspx", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                dialog.cancel();
                try {
                    if (response.getString("Status").equalsIgnoreCase("1")) {

                        // Cleared only on status "1", so a non-"1" reply keeps the previous shop
                        // items on screen.
                        shopDetailsArrayList.clear();
                        JSONArray jsonArray = response.getJSONArray("challenge");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            ShopDetails shopDetails = new ShopDetails(jsonObject.getString("Logo"),
                                    jsonObject.getString("Url"),
                                    jsonObject.getString("Title"),
                                    jsonObject.getString("id"),
                                    jsonObject.getString("Liner"),
                                    jsonObject.getString("Pkgname"));

                            shopDetailsArrayList.add(shopDetails);
                        }

                        // A new adapter each time, bound to the item_shopping row layout.
                        recyclerViewAdapter = new RecyclerViewAdapter(getFragmentActivity(), shopDetailsArrayList, R.layout.item_shopping);
                        recyclerView.setAdapter(recyclerViewAdapter);

                        getAppData();
                    } else {

                        // The app grid still loads when there are no shop items.
                        getAppData();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.cancel();
                    Toast.makeText(getFragmentActivity(), "Unable to reach our server.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialog.cancel();
                MyApplication.getInstance().handleVolleyError(error);
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "shopping_req");
    }

    /**
     * Last request of the chain: the session's completion flag picks the app list endpoint. Each
     * entry becomes a Challenge whose status comes from the local database, and the grid, scroll
     * position, refresh spinner, bottom bar and rating prompt are updated afterwards.
     */
    private void getAppData() {

        final ProgressDialog dialog = new ProgressDialog(getFragmentActivity());
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();

        Uri builtUri= Uri.parse(session.getChallengeComplete()?"https://rewardhub.example/AppList.aspx":"https://rewardhub.example/chalengeList.aspx").buildUpon()
                .appendQueryParameter("mobileno", session.getKeyUserid())
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                dialog.cancel();

                try {

                    // There is no status check; a missing "challenge" array throws and only closes
                    // the dialog.
                    JSONArray jsonArray = response.getJSONArray("challenge");
                    challengeArrayList.clear();
                    // Stores the total app count, which updateRemainingText shows as the "of N
                    // apps" figure.
                    session.setKeySize(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // An app that is not installed, or one the database knows, takes its
                        // stored status; an app that is installed but not in the database gets -1.
                        Boolean result = Constants.isPackageExisted(getFragmentActivity(), jsonObject.getString("Pkgname"));
                        int res = sqLiteDb.isExists(jsonObject.getString("Pkgname"));

                        if (!result || res != 0) {

                            int status = sqLiteDb.getStatus(jsonObject.getString("Pkgname"));

                            challengeArrayList.add(new Challenge(jsonObject.getString("id"),
                                    jsonObject.getString("Liner"),
                                    jsonObject.getString("Title"),
                                    jsonObject.getString("Logo"),
                                    jsonObject.getString("Url"),
                                    jsonObject.getString("Points"),
                                    jsonObject.getString("Pkgname"),
                                    jsonObject.getString("Banner"), status));

                        } else {

                            challengeArrayList.add(new Challenge(jsonObject.getString("id"),
                                    jsonObject.getString("Liner"),
                                    jsonObject.getString("Title"),
                                    jsonObject.getString("Logo"),
                                    jsonObject.getString("Url"),
                                    jsonObject.getString("Points"),
                                    jsonObject.getString("Pkgname"),
                                    jsonObject.getString("Banner"), -1));
                        }
                    }

                    // The grid is rebuilt with a new adapter over the refreshed list, so grid
                    // positions match challengeArrayList again.
                    challengeAdapter = new ChallengeAdapter(getFragmentActivity(), challengeArrayList);
                    gridView.setAdapter(challengeAdapter);
                    gridView.setExpanded(true);
                    // Scrolling back to the top also lets the scroll listener re-enable pull to
                    // refresh.
                    scrollView.smoothScrollTo(0,0);

                    // Only this success path turns the refresh spinner off.
                    if (swipe_refresh_layout.isRefreshing()) {
                        swipe_refresh_layout.setRefreshing(false);
                    }

                    // Updates the bottom bar before the rating prompt is checked.
                    update();

                    showDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialog.cancel();
                MyApplication.getInstance().handleVolleyError(error);
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "request_challenge");
    }


    /**
     * Shows the rating sheet at most once per app run, and only after the challenge is complete
     * and the user has not chosen "never".
     */
    private void showDialog() {

        if(!session.getRating() && session.getChallengeComplete() && !MyApplication.getInstance().isRating()) {

            // The flag is set before the sheet appears, so later grid loads in the same run skip
            // it.
            MyApplication.getInstance().setRating(true);
            View dialogLayout = getFragmentActivity().getLayoutInflater().inflate(R.layout.dialog_rating, null);
             Button rate = (Button) dialogLayout.findViewById(R.id.btn_rate);
             TextView txt_later = (TextView) dialogLayout.findViewById(R.id.txt_later);
             TextView txt_never = (TextView) dialogLayout.findViewById(R.id.txt_never);

            final Dialog mBottomSheetDialog = new Dialog(getFragmentActivity(), R.style.MaterialDialogSheet);
            mBottomSheetDialog.setContentView(dialogLayout);
            mBottomSheetDialog.setCancelable(true);
            mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
            mBottomSheetDialog.show();

            txt_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialog.dismiss();
                    // "Later" only sets the in-app flag, so the sheet can come back in a later
                    // run.
                    MyApplication.getInstance().setRating(true);
                }
            });

            txt_never.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mBottomSheetDialog.dismiss();
                    // "Never" is saved in the session, which blocks the sheet for good.
                    session.setRating(true);
                }
            });

            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mBottomSheetDialog.dismiss();
                    // Opens the app's store page by package name through the market scheme; no
                    // flag is saved.
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getFragmentActivity().getPackageName()));
                    startActivity(rateIntent);
                }
            });

        }
    }



    /**
     * Writes the three amounts, each on a second line after a rupee sign, and fills the sponsor
     * fields from the session.
     */
    void showdata(String amt, String todayamt, String totalPndgAmnt) {

            txt_total_earning.setText("Total Income" + "\n₹" + amt);
            txt_today_earning.setText("Today's Income" + "\n₹" + todayamt);

            txt_pending.setText("Pending Amt" + "\n₹" + totalPndgAmnt);
            try {
                // The pending amount must be a whole number; a value such as "12.50" throws
                // NumberFormatException, which is caught, and balance keeps its old value.
                MainDashboard.balance = Integer.parseInt(totalPndgAmnt);
            }catch (Exception e){
                e.printStackTrace();
            }

        // Html.fromHtml lets the mobile number be shown underlined as a tappable link style.
        txt_sponsor_id.setText(Html.fromHtml("Id : "+session.getKeySId()));
        txt_sponsor_name.setText(Html.fromHtml("Name : "+session.getKeySName()));
        txt_sponsor_mobile.setText(Html.fromHtml("Mobile : <u>"+session.getKeySMobile()+"</u>"));
    }

    /**
     * With the challenge complete the download text is shown and the bottom bar hidden; otherwise
     * the challenge text and remaining count are shown.
     */
    private void update() {

        if (session.getChallengeComplete()) {

            txt_download.setText(getFragmentActivity().getString(R.string.downloadEarn));
            rl_bottom.setVisibility(View.GONE);

        } else {

            txt_download.setText(getFragmentActivity().getString(R.string.challenge_bucket));
            updateRemainingText();
        }
    }
    /**
     * Stops the slide loop while the fragment is not visible; onResume builds a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        // handler was set by runnable() in onResume, so it is not null here.
        handler.removeCallbacks(animateViewPager);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The seek bar loop is cancelled before the player is released, because that loop reads the
     * player's position.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, a pending update could run against a released player.
        durationHandler.removeCallbacks(updateSeekBarTime);
        mediaPlayer.release();
    }

    /**
     * Public entry point that refreshes the grid with the current list and recomputes the
     * remaining count.
     */
    public void challangeAdapterDataSetChanged() {

        if (challengeAdapter != null) {
            challengeAdapter.notifyDataSetChanged();
        }
        updateRemainingText();
    }
    /**
     * The target is nine completed installs: 3 recorded gives 9 - 3 = 6, so "You have to install 6
     * of N apps.", with N the stored list size. At 9 or more it thanks the user and reports
     * completion. Any exception hides the bottom bar.
     */
    private void updateRemainingText() {

        try {
            int count = 9 - sqLiteDb.getChallengeAppCountComplete();
            if (count > 0) {
                txt_remaining.setText("You have to install " + count + " of " + session.getKeySize() + " apps.");
            } else {
                txt_remaining.setText("Thank you for installing the apps.");
                // Runs on every call that reaches zero or less, not only the first.
                sendRequestToServer();
            }
        }catch (Exception e){
            e.printStackTrace();
            rl_bottom.setVisibility(View.GONE);

        }
    }

    /**
     * Reports challenge completion with the user ID and device IP address; errors are only logged.
     */
    private void sendRequestToServer() {

        String ipAddress =  IpGetter.getIpAddress(getFragmentActivity());
        // Builds a fresh SessionManager from the activity before reading the user ID.
        session = new SessionManager(getFragmentActivity());

        Uri builtUri = Uri.parse("https://rewardhub.example/challenge_complete.aspx").buildUpon()
                .appendQueryParameter("MobileNo", session.getKeyUserid())
                .appendQueryParameter("IPAdd", ipAddress)
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.getString("Status").equalsIgnoreCase("1")) {

                        // On success the local records are cleared and the completion flag set,
                        // which switches getAppData to the other list and update() to the
                        // completed branch on the next load.
                        sqLiteDb.deleteAllWithA();
                        session.setKeyChallengeComplete(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Handles only the four recharge tiles; any other ID falls through and does nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){

            // Only mobile recharge has a screen; the other three tiles show a not-available toast.
            case R.id.ll_mobile_recharge:

                startActivity(new Intent(getFragmentActivity(),MobileRechargeActivity.class));
                break;

            case R.id.ll_dth_recharge:
            case R.id.ll_electricity_recharge:
            case R.id.ll_education_recharge:

                Toast.makeText(getFragmentActivity(), getFragmentActivity().getString(R.string.not_available_for_now), Toast.LENGTH_SHORT).show();
                break;
        }
    }



    /**
     * True from the first drag movement on the pager until the finger is lifted; while true the
     * slide step stops reposting.
     */
    boolean stopSliding = false;
    /**
     * Clip length in milliseconds, read once in onViewCreated.
     */
    int finalTime = 0;
    /**
     * Last playback position read, in milliseconds.
     */
    int timeElapsed = 0;
    /**
     * Clip length as mm:ss, the fixed right half of the timer label.
     */
    private String timer = "";
    /**
     * Created when the fragment is constructed and bound to that thread's looper; it runs only
     * updateSeekBarTime.
     */
    private Handler durationHandler = new Handler();
    /**
     * Every 100 ms syncs the bar and label with the player, then reposts itself. It is stopped
     * only by removeCallbacks on pause, completion or destroy.
     */
    Runnable updateSeekBarTime = new Runnable() {
        @Override
        public void run() {
            //get current position
            timeElapsed = mediaPlayer.getCurrentPosition();
            //set seekbar progress
            seekBar.setProgress(timeElapsed);
            //show elapsed time
            double timeRemaining = finalTime - timeElapsed;
            // finalTime - timeRemaining equals timeElapsed, so the label shows elapsed time; for
            // example 65400 ms gives "01:05", shown as "01:05 / 02:05" for a 125 s clip.
            String remaing = String.format(Locale.ENGLISH,"%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes((long) (finalTime - timeRemaining)),
                    TimeUnit.MILLISECONDS.toSeconds((long) (finalTime - timeRemaining)) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) (finalTime - timeRemaining)))
            );

            txt_timer.setText(remaing+" / "+timer);
            //repeat again in 100 milliseconds
            durationHandler.postDelayed(this, 100);
        }
    };

}
