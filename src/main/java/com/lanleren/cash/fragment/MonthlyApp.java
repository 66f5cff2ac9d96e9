/*
 * Shows the monthly contest list. Once the view exists, it requests the contest entries for the
 * session user and turns each JSON entry into a Challenge, whose status depends on whether its
 * package is installed and on what the local SQLite helper reports. It then binds the entries to a
 * ListView. Tapping a row packs that Challenge's fields into a Bundle and opens
 * AppDetailsActivity. challengeArrayList is shared by the response callback, the adapter and the
 * click listener, so a row position indexes straight into it. onAttach must run first, because the
 * views, the dialog and the package checks are all reached through the activity it stores.
 */
package com.lanleren.cash.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.cash.Activity.AppDetailsActivity;
import com.lanleren.cash.Activity.MainDashboard;
import com.lanleren.cash.R;
import com.lanleren.cash.app.Challenge;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.helper.ChallengeAdapter;
import com.lanleren.cash.helper.CustomTextView;
import com.lanleren.cash.helper.SQLiteDb;
import com.lanleren.cash.helper.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyApp extends Fragment {


    public MonthlyApp() {
        // Required empty public constructor
    }

    SQLiteDb sqLiteDb;
    CustomTextView txt_head;
    /**
     * Filled only by the response callback and cleared at the start of getData, so a repeated load
     * rebuilds the list instead of appending duplicates. The adapter and the click listener both
     * read this same list.
     */
    List<Challenge> challengeArrayList = new ArrayList<>();
    ListView listView;
    ChallengeAdapter challengeAdapter;
    private SessionManager sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_monthlyapp, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to MainDashboard; attaching it to any other activity throws
        // ClassCastException here.
        mActivity = (MainDashboard) context;
    }

    private MainDashboard mActivity;

    private MainDashboard getFragmentActivity() {
        return mActivity;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sqLiteDb = new SQLiteDb(getActivity());

        // The lookup goes through the host activity, so these IDs are resolved in the activity's
        // view hierarchy rather than in the view passed to this method.
        txt_head = (CustomTextView) getFragmentActivity().findViewById(R.id.txt_head);
        txt_head.setText(Html.fromHtml("<b>MONTHLY CONTEST</b>"));
        listView = (ListView) getFragmentActivity().findViewById(R.id.listView);

        // Must be created before getData, which reads the user id from it to build the request
        // URL.
        sessionManager=new SessionManager(getFragmentActivity());
        getData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly into challengeArrayList because the adapter was built
                // over that same list in the response callback.
                final Challenge challenge = challengeArrayList.get(position);
                Intent intent = new Intent(getFragmentActivity(), AppDetailsActivity.class);
                // The detail screen receives a type extra of 4, plus every Challenge field nested
                // in a Bundle under the key "bundle", including the status chosen in getData.
                intent.putExtra("type", 4);

                Bundle bundle = new Bundle();
                bundle.putString("id", challenge.getId());
                bundle.putString("title", challenge.getTitle());
                bundle.putString("liner", challenge.getLiner());
                bundle.putString("link", challenge.getUrl());
                bundle.putString("logo", challenge.getLogo());
                bundle.putString("points", challenge.getPoints());
                bundle.putInt("status", challenge.getStatus());
                bundle.putString("pkgName", challenge.getPkgname());
                bundle.putString("banner", challenge.getBanner());

                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
    }


    /**
     * Loads contests asynchronously. It shows a non-cancellable progress dialog, queues a GET that
     * carries the session user id as mobileno, and cancels the dialog in each listener path:
     * success, JSON parse failure and network error.
     */
    private void getData() {
        challengeArrayList.clear();
        final ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        Uri builtUri = Uri.parse("https://rewards.example/MonthllyApp.aspx").buildUpon()
                .appendQueryParameter("mobileno", sessionManager.getKeyUserid())
                .build();


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Only a Status of "1", compared ignoring case, counts as success; any
                            // other value adds nothing and shows a toast. A missing key or a wrong
                            // type throws JSONException and lands in the catch.
                            if (response.getString("Status").equalsIgnoreCase("1")) {
                                JSONArray challenge = response.getJSONArray("challenge");
                                for (int i = 0; i < challenge.length(); i++) {
                                    JSONObject jsonObject = challenge.getJSONObject(i);
                                    Boolean result=isPackageExisted(jsonObject.getString("Pkgname"));
                                    int res = sqLiteDb.isExists(jsonObject.getString("Pkgname"));
                                    // An installed package with no local record (isExists returns
                                    // 0) gets status -1. Every other case, such as a package that
                                    // is not installed, or an installed one that already has a
                                    // record, takes the stored value from getStatus. For example,
                                    // an entry whose package is on the device but absent from
                                    // SQLite yields -1.
                                    if ((result)&&(res==0)) {
                                        // Constructor arguments are positional: id, Liner, Title,
                                        // Logo, Url, Points, Pkgname, Banner, status. Keep this
                                        // order in step with Challenge.
                                        challengeArrayList.add(new Challenge(jsonObject.getString("id"), jsonObject.getString("Liner"), jsonObject.getString("Title"), jsonObject.getString("Logo"), jsonObject.getString("Url"), jsonObject.getString("Points"), jsonObject.getString("Pkgname"), jsonObject.getString("Banner"), -1));
                                    }else{
                                        int status = sqLiteDb.getStatus(jsonObject.getString("Pkgname"));
                                        challengeArrayList.add(new Challenge(jsonObject.getString("id"), jsonObject.getString("Liner"), jsonObject.getString("Title"), jsonObject.getString("Logo"), jsonObject.getString("Url"), jsonObject.getString("Points"), jsonObject.getString("Pkgname"), jsonObject.getString("Banner"), status));
                                    }
                                }

                                // Reached only after every entry has parsed; a JSONException
                                // partway skips this step, so no new adapter is set.
                                challengeAdapter = new ChallengeAdapter(getFragmentActivity(), challengeArrayList);
                                listView.setAdapter(challengeAdapter);

                            } else {
                                Toast.makeText(getFragmentActivity(), "No record found", Toast.LENGTH_SHORT).show();
                            }
                          progressDialog.cancel();
                        } catch (JSONException e) {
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

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest,
                "weekly_req");
    }

    /**
     * Scans the installed applications in order for an exact package-name match. getData calls
     * this once per contest entry, so each call re-reads the full installed list. A null target
     * never matches and returns false.
     */
    public boolean isPackageExisted(String targetPackage) {
        boolean found = false;
        PackageManager pm = getFragmentActivity().getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                found = true;
                break;
            }
        }
        return found;
    }

}
