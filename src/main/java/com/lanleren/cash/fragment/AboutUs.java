/*
 * Shows a fixed, HTML-formatted description page inside MainDashboard. onCreateView inflates the
 * about layout, and onViewCreated fills its text view with markup rendered by Html.fromHtml. The
 * view lookup goes through the host reference saved in onAttach, so the fragment must be attached
 * to a MainDashboard before its view is created.
 */
package com.lanleren.cash.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanleren.cash.Activity.MainDashboard;
import com.lanleren.cash.R;
import com.lanleren.cash.helper.CustomTextView;

public class AboutUs extends Fragment {

    /**
     * Host activity saved in onAttach. It is the only route this fragment uses to reach its views.
     */
    private MainDashboard mActivity;
    CustomTextView txt_about;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about,
                container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means attaching this fragment to any activity other than MainDashboard throws
        // ClassCastException here.
        mActivity = (MainDashboard) context;
    }
    /**
     * Returns the stored host already typed as MainDashboard, so callers need no cast of
     * getActivity().
     */
    private MainDashboard getFragmentActivity(){
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lookup searches the host activity's view hierarchy rather than the view argument. If
        // the id cannot be found there, findViewById returns null and the setText call below
        // fails.
        txt_about=(CustomTextView)getFragmentActivity().findViewById(R.id.txt_about);
        // Html.fromHtml turns the paragraph, strong and break tags and the HTML entities into one
        // styled span. Each <p> becomes a separate block, and the leading &nbsp; run indents the
        // first paragraph. The text exists only in this string, so wording changes are made here.
        txt_about.setText(Html.fromHtml("<p>" +
                "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;By installing Justcash one can become a millionaire. It is an Android Application and you have to install few mobile apps through Justcash and complete a" +
                "    challenge. You can earn money by referring Justcash to your friend. They have to complete a challenge and install few Apps in their phone and you will be" +
                "    immediately benefitted by earning your reward. This platform is the best resource to utilize networking business and get maximum profit out of it." +
                "    Networking is also implemented in our systems to make you earn upto 7 levels.</p>" +

                "<p>" +
                "    &#9658; Earn upto 7 levels with our networking systems</p>" +

                "<p>" +
                "    &#9658; No hidden charges are applied on the installation of Justcash as it is 100% free</p>" +

                "<p>" +
                "    &#9658; You can earn money by referring Justcash to your friends</p>" +

                "<p>" +
                "    &#9658; You can withdraw your earned money in your bank/ paypal Account</p>" +

                "<p>" +
                "    &#9658; Any international number can be rechanged with the earned amount through Justcash.</p>" +

                "<p>" +
                "    &#9658; You can make international networking through our networking system.</p>"+
                "</br>" +

                "<p>" +
                "    <strong>How to earn ? </strong></p>" +

                "<p>" +
                "    <strong>1. </strong>    <strong>Install JustCash from Google play store</strong></br>    <strong>a. </strong>Just few easy steps to install JustCash from the playstore and start working right away<strong></strong></p>" +

                "<p>" +
                "    <strong>2. </strong>    <strong>You have to complete the challenge</strong></br>    <strong>a. </strong>You have to install few Apps in your Android phone to be a part of our system. There is no joining fee so you can just start by installing the apps.</p>" +

                "<p>" +
                "    <strong>3. </strong>    <strong>You need to refer this App to your friends</strong></br>    <strong>a. </strong>We welcome you to join our network free of cost without any entry fee. To become a millionaire you need to refer JustCash App to your friends and they" +
                "    need to complete the challenge. You will be benefitted immediately after your friend completes the challenge. You will be given a UNIQUE REFERENCE ID" +
                "    through which you will make your friends join in your network. You can also promote your referral link through any of the social media to enhance your" +
                "    network.</p>" +

                "<p>" +
                "    <strong>4. </strong>    <strong>You can earn upto 7 levels by joining our Network</strong></br>    <strong>a. </strong>If you are able to refer this App to your friend and if he is able to complete the challenge you will be benefitted immediately along with your 6" +
                "    uplines.</p>" +
                "</br>" +

                "<p>" +
                "    <strong>What our users are saying</strong></p>" +

                "<p>" +
                "    &#9658; JustCash is an App where we can earn without investing any money. It\u2019s a wonderful App.</p>" +

                "<p>" +
                "    &#9658; I have increased the number of my network by becoming a JustCash publisher. I appreciate their idea of networking.</p>"));
    }
}
