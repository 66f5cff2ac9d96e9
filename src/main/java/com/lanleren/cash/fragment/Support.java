/*
 * Shows a fixed support notice in MainDashboard: once the view exists, the text view is looked up
 * through the activity and filled with a built-in HTML string of two paragraphs followed by
 * contact lines.
 */
package com.lanleren.cash.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanleren.cash.Activity.MainDashboard;
import com.lanleren.cash.R;
import com.lanleren.cash.helper.CustomTextView;

public class Support extends Fragment {

    private MainDashboard mActivity;
    CustomTextView txt_support;
    public Support(){}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_support, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to MainDashboard, whose findViewById is used to reach the
        // text view.
        mActivity = (MainDashboard) context;
    }

    private MainDashboard getFragmentActivity() {
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txt_support=(CustomTextView) getFragmentActivity().findViewById(R.id.txt_support);
        // Html.fromHtml turns each paragraph tag into a block break, each pair of <br> into an
        // empty line and each &nbsp; into a non-breaking space. The &nbsp; runs give the
        // paragraphs a visible indent that plain spaces would lose, since plain spaces collapse
        // into one.
        txt_support.setText(Html.fromHtml("<p>    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;We offer a great lifetime opportunity to become JustCash associates without paying anything. We offer this joining to you absolutely free without taking    any charges. And if someone ask for any joining fee for joining our App, we request you to inform us so that we can take strict action against that person.</p>" +
                "<p>    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;If you ever face any hurdle in downloading the JustCash app or facing the challenge or if there is any problem in receiving your cash rewards, you can    contact our customer care unit for further assistance." +
                "</p>" +
                "<p>Customer Care: +91 9000000001" +
                "<br><br>Support (24×7): + 91 9000000002 / 9000000003<br><br>What's App No: +91 9000000001" +
                "<br><br>Support Email Id: support@rewards.example" +
                "</p>"));
    }
}
