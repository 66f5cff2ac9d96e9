/*
 * Lists the signed-in user's transaction statement in a vertical RecyclerView inside
 * MainDashboard. After setting the heading, the list widget is bound to an adapter over this
 * fragment's own list. getData then sends the session user id to the server through the
 * application's Volley queue. The JSON response is mapped with Gson onto TransactionsModel, and
 * its Msg entries replace the list's contents before the adapter is notified. A missing model, a
 * status other than 1, or a null or empty Msg leaves the list as it was and shows the same
 * no-record toast.
 */
package com.lanleren.cash.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lanleren.cash.Activity.MainDashboard;
import com.lanleren.cash.Adapters.TransactionsAdapter;
import com.lanleren.cash.Models.TransactionsModel;
import com.lanleren.cash.R;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.helper.CustomTextView;
import com.lanleren.cash.helper.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Transactions extends Fragment {

    private RecyclerView recycler;
    /**
     * This list object is passed to the adapter, so it is updated in place with clear and addAll
     * and then the adapter is notified.
     */
    private List<TransactionsModel.Data> list=new ArrayList<>();
    private TransactionsAdapter adapter;
    private SessionManager session;
    private MainDashboard mActivity;
    private CustomTextView txt_head;
    public Transactions(){}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transactions,container,false);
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
        txt_head=(CustomTextView)getFragmentActivity().findViewById(R.id.txt_head);
        txt_head.setText(Html.fromHtml("<b>STATEMENT</b>"));
        recycler=(RecyclerView)getFragmentActivity().findViewById(R.id.recycler);
        // The session comes from the application instance here, not from a new SessionManager.
        session=MyApplication.getInstance().getSessionManager();
        // setUpRecyclerView must run before getData, because the response listener calls
        // notifyDataSetChanged on the adapter created there.
        setUpRecyclerView();
        getData();
    }
    private void getData(){
        final ProgressDialog pd=new ProgressDialog(getFragmentActivity());
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        pd.show();
        Uri builtUri= Uri.parse("https://rewards.example/show_transection.aspx").buildUpon()
                .appendQueryParameter("mobileno",session.getKeyUserid())
                .build();
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(builtUri.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson=new Gson();
                        // Gson fills TransactionsModel by matching field names; fields absent from
                        // the JSON are left unset, so a response without Msg reaches the no-record
                        // branch.
                        TransactionsModel transactionsModel=gson.fromJson(response.toString(),TransactionsModel.class);
                        if(transactionsModel!=null){
                            // The checks are nested so each one guards the next: the model, then
                            // status 1, then a non-null Msg, then at least one entry. Example:
                            // status 1 with an empty Msg array shows the toast and keeps any rows
                            // already shown.
                            if(transactionsModel.getStatus()==1){
                                if(transactionsModel.getMsg()!=null){
                                    if(transactionsModel.getMsg().size()!=0){
                                        list.clear();
                                        list.addAll(transactionsModel.getMsg());
                                        adapter.notifyDataSetChanged();
                                    }else{
                                        Toast.makeText(getFragmentActivity(),"No record found.",Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    Toast.makeText(getFragmentActivity(),"No record found.",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(getFragmentActivity(),"No record found.",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getFragmentActivity(),"No record found.",Toast.LENGTH_SHORT).show();
                        }
                       // The dialog is closed after every branch of the response; the error
                       // listener closes it too.
                       pd.cancel();
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                pd.cancel();
                MyApplication.getInstance().handleVolleyError(error);
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest,"network_request");
    }
    private void setUpRecyclerView(){
            // The layout is vertical and not reversed, so rows appear in the order the server
            // returns them.
            recycler.setLayoutManager(new LinearLayoutManager(getFragmentActivity(),LinearLayoutManager.VERTICAL,false));
        recycler.setHasFixedSize(true);
        adapter = new TransactionsAdapter(getFragmentActivity(),list);
        recycler.setAdapter(adapter);
    }
}
