/*
 * Drives sign-up in three network steps: the register button checks connectivity, a device check
 * and the form, then asks the server to send an OTP to the phone. A successful send opens the OTP
 * dialog, whose submit verifies the code, and only a verified code leads to the registration
 * request. A registration status of "1" closes that dialog through the shared `otp` field and logs
 * in with the same phone and password, filling the session and opening the dashboard. Every
 * request goes through the application's Volley queue and shows a non-cancelable progress dialog
 * that both its success and error listeners dismiss.
 */
package com.lanleren.cash.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.cash.R;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.app.RegistrationIntentService;
import com.lanleren.cash.helper.DeviceValidator;
import com.lanleren.cash.helper.DialogUtils;
import com.lanleren.cash.helper.IpGetter;
import com.lanleren.cash.helper.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends AppCompatActivity {


    /**
     * Filled by login() with the profile the server returns, so it must exist before any response
     * arrives; onCreate creates it first.
     */
    SessionManager session;

    Toolbar toolbar;
    Button btn_register;
    /**
     * et_userId is read but not part of the mandatory check, so an empty user id can still be sent
     * to the server.
     */
    EditText et_name,et_phone,et_password,et_referrer,et_userId;
    /**
     * Set by showOTPDialog() and cancelled by sendDataToServer() on a "1" status; sendDataToServer
     * is reached only from that dialog's submit button, so the field is set by then.
     */
    Dialog otp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        session=new SessionManager(Register.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_userId=(EditText)findViewById(R.id.et_userId);
        et_password=(EditText)findViewById(R.id.et_password);
        et_name=(EditText)findViewById(R.id.et_name);
        et_phone=(EditText)findViewById(R.id.et_number);
        et_referrer=(EditText)findViewById(R.id.et_referrer);
        btn_register=(Button)findViewById(R.id.btn_register);

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: network, then device, then form fields. Each failure
                // shows its own toast and sends no request.
                ConnectivityManager cManager = (ConnectivityManager)Register.this. getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo nInfo = cManager.getActiveNetworkInfo();
                if (nInfo!= null && nInfo.isConnected()) {
                    // A false result blocks registration with the not_allowed message before any
                    // field is read.
                    if(DeviceValidator.checkDeviceWithAllParameters(Register.this)) {
                        // Values are trimmed, so a field holding only spaces counts as empty. They
                        // are final so the OTP callback and dialog can capture them.
                        final String userId=et_userId.getText().toString().trim();
                        final String name=et_name.getText().toString().trim();
                        final String phone=et_phone.getText().toString().trim();
                        final String password=et_password.getText().toString().trim();
                        final String referrer=et_referrer.getText().toString().trim();
                        if (name.length()>0 && phone.length()>0 && password.length()>0 && referrer.length()>0)
                        {
                            // The OTP dialog opens only after the server confirms the OTP was
                            // sent; a failure shows the message that sendOTP passes back.
                            Register.this.sendOTP(phone, new VolleyCallback() {
                                @Override
                                public void onSuccess() {
                                    showOTPDialog(userId,name,phone,password,referrer);
                                }

                                @Override
                                public void onFailure(String msg) {
                                    Toast.makeText(Register.this,msg,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else {
                            Toast.makeText(Register.this,"Enter all mandatory details.",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(Register.this,Register.this.getString(R.string.not_allowed),Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(Register.this, Register.this.getString(R.string.connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the form, the local IP from IpGetter and the phone's device id as query parameters;
     * with a null body Volley issues this JsonObjectRequest as a GET.
     */
    private void sendDataToServer(String userId, String name, final String phone, final String password,String referrer)
    {
        String ipaddress= IpGetter.getIpAddress(Register.this);
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        // Not cancelable, so the user cannot leave the screen mid-request; each listener path
        // below dismisses it.
        final ProgressDialog progressDialog=new ProgressDialog(Register.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();



        // appendQueryParameter URL-encodes each value, so names or passwords with spaces or
        // symbols arrive intact.
        Uri builtUri = Uri.parse("https://rewards.example/registration.aspx?").buildUpon()
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("userName",name)
                .appendQueryParameter("mobile", phone)
                .appendQueryParameter("password", password)
                .appendQueryParameter("Acc_Usr_Id", referrer)
                .appendQueryParameter("IPAdd", ipaddress)
                .appendQueryParameter("imei", telephonyManager.getDeviceId())
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse (JSONObject response)
            {
                Log.d("response",response.toString());
                try {
                    String status=response.getString("Status");

                    // Status is compared as a string, ignoring case. "1" means registered: the OTP
                    // dialog closes and login runs with the same phone and password. Any other
                    // value goes to showDialog for a specific message.
                    if (status.equalsIgnoreCase("1"))
                    {
                        otp.cancel();
                        login(phone,password);
                    }else
                    {
                        showDialog(status);
                    }
                    // Dismissed after either branch. On a missing "Status" key the catch below
                    // dismisses it instead.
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
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "request_register");
    }
    /**
     * Logs in by mobile number and password and, on status "1", copies the first user record into
     * the session before switching to the dashboard.
     */
    private void login(String mobile, String password) {

        final ProgressDialog progressDialog=new ProgressDialog(Register.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Plase Wait...");
        progressDialog.show();

        final Uri builtUri = Uri.parse("https://rewards.example/loginUser.aspx?").buildUpon()
                .appendQueryParameter("MobileNo", mobile)
                .appendQueryParameter("password",password)
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse (JSONObject response)
            {
                Log.d("response",response.toString());
                try {
                    if (response.getString("Status").equalsIgnoreCase("1")) {
                        // Only element 0 of the "User" array is read; a missing or empty array
                        // throws JSONException and falls to the catch, which leaves the session
                        // unchanged.
                        JSONObject data = response.getJSONArray("User").getJSONObject(0);
                        session.setKeyUsername(data.getString("Name"));
                        session.setKeyReferId(data.getString("Id"));
                        session.setKeyUserid(data.getString("Mobile_No"));
                        session.setKeySId(data.getString("Under_id"));
                        session.setKeySName(data.getString("S_Name"));
                        session.setKeySMobile(data.getString("S_Mobile_No"));
                        // The logged-in flag is set only after all six profile fields are stored,
                        // so a parse failure partway leaves it unset.
                        session.setKeyIsLoggedIn(true);
                        startService(new Intent(Register.this,RegistrationIntentService.class));
                        // A newly registered account starts with the challenge flag false.
                        session.setKeyChallengeComplete(false);
                        Intent dashboard = new Intent(Register.this, MainDashboard.class);
                        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the
                        // dashboard does not return to registration; finish() ends this screen
                        // too.
                        dashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(dashboard);
                        finish();

                    } else {
                        // A non-"1" login status shows a toast and keeps the user on this screen
                        // with the session untouched.
                        Toast.makeText(Register.this, "Check your userId & password..", Toast.LENGTH_SHORT).show();
                    }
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
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "request_login");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes this screen instead of navigating to a parent.
        if(item.getItemId()==android.R.id.home){

            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a full-screen, bottom-anchored OTP dialog. The resend link stays hidden for 300000 ms
     * (5 minutes) after the first send, and again after each successful resend.
     */
    private void showOTPDialog(final String userId, final String name, final String phone, final String password, final String referrer)
    {


        View dialog_otp= getLayoutInflater().inflate(R.layout.otp_layout,null);


        final EditText et_otp=(EditText)dialog_otp.findViewById(R.id.et_otp);
        Button btn_submit=(Button)dialog_otp.findViewById(R.id.btn_submit);
        final TextView txt_resend=(TextView)dialog_otp.findViewById(R.id.txt_resend);
        txt_resend.setVisibility(View.INVISIBLE);

        // Stored in the field so sendDataToServer can close it once registration succeeds.
        otp=new Dialog(this, R.style.MaterialDialog);
        otp.setContentView(dialog_otp);
        // Back dismisses the dialog; tapping register again then requests a fresh OTP and opens a
        // new dialog.
        otp.setCancelable(true);
        otp.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // ADJUST_RESIZE shrinks the window above the keyboard so the OTP field and submit button
        // stay reachable.
        otp.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        otp.getWindow().setGravity(Gravity.BOTTOM);
        otp.show();

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local `otp` shadows the dialog field of the same name inside the listener.
                String otp=et_otp.getText().toString().trim();
                if (otp.length()>0)
                {
                    // Registration is sent only after the server accepts the code; an expired or
                    // wrong code shows a toast and leaves the dialog open for another try.
                    checkOTP(phone, otp, new VolleyCallback() {
                        @Override
                        public void onSuccess() {
                            sendDataToServer(userId,name,phone,password,referrer);
                        }

                        @Override
                        public void onFailure(String msg) {
                            Toast.makeText(Register.this,msg,Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    Toast.makeText(Register.this,"Please enter OTP...",Toast.LENGTH_SHORT).show();
                }
            }
        });

        txt_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A resend hides the link again and restarts the 5-minute wait only when the
                // server confirms the send. A failure leaves the link visible so the user can
                // retry.
                sendOTP(phone, new VolleyCallback() {
                    @Override
                    public void onSuccess() {
                        txt_resend.setVisibility(View.INVISIBLE);
                        txt_resend.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                txt_resend.setVisibility(View.VISIBLE);
                            }
                        },300000);
                    }

                    @Override
                    public void onFailure(String msg) {
                        Toast.makeText(Register.this,msg,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // Initial wait before resend: 300000 ms = 5 × 60 × 1000, i.e. 5 minutes.
        txt_resend.postDelayed(new Runnable() {
            @Override
            public void run() {
                txt_resend.setVisibility(View.VISIBLE);
            }
        },300000);
    }
    /**
     * Asks the server to send an OTP to the number. The status sits in the first object of the
     * "Message" array: "1" calls onSuccess, any other value calls onFailure("Invalid..."). A parse
     * error and a network error both report "Unable to reach our Server."
     */
    private void sendOTP(String mobileNo,final VolleyCallback callback)
    {
        final ProgressDialog progressDialog=new ProgressDialog(Register.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Plase Wait...");
        progressDialog.show();

        final Uri builtUri = Uri.parse("https://rewards.example/Get_otp.aspx").buildUpon()
                .appendQueryParameter("mobile", mobileNo)
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray=response.getJSONArray("Message");
                    if (jsonArray.getJSONObject(0).getString("Status").equalsIgnoreCase("1"))
                    {
                        progressDialog.cancel();
                        callback.onSuccess();
                    }else
                    {
                        progressDialog.cancel();
                        callback.onFailure("Invalid...");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.cancel();
                    callback.onFailure("Unable to reach our Server.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.cancel();
                callback.onFailure("Unable to reach our Server.");
            }
        });
        // Queued without a tag, unlike the register and login requests.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Verifies the OTP for the number. The first "Message" object's Status of "1" calls onSuccess,
     * "2" reports "OTP Expired", and anything else reports "Invalid OTP". Parse and network errors
     * both report "Unable to reach our Server."
     */
    private void checkOTP(String mobile,String otp,final VolleyCallback callback)
    {
        final ProgressDialog progressDialog=new ProgressDialog(Register.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Plase Wait...");
        progressDialog.show();

        final Uri builtUri = Uri.parse("https://rewards.example/Check_otp.aspx").buildUpon()
                .appendQueryParameter("mobile",mobile)
                .appendQueryParameter("otp", otp)
                .build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray=response.getJSONArray("Message");
                    if (jsonArray.getJSONObject(0).getString("Status").equalsIgnoreCase("1"))
                    {
                        progressDialog.cancel();
                        callback.onSuccess();
                    }else if (jsonArray.getJSONObject(0).getString("Status").equalsIgnoreCase("2"))
                    {
                        progressDialog.cancel();
                        callback.onFailure("OTP Expired");
                    }
                    else
                    {
                        progressDialog.cancel();
                        callback.onFailure("Invalid OTP");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.cancel();
                    callback.onFailure("Unable to reach our Server.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.cancel();
                callback.onFailure("Unable to reach our Server.");
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Maps a non-"1" registration status to a message: "0" already-registered mobile, "2" invalid
     * sponsor, "3" and "4" both the similar-IP text, "5" duplicate IMEI. Any other value, such as
     * "7", falls to unable_register.
     */
    private void showDialog(String status)
    {
        String msg;
        if (status.equalsIgnoreCase("0")) {
            msg = getString(R.string.mobile_already_registered);
        } else
        if (status.equalsIgnoreCase("2")) {
            msg = getString(R.string.invalid_sponsor);
        } else if (status.equalsIgnoreCase("3")) {
            msg = getString(R.string.similar_ip_address);
        } else if (status.equalsIgnoreCase("4")) {
            msg = getString(R.string.similar_ip_address);
        } else if (status.equalsIgnoreCase("5")) {
            msg = getString(R.string.duplicate_imei);
        } else {
            msg = getString(R.string.unable_register);
        }
        // The alert is titled with the app name and has a single "OK" button.
        DialogUtils.showAlert(Register.this,Register.this.getString(R.string.app_name),msg,"OK",null);

    }

    /**
     * In sendOTP and checkOTP each response or error calls exactly one of these two methods, so a
     * caller reacts once per request.
     */
    public interface VolleyCallback{
        void onSuccess();

        void onFailure(String msg);
    }

}
