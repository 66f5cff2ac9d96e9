/*
 * Shows the user's pending earnings and lets them request a withdrawal of part of them. When the
 * view is created, the fixed information text is filled in. getData then requests today's earnings
 * for the session's user id and stores the first entry's TotalPndgAmnt in amount and in the
 * pending-amount label. The submit handler parses the entered whole number and checks it against
 * amount before redeem sends it to the server. On a Status of "1", the local amount is reduced by
 * the paid value and the label is rewritten without fetching the total again. Each request shows a
 * non-cancelable progress dialog that each listener path closes.
 */
package com.lanleren.cash.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.cash.Activity.MainDashboard;
import com.lanleren.cash.R;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.helper.CustomTextView;
import com.lanleren.cash.helper.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Redeem extends Fragment {

    private MainDashboard mActivity;
    CustomTextView txt_pending_amount;
    EditText et_redeem;
    Button btn_submit;
    SessionManager sessionManager;
    private TextView txt_data;
    /**
     * Pending balance as last parsed from the server, or as reduced after a successful redeem. It
     * stays 0 until getData succeeds, and while it is 0 every submit fails the 1000 check.
     */
    int amount=0;
    public Redeem(){}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_redeem, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainDashboard) context;
    }

    private MainDashboard getFragmentActivity() {
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txt_pending_amount=(CustomTextView)view.findViewById(R.id.txt_pending_amount);

        et_redeem=(EditText)view.findViewById(R.id.et_redeem);
        btn_submit=(Button)view.findViewById(R.id.btn_submit);
        txt_data=(TextView) view.findViewById(R.id.txt_data);
        txt_data.setText("Welcome to redeem section of JUST CASH, now you can recharge/pay bill  through JUST CASH recharge App / portal. \n" +
                "\n" +
                "Redeem option will active when your earning cross Rs. 200/- and after that you can recharge / pay bills and withdraw to your bank account. \n" +
                "\n" +
                "For recharge / paying bills you don't need to redeem. You can directly use your balance above Rs. 200 /- for the same. \n" +
                "\n" +
                "Redeem to be used only for withdrawl to your bank account.\n" +
                "\n" +
                "Rs 800/- should be minimum amount to be redeemed.");
        sessionManager=new SessionManager(getFragmentActivity());

        // The fetch runs in the background; until its response arrives, amount is still 0.
        getData();
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int redeem=0;
                try {
                    // Empty, non-numeric, decimal (for example "850.5") or out-of-int-range input
                    // throws here; the catch shows the invalid-amount toast and ends the click.
                    redeem = Integer.parseInt(et_redeem.getText().toString().trim());

                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getFragmentActivity(),getFragmentActivity().getString(R.string.enter_valid_amount),Toast.LENGTH_LONG).show();
                    return;
                }
                // Checks run in order: the balance must exceed 1000, the request must be at least
                // 800, and more than 200 must remain. For amount 1500, entering 800 leaves 700 and
                // is sent, while entering 1350 leaves 150 and is refused; with amount exactly 1000
                // the first check refuses any entry.
                if(amount>1000){
                    if(redeem<800){
                        Toast.makeText(getFragmentActivity(),getFragmentActivity().getString(R.string.min_redeem),Toast.LENGTH_LONG).show();
                    }else if(amount-redeem>200){
                        redeem(String.valueOf(redeem));
                    }else{
                        Toast.makeText(getFragmentActivity(),getString(R.string.min_maintained),Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getFragmentActivity(),getFragmentActivity().getString(R.string.you_need_1000),Toast.LENGTH_LONG).show();
                }



            }
        });
    }
    private void getData(){
        final ProgressDialog progressDialog=new ProgressDialog(getFragmentActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        // The English locale keeps the digits and hyphens of the yyyy-MM-dd text the same whatever
        // language the device uses, so the server always gets one format.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String currentDateandTime = s.format(new Date());
        Uri builtUri = Uri.parse("https://rewards.example/DateEarning.aspx").buildUpon()
                .appendQueryParameter("MobileNo", sessionManager.getKeyUserid())
                .appendQueryParameter("Refdate",currentDateandTime)
                .build();

        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(builtUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only a Status of "1" with a non-empty TotamAmnt array changes
                            // anything; otherwise the label and amount keep their earlier values
                            // and the dialog just closes.
                            if(response.getString("Status").equalsIgnoreCase("1")){
                                JSONArray jsonArray=response.getJSONArray("TotamAmnt");
                                if(jsonArray.length()>0){
                                    JSONObject jsonObject=jsonArray.getJSONObject(0);
                                    try {
                                        // If TotalPndgAmnt is not a whole number, for example
                                        // "950.50", the parse fails and amount keeps its old
                                        // value, but the label below still shows the raw server
                                        // text.
                                        amount=Integer.parseInt(jsonObject.getString("TotalPndgAmnt"));
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }


                                    String total="<b>Total Pending Amt : </b>Rs "+jsonObject.getString("TotalPndgAmnt");
                                    // Html.fromHtml renders the bold caption, so the label shows
                                    // the caption in bold followed by the amount.
                                    txt_pending_amount.setText(Html.fromHtml(total));
                                }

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
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);

    }
    private void redeem(final String paid){
        final ProgressDialog progressDialog=new ProgressDialog(getFragmentActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        Uri builtUri = Uri.parse("https://rewards.example/Redim.aspx").buildUpon()
                .appendQueryParameter("mobileNo", sessionManager.getKeyUserid())
                .appendQueryParameter("Amnt",paid)
                .build();

        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(builtUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if(response.getString("Status").equalsIgnoreCase("1")){
                                Toast.makeText(getFragmentActivity(),"Successfully Requested...",Toast.LENGTH_SHORT).show();
                                // This parse can't fail because paid came from String.valueOf on
                                // an int in the click handler. Example: amount 1500 and paid 800
                                // leave 700 on the label.
                                amount=amount-Integer.parseInt(paid);
                                String total="<b>Total Pending Amt : </b>Rs "+amount;
                                txt_pending_amount.setText(Html.fromHtml(total));
                                // With the field cleared after success, a second tap without new
                                // input fails to parse and shows the invalid-amount toast.
                                et_redeem.setText("");
                            }else{
                                Toast.makeText(getFragmentActivity(),"Please try after some time...",Toast.LENGTH_SHORT).show();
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
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
