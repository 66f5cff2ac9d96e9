/*
 * Shows one of two fixed text pages under a titled header, chosen by the "which" intent extra. An
 * extra of 0, or none at all, gives the about page, and any other value gives the support page.
 * The page body is a literal HTML string rendered with Html.fromHtml into a custom text view. The
 * toolbar's up arrow closes the screen.
 */
package com.lanleren.cash.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;

import com.lanleren.cash.R;
import com.lanleren.cash.helper.CustomTextView;

public class MiscActivity extends AppCompatActivity {

    CustomTextView txt_head,txt_content;
    int which;
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_misc);

        // Defaults to 0 when the extra is missing, so the about page is shown.
        which = getIntent().getIntExtra("which", 0);

        txt_head = (CustomTextView) findViewById(R.id.txt_head);
        txt_content = (CustomTextView) findViewById(R.id.txt_content);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The action bar is non-null here because the toolbar was just installed as it; enabling
        // home-as-up shows the back arrow handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Example: which 0 shows the about page; which 1 or 7 both fall to the support page, since
        // only 0 is tested.
        if (which == 0) {
            txt_head.setText("ABOUT");
            // The body is built by concatenating literal HTML pieces into one string.
            // Html.fromHtml turns paragraph and strong tags and character entities into styled
            // text before it is set.
            txt_content.setText(Html.fromHtml("<p>"+"    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;By installing Justcash one can become a millionaire. It is an Android Application and you have to install few mobile apps through Justcash and complete a    challenge. You can earn money by referring Justcash to your friend. They have to complete a challenge and install few Apps in their phone and you will be    immediately benefitted by earning your reward. This platform is the best resource to utilize networking business and get maximum profit out of it.    Networking is also implemented in our systems to make you earn upto 7 levels.</p><p>"+"    &#9658; Earn upto 7 levels with our networking systems</p><p>"+"    &#9658; No hidden charges are applied on the installation of Justcash as it is 100% free</p><p>"+"    &#9658; You can earn money by referring Justcash to your friends</p><p>"+"    &#9658; You can withdraw your earned money in your bank/ paypal Account</p><p>"+"    &#9658; Any international number can be rechanged with the earned amount through Justcash.</p><p>"+"    &#9658; You can make international networking through our networking system.</p></br><p>"+"    <strong>How to earn ? </strong></p><p>"+"    <strong>1. </strong>"+"    <strong>Install JustCash from Google play store</strong></br>"+"    <strong>a. </strong>Just few easy steps to install JustCash from the playstore and start working right away<strong></strong></p><p>"+"    <strong>2. </strong>"+"    <strong>You have to complete the challenge</strong></br>"+"    <strong>a. </strong>You have to install few Apps in your Android phone to be a part of our system. There is no joining fee so you can just start by installing the apps.</p><p>"+"    <strong>3. </strong>"+"    <strong>You need to refer this App to your friends</strong></br>"+"    <strong>a. </strong>We welcome you to join our network free of cost without any entry fee. To become a millionaire you need to refer JustCash App to your friends and they    need to complete the challenge. You will be benefitted immediately after your friend completes the challenge. You will be given a UNIQUE REFERENCE ID    through which you will make your friends join in your network. You can also promote your referral link through any of the social media to enhance your    network.</p><p>"+"    <strong>4. </strong>"+"    <strong>You can earn upto 7 levels by joining our Network</strong></br>"+"    <strong>a. </strong>If you are able to refer this App to your friend and if he is able to complete the challenge you will be benefitted immediately along with your 6    uplines.</p></br><p>"+"    <strong>What our users are saying</strong></p><p>"+"    &#9658; JustCash is an App where we can earn without investing any money. It’s a wonderful App.</p><p>"+"    &#9658; I have increased the number of my network by becoming a JustCash publisher. I appreciate their idea of networking.</p>"));
        } else {
            txt_head.setText("SUPPORT");
            // Rendered the same way as the about page; the contact details here are plain text
            // inside the markup, not links.
            txt_content.setText(Html.fromHtml("<p>"+"    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;We offer a great lifetime opportunity to become JustCash associates without paying anything. We offer this joining to you absolutely free without taking    any charges. And if someone ask for any joining fee for joining our App, we request you to inform us so that we can take strict action against that person.</p><p>"+"    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;If you ever face any hurdle in downloading the JustCash app or facing the challenge or if there is any problem in receiving your cash rewards, you can    contact our customer care unit for further assistance.</p><p>Customer Care: +91 5550100001<br><br>Support (24×7): + 91 5550100002 / 5550100003<br><br>What's App No: +91 5550100001<br><br>Support Email Id: support@helpdesk.example</p>"));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the toolbar's up arrow, and finishing returns to the previous screen.
        // Every other item is passed to the superclass, and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();

        }
        return super.onOptionsItemSelected(item);


    }
}
