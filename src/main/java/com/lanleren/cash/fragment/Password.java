/*
 * Asks the signed-in user to enter their password again and, only when the server accepts it,
 * swaps a Redeem fragment into MainDashboard. The click handler trims the input and shows a toast
 * for an empty value; otherwise it calls checkPassword and hides the keyboard. checkPassword sends
 * the session's user id and the password as query parameters in a Volley JSON request through the
 * application's request queue. A non-cancelable progress dialog blocks the screen until a response
 * or error arrives. A Status of "1" clears the field and shows the Redeem instance; any other
 * status shows a toast asking for the correct password.
 */
package com.lanleren.cash.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.cash.Activity.MainDashboard;
import com.lanleren.cash.R;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.helper.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Password extends Fragment {

    EditText et_password;
    Button btn_password;
    SessionManager session;
    Redeem redeem;
    private MainDashboard mActivity;
    public Password(){}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to MainDashboard, whose swapFragment is used after a
        // successful check.
        mActivity = (MainDashboard) context;
    }

    private MainDashboard getFragmentActivity() {
        return mActivity;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(getFragmentActivity());
        et_password=(EditText)getFragmentActivity().findViewById(R.id.et_username);
        btn_password=(Button)getFragmentActivity().findViewById(R.id.btn_ok);
        // One Redeem instance is created each time the view is created and is reused for every
        // successful check in that view, so it is the fragment handed to swapFragment.
        redeem=new Redeem();
        btn_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password=et_password.getText().toString().trim();
                // Trimming first means input made only of spaces counts as empty: for example "
                // " becomes "", whose length is 0, so the toast is shown.
                if(password.length()>0){
                    // This only queues the request, so the keyboard is hidden while the check is
                    // still running.
                    checkPassword(password);
                    InputMethodManager inputManager = (InputMethodManager)
                            getFragmentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }else{
                    Toast.makeText(getFragmentActivity(),"Enter password",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private void checkPassword(String password){
        final ProgressDialog progressDialog=new ProgressDialog(getFragmentActivity());
        // Because the dialog can't be dismissed by the user, each path in both listeners (success,
        // wrong status, JSON error, network error) calls cancel to close it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Plase Wait...");
        progressDialog.show();
        Uri builtUri = Uri.parse("https://rewards.example/loginUser.aspx?").buildUpon()
                .appendQueryParameter("MobileNo", session.getKeyUserid())
                .appendQueryParameter("password",password)
                .build();
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(builtUri.toString(),null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response",response.toString());
                        try {
                            // getString turns a numeric value into text, so a Status sent as the
                            // number 1 also matches "1" here; a missing Status key throws
                            // JSONException, which is caught below.
                            if(response.getString("Status").equalsIgnoreCase("1")){
                                progressDialog.cancel();
                                et_password.setText("");
                                getFragmentActivity().swapFragment(redeem, "redeem");
                            }else{
                                progressDialog.cancel();
                                Toast.makeText(getFragmentActivity(),"Enter correct password..",Toast.LENGTH_SHORT).show();
                            }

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
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest,"request_login");
    }
}
