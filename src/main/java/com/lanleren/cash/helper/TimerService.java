package com.lanleren.cash.helper;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.cash.app.AppIdWithModel;
import com.lanleren.cash.app.MyApplication;

import org.json.JSONObject;

/**
 * Reports an offer app to the server once it has been open for a minute.
 */
public class TimerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String pckName = intent.getStringExtra("pckName");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                appOpened(pckName, startId);
            }
        }, 60000);
        return START_NOT_STICKY;
    }

    private void appOpened(String pckName, final int startId) {
        AppIdWithModel app = new SQLiteDb(this).getAppIdWithType(pckName);
        if (app == null) {
            stopSelf(startId);
            return;
        }
        String ipAddress = MyApplication.getInstance().getIpAddress();
        Uri builtUri = Uri.parse("https://rewards.example/app_open.aspx").buildUpon()
                .appendQueryParameter("mobileno", MyApplication.getInstance().getSessionManager().getKeyUserid())
                .appendQueryParameter("appid", app.getServerId())
                .appendQueryParameter("type", app.getType())
                .appendQueryParameter("IPAdd", ipAddress != null ? ipAddress : IpGetter.getIpAddress(this))
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                stopSelf(startId);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                MyApplication.getInstance().handleVolleyError(error);
                stopSelf(startId);
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
