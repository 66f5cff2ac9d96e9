package com.lanleren.cash;

import android.net.Uri;

import com.lanleren.cash.helper.SessionManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Users made at the backend stand-in through its own calls, and a session as Register's login stores it. */
final class Seed {
    /**
     * Sponsor id that every seeded user hangs from.
     */
    static final String ROOT = "U1000";
    static final String PASSWORD = "pass1234";

    private Seed() {}

    /**
     * query is name/value pairs, appended URL-encoded. A body that is not a JSON object throws
     * JSONException.
     */
    static JSONObject call(String path, String... query) throws Exception {
        Uri.Builder uri = Uri.parse("https://rewards.example/" + path).buildUpon();
        for (int i = 0; i < query.length; i += 2) uri.appendQueryParameter(query[i], query[i + 1]);
        try (InputStream in = new URL(uri.build().toString()).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Registers a user under the sponsor; n makes the IP and IMEI differ from every other seeded user. */
    static void user(String id, String name, String mobile, String sponsor, int n) throws Exception {
        JSONObject answer = call("registration.aspx", "userId", id, "userName", name, "mobile", mobile, "password", PASSWORD,
                "Acc_Usr_Id", sponsor, "IPAdd", "10.1.0." + n, "imei", "35000000000000" + n);
        // "1" is the success status; anything else fails the test setup.
        if (!answer.getString("Status").equals("1")) throw new AssertionError("seed refused: " + answer);
    }

    /** Logs the user in as Register does after a registration, and stores the session. */
    static SessionManager signIn(String mobile, boolean challengeComplete) throws Exception {
        JSONObject user = call("loginUser.aspx", "MobileNo", mobile, "password", PASSWORD).getJSONArray("User").getJSONObject(0);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setKeyUsername(user.getString("Name"));
        session.setKeyReferId(user.getString("Id"));
        session.setKeyUserid(user.getString("Mobile_No"));
        session.setKeySId(user.getString("Under_id"));
        session.setKeySName(user.getString("S_Name"));
        session.setKeySMobile(user.getString("S_Mobile_No"));
        session.setKeyIsLoggedIn(true);
        // Splash routes on this flag: false goes to the challenge screen, true to the dashboard.
        session.setKeyChallengeComplete(challengeComplete);
        return session;
    }
}
