/*
 * Shows fixed terms-and-conditions text in MainDashboard. The HTML is kept in a field and, once
 * the view exists, rendered with Html.fromHtml into the text view found through the activity.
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

public class Terms extends Fragment {

    private MainDashboard mActivity;
    CustomTextView txt_terms;
    public Terms(){}
    String htmlText = "<p>    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;We invite you to read the following terms and conditions of our JustCash website/ mobile app so that you should be well aware of your legal rights and    responsibilities.</p><p>    <br/>    <strong>Disclosure to Law Enforcement:</strong></p><div>    <p>        &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Our application is strictly prohibited for the use of illegal activities. We may disclose any or all user\u2019s PII including assigned IP numbers, account        history, account use, etc. to any law enforcement agent who consider it true without any further consent or notification to the user. Further we        reserve the right to cancel and terminate all the services set for this agreement.    </p>    <p>        <strong>Your Agreement :</strong>    </p></div><p>    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;We assume that you agree with the terms and conditions of JustCash Website/ mobile app by installing the application in your mobile phone. The rights of    any change/ modification or alteration in the terms &amp; conditions of the company remains reserved with JustCash Website/Mobile App. The users are    suggested to review the Terms &amp; Conditions of our application on frequently to keep themselves updated. It is assumed that whenever there is any    modification or amendment in our terms &amp; conditions and you are connected with the application then you are aware of the change.</p><p>    <strong>Service Rates:</strong></p><p>    &nbsp;&nbsp;&nbsp;&nbsp;Subscriber acknowledges that the nature of the service furnished and the initial rates and charges have been communicated to Subscriber. Subscriber is    aware that the Company may prospectively change the specified rates and charges from time to time. The promotional offer is contingent upon Company    achieving and maintaining its cost of service goals including but not limited to rates charged to company by its suppliers.</p>";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms, container, false);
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
        // The view is found through the activity, so the id txt_terms must resolve to this text
        // view among everything MainDashboard shows at that moment.
        txt_terms=(CustomTextView) getFragmentActivity().findViewById(R.id.txt_terms);
        // The HTML is parsed each time the view is created, so changing the text only needs an
        // edit to htmlText.
        txt_terms.setText(Html.fromHtml(htmlText));
    }
}
