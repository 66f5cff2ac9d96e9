/*
 * Shows a fixed HTML description and an Invite button inside MainDashboard. Tapping the button
 * opens the system share chooser with a prepared plain-text message that ends with the user's
 * referrer id from SessionManager. The markup lives in the htmlText field, which is set when the
 * fragment is constructed and is therefore ready when onViewCreated renders it. Views are found
 * through the host activity stored in onAttach, so the fragment expects MainDashboard as its host.
 */
package com.lanleren.cash.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanleren.cash.Activity.MainDashboard;
import com.lanleren.cash.R;
import com.lanleren.cash.helper.CustomTextView;
import com.lanleren.cash.helper.SessionManager;

public class Invite extends Fragment {

    /**
     * Host activity saved in onAttach and used for every view lookup.
     */
    private MainDashboard mActivity;
    /**
     * btn_share is bound to the view with id btn_click, not a btn_share id.
     */
    CustomTextView txt_invite,btn_share;
    /**
     * Created in onViewCreated. The click listener reads the referrer id from it each time the
     * button is tapped.
     */
    SessionManager session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite,
                container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any activity other than MainDashboard throws ClassCastException here.
        mActivity = (MainDashboard) context;
    }
    private MainDashboard getFragmentActivity(){
        return mActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(getActivity());
        // The font is loaded from the assets folder each time the view is created. createFromAsset
        // throws if "font.otf" is missing.
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(),"font.otf");
        // Both views are found through the host activity's hierarchy rather than the view
        // argument; a missing id yields null and the later calls fail.
        txt_invite=(CustomTextView)getFragmentActivity().findViewById(R.id.txt_invite);
        btn_share=(CustomTextView)getFragmentActivity().findViewById(R.id.btn_click);
        // Renders the htmlText field below, whose paragraphs, entities and &nbsp; indents become
        // styled text.
        txt_invite.setText(Html.fromHtml( htmlText ));
        btn_share.setTypeface(type);
        // The button label is bold through the markup, on top of the custom typeface set just
        // before.
        btn_share.setText(Html.fromHtml("<b>Invite</b>"));
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a referrer id stored after the view was created is still
                // used. A null id is concatenated as the text "null".
                String userId = session.getKeyReferId();
                // ACTION_SEND with type text/plain lets any app that accepts plain text receive
                // the message.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareSub = "Hey! checkout this new app.";
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                // The body is fixed text followed by a blank line and "Referrer Id : " plus the
                // id. For example, id 42 ends the message with "Referrer Id : 42".
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey! Check out JustCash, an awesome app that lets you earn unlimited cash for free! It worked great for me! Try it now by clicking here http://invite.example/app\n\n"+"Referrer Id : "+userId);
                // createChooser shows the system picker every time instead of reusing a default
                // sharing app.
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
        });
    }
    /**
     * Instance field initialised at construction, before any lifecycle callback, so onViewCreated
     * can always read it. Only the text view above displays it; the shared message does not
     * include it.
     */
    String htmlText="" +


    "<p>"+
            "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;We offer a great lifetime opportunity to become JustCash associates without paying anything. We offer this joining to you absolutely free without taking" +
            "    any charges. And if someone ask for any joining fee for joining our App, we request you to inform us so that we can take strict action against that person.</p>" +

            "<p>"+
            "    Features of our JustCash App:-</p>" +

            "<p>"+
            "    &#9658; You can earn money by referring JustCash to your friends</p>" +

            "<p>"+
            "    &#9658; You can also earn money when your friend refers this app to someone else.</p>" +

            "<p>"+
            "    &#9658; JustCash is a networking App, You can earn unlimited money through our app by referring it to your unlimited friends. You are only required to complete" +
            "    the installation process after downloading the App and you will be entitled for the money which will be transferred to you immediately.</p>" +

            "<p>"+
            "    &#9658; Our Business model is based on the networking which is one of the most promising model of earning money. You can be free from the tension of getting" +
            "    cheated in the networking business as we are not asking for any joining fee from our members rather we are only rewarding money on each and every" +
            "    installation in your down line. You are only required to do the installation process completely and thoroughly and make sure that everybody in your down" +
            "    line completes this process and you will be immediately entitled for the money.</p>" +

            "<p>"+
            "    &#9658; You are free to add as many direct referrals as you can. There is no limit on adding your direct referrals. Similarly with your down lines, they can also" +
            "    add as many direct referrals as they can and earn direct income through them.</p>" +

            "<p>"+
            "    &#9658; You need to follow a process for successful installation of JustCash\u2026</p>" +

            "<p>"+
            "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o Install JustCash mobile app in your phone.</p>" +

            "<p>"+
            "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o Open the application in your phone.</p>" +

            "<p>"+
            "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o Signup the application.</p>" +

            "<p>"+
            "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o Your sponsor\u2019s Referral I.D need to be added there.</p>" +

            "<p>"+
            "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o Undergo the contest.</p>" +

            "<p>"+
            "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o Install all the given apps in the contest.</p>" +

            "<p>"+
            "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o Keep the installed apps opened for one minute.</p>" +

            "<p>"+
            "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o Follow the procedure step by step.</p>" +

            "<p>"+
            "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o You will be eligible to use your N/W System after all the installations.</p>" +

            "<p>"+
            "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o Go to the Menu and send invites to your friends from there.</p>" +

            "<p>"+
            "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o You can use the templates given in the application and share it on the social media to invite your friends.</p>" +

            "<p>"+
            "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o As your friend accept your invite and complete the contest you will get the instant money for the same.</p>" +

            "<p>"+
            "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;o Your friend needs to open the installed apps for one minute then only you will be entitled for the money.</p>";
}
