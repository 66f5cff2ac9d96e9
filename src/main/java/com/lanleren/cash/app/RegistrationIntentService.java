/*
 * Runs on the IntentService worker thread, where a blocking token call is allowed. It then hands
 * the upload to the shared Volley queue, whose reply arrives on the main thread, possibly after
 * the service has stopped. A failed token fetch ends the work and sends nothing. Only a reply with
 * Status "1" records today's date in the session. Any other status or a malformed reply leaves the
 * stored date unchanged.
 */
package com.lanleren.cash.app;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.lanleren.cash.helper.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Gets the push token and registers it on the server for the logged-in user.
 */
public class RegistrationIntentService extends IntentService {
    private static final String SENDER_ID = "123456789012";

    public RegistrationIntentService() {
        super(RegistrationIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final SessionManager session = MyApplication.getInstance().getSessionManager();
        String token;
        try {
            // getToken blocks on the network. The IOException path returns before any request is
            // built.
            token = InstanceID.getInstance(this).getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Uri builtUri = Uri.parse("https://rewards.example/gcm_register.aspx").buildUpon()
                .appendQueryParameter("mobileno", session.getKeyUserid())
                .appendQueryParameter("token", token)
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("Status").equalsIgnoreCase("1"))
                        session.setKeyGcmUpdatedDate(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                MyApplication.getInstance().handleVolleyError(error);
            }
        });
        // Queued with the default tag, which is MyApplication's simple class name.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
