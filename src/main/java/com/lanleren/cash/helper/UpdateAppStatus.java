/*
 * Finds which apps the server lists for the user are no longer installed on the device and reports
 * their ids back. onHandleIntent reads the user id through SessionManager and enqueues a Volley
 * request. Gson parses the response into list, and checklocally tests each package against the
 * installed applications. If any are missing and not yet flagged, update_uninstall_status sends
 * their ids in a second request. Both requests go through the application's queue, so
 * onHandleIntent returns before either response arrives.
 */
package com.lanleren.cash.helper;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lanleren.cash.Models.AppStatusModel;
import com.lanleren.cash.app.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppStatus extends IntentService {

    private SessionManager sessionManager;
    /**
     * These fields live on the service instance; each response starts them afresh, so ids from
     * earlier responses on the same instance are not sent again.
     */
    private List<AppStatusModel.Message> list = new ArrayList<>();
    private String uninstalledAppIds = "";

    public UpdateAppStatus() {
        super(UpdateAppStatus.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Must be set before getAppdata, which reads the user id from it to build the query.
        sessionManager = MyApplication.getInstance().getSessionManager();
        getAppdata();
    }

    private void getAppdata() {

        // The user id is sent as the mobileno query parameter, URL-encoded by
        // appendQueryParameter.
        Uri builtUri = Uri.parse("https://appserver.example/app_install.aspx").buildUpon()
                .appendQueryParameter("mobileno", sessionManager.getKeyUserid())
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Gson gson = new Gson();
                        AppStatusModel appStatusModel = gson.fromJson(response.toString(), AppStatusModel.class);

                        // Only a Status of 1 with a non-empty message list triggers the local
                        // check; any other reply is ignored.
                        if (appStatusModel.getStatus().equalsIgnoreCase("1")) {
                            if (appStatusModel.getMsg() != null && appStatusModel.getMsg().size() != 0) {

                                list.clear();
                                list.addAll(appStatusModel.getMsg());
                                checklocally();
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                MyApplication.getInstance().handleVolleyError(error);
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    private void checklocally() {
        uninstalledAppIds = "";

        for (AppStatusModel.Message data : list) {
            // collect ids of apps no longer installed that the server has not yet marked as uninstalled
            if (!isPackageExisted(data.getPKG_Name())) {
                if (!data.getIsUninstall().equalsIgnoreCase("1")) {
                    // Each id is followed by a comma, so ids 7 and 9 build 7,9, here.
                    uninstalledAppIds = uninstalledAppIds + data.getId() + ",";
                }
            }
        }

        // When no entry qualifies, no second request is made.
        if (uninstalledAppIds.trim().length() > 0)
            update_uninstall_status(uninstalledAppIds);
    }


    private void update_uninstall_status(String uninstalledAppIds) {

        Uri builtUri = Uri.parse("https://appserver.example/app_uninstall_update.aspx").buildUpon()
                .appendQueryParameter("mobileno", sessionManager.getKeyUserid())
                .appendQueryParameter("appids", uninstalledAppIds.substring(0, uninstalledAppIds.length() - 1))
                .build();


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response.getString("Status").equalsIgnoreCase("1")){

                            }
                        } catch (JSONException e) {
                            // A reply without a Status field throws JSONException, which is
                            // printed and otherwise ignored.
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                MyApplication.getInstance().handleVolleyError(error);
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fetches the installed-application list afresh on each call and returns true on the first
     * exact package-name match; an unknown or null name gives false.
     */
    public boolean isPackageExisted(String targetPackage) {
        boolean isExist = false;
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm
                .getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

}
