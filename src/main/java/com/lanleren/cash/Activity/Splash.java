/*
 * Picks the first screen from the saved session, starts it and finishes itself, so Back from that
 * screen does not come back here.
 */
package com.lanleren.cash.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanleren.cash.helper.SessionManager;

public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager session = new SessionManager(this);
        // Not logged in goes to Register. Logged in with the challenge complete goes to
        // MainDashboard. Any other logged-in state goes to ChallengeActivity.
        Class<?> next = !session.getKeyIsLoggedIn() ? Register.class
                : session.getChallengeComplete() ? MainDashboard.class : ChallengeActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
