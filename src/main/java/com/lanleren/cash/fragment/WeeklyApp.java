/*
 * Shows a list of weekly contest entries fetched from a server and opens a detail screen when one
 * is tapped. onAttach stores the host activity as a MainDashboard, and every later step uses it as
 * its context. onViewCreated sets up the database helper, session manager and list view before
 * calling getData, which needs both. getData sends one Volley request keyed by the session user
 * id, turns each returned entry into a Challenge whose status comes from installed-app and
 * local-database checks, and hands the list to a ChallengeAdapter. The click listener reads the
 * same challengeArrayList the adapter shows, so a row position maps straight to its Challenge.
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

public class WeeklyApp extends Fragment{

    private MainDashboard mActivity;
    /**
     * Backs both the adapter and the click handler; getData clears it before each load so a repeat
     * call does not append duplicates.
     */
    List<Challenge> challengeArrayList = new ArrayList<Challenge>();
    ListView listView;
    SQLiteDb sqLiteDb;
    CustomTextView txt_head;
    ChallengeAdapter challengeAdapter;
    private SessionManager sessionManager;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weeklyapp,
                container, false);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MainDashboard.
        mActivity = (MainDashboard) activity;
    }

    private MainDashboard getFragmentActivity() {
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // sqLiteDb and sessionManager must exist before getData runs, because the request URL
        // needs the session user id and the response handler queries the database.
        sqLiteDb = new SQLiteDb(getFragmentActivity());
        txt_head = (CustomTextView) view.findViewById(R.id.txt_head);
        txt_head.setText(Html.fromHtml("<b>WEEKLY CONTEST</b>"));

        listView = (ListView) view.findViewById(R.id.listView);
        sessionManager = new SessionManager(getFragmentActivity());

        getData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes challengeArrayList directly, which holds because the adapter
                // was built on this same list.
                Challenge challenge= challengeArrayList.get(position);
                Intent intent= new Intent(getFragmentActivity(), AppDetailsActivity.class);
                // The receiving activity gets type 5 as a top-level extra and the challenge fields
                // in a nested bundle under "bundle"; status travels as an int, the rest as
                // strings.
                intent.putExtra("type", 5);
                Bundle bundle=new Bundle();
                bundle.putString("id",challenge.getId() );
                bundle.putString("title",challenge.getTitle() );
                bundle.putString("liner",challenge.getLiner() );
                bundle.putString("link",challenge.getUrl() );
                bundle.putString("logo",challenge.getLogo() );
                bundle.putString("points",challenge.getPoints() );
                bundle.putInt("status",challenge.getStatus() );
                bundle.putString("pkgName",challenge.getPkgname());
                bundle.putString("banner",challenge.getBanner());
                intent.putExtra("bundle",bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * Shows a progress dialog, queues the request, and closes the dialog on every outcome:
     * success, a Status other than 1, a JSON parse error, or a network error.
     */
    private void getData(){

        challengeArrayList.clear();
        final ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        // Non-cancelable, so the user cannot dismiss it before a response or error arrives.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        String link="https://rewards.example/WekllyApp.aspx";

        // Adds the session user id as the mobileno query parameter.
        Uri builtUri = Uri.parse(link).buildUpon()
                .appendQueryParameter("mobileno", sessionManager.getKeyUserid())
                .build();

        JsonObjectRequest req = new JsonObjectRequest(builtUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString also converts a numeric 1 to "1", so both forms match. Any
                            // other value shows a toast and leaves the list empty.
                            if(response.getString("Status").equalsIgnoreCase("1")) {

                                JSONArray jsonArray= response.getJSONArray("challenge");
                                for (int i=0;i<jsonArray.length();i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Each entry triggers a fresh scan of the installed-app list
                                    // in isPackageExisted.
                                    Boolean result = isPackageExisted(jsonObject.getString("Pkgname"));
                                    int res = sqLiteDb.isExists(jsonObject.getString("Pkgname"));
                                    // Installed with no local row (isExists returned 0) gives
                                    // status -1. ChallengeAdapter shows any status other than 0 or
                                    // 1 as Installed, so -1 renders as Installed. Every other case
                                    // uses the stored status; for example, a stored 0 shows
                                    // Install Now.
                                    if (result && res==0) {
                                        challengeArrayList.add(new Challenge(jsonObject.getString("id"), jsonObject.getString("Liner"), jsonObject.getString("Title"),
                                                jsonObject.getString("Logo"), jsonObject.getString("Url"), jsonObject.getString("Points"),
                                                jsonObject.getString("Pkgname"), jsonObject.getString("Banner"), -1));
                                    } else {
                                        int status = sqLiteDb.getStatus(jsonObject.getString("Pkgname"));
                                        challengeArrayList.add(new Challenge(jsonObject.getString("id"), jsonObject.getString("Liner"), jsonObject.getString("Title"),
                                                jsonObject.getString("Logo"), jsonObject.getString("Url"), jsonObject.getString("Points"),
                                                jsonObject.getString("Pkgname"), jsonObject.getString("Banner"), status));
                                    }
                                }

                                // A new adapter is created for each response, rather than
                                // notifying an existing one.
                                challengeAdapter=new ChallengeAdapter(getFragmentActivity(), challengeArrayList);
                                listView.setAdapter(challengeAdapter);

                            }else{
                                Toast.makeText(getFragmentActivity(),"No record found",Toast.LENGTH_SHORT).show();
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

        MyApplication.getInstance().addToRequestQueue(req, "weekly_req");
    }

    /**
     * Linear search of getInstalledApplications(0) by exact package name; returns false when
     * nothing matches, including for a null target, since equals(null) is false.
     */
    public boolean isPackageExisted(String targetPackage){
        boolean exist=false;
        PackageManager pm = getFragmentActivity().getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                exist=true;
                break;
            }
        }
        return exist;
    }

}
