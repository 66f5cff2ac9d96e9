/*
 * Shows a list of apps the user must install. It first loads the sign-up income from the server,
 * then the challenge list, and reports completion to the server once every listed app counts as
 * complete. onCreate wires the views, a bundled audio clip with a read-only seek bar and timer
 * text, and a broadcast receiver. It then shows a one-time welcome dialog before getSignUpData,
 * which on success calls getData. getData fills the shared list, prunes local database rows for
 * packages no longer listed, and calls sendRequestToServer when nothing remains to install.
 * UpdateReceiver updates item status and the remaining count as install events arrive, and a
 * successful completion request moves the user on to the dashboard.
 */
package com.lanleren.cash.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanleren.cash.R;
import com.lanleren.cash.app.Challenge;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.helper.ChallengeAdapter;
import com.lanleren.cash.helper.CustomTextView;
import com.lanleren.cash.helper.IpGetter;
import com.lanleren.cash.helper.SQLiteDb;
import com.lanleren.cash.helper.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeActivity extends AppCompatActivity
{
    ListView listView;
    /**
     * Challenge rows shown by the list view. getData fills it and UpdateReceiver changes it in
     * place, so the adapter, the item click handler and the receiver all read the same objects.
     */
    List<Challenge> list=new ArrayList<>();
    SQLiteDb sqLiteDb;
    /**
     * Stays null until getData succeeds; UpdateReceiver checks it before touching the list.
     */
    ChallengeAdapter adapter =null;
    ImageView iv_sponsor;
    CustomTextView txt_title,txt_remaining;
    /**
     * Registered in onCreate for the "my_action" broadcast and unregistered in onDestroy.
     */
    UpdateReceiver updateReceiver = null;
    RelativeLayout rl_challenges;
    LinearLayout ll_challengeComplete;
    Button btn_next;
    SessionManager session;
    ImageView iv_play,iv_refresh;
    CustomTextView txt_timer;
    SeekBar seekBar;
    MediaPlayer mediaPlayer;
    /**
     * Clip length and current playback position, both in milliseconds as MediaPlayer reports them.
     */
    int finalTime=0,timeElapsed=0;
    /**
     * Total duration formatted once as mm:ss and reused as the right-hand side of every timer
     * text.
     */
    String timer="";
    /**
     * Created on the main thread, so updateSeekBarTime runs there and may touch views directly.
     */
    Handler durationHandler=new Handler();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);
        sqLiteDb=new SQLiteDb(this);
        session=new SessionManager(this);

        iv_refresh=(ImageView)findViewById(R.id.iv_refresh);
        txt_title=(CustomTextView)findViewById(R.id.txt_title);
        txt_remaining=(CustomTextView)findViewById(R.id.txt_remaining);
        listView=(ListView)findViewById(R.id.listView);
        iv_sponsor=(ImageView)findViewById(R.id.iv_sponsor);
        iv_play=(ImageView)findViewById(R.id.iv_play);
        txt_timer=(CustomTextView)findViewById(R.id.txt_timer);
        seekBar=(SeekBar)findViewById(R.id.seekBar);
        seekBar.setClickable(false);
        mediaPlayer=MediaPlayer.create(this,R.raw.audio);
        // The seek bar maximum equals the duration, so progress maps directly to the playback
        // position in ms.
        finalTime = mediaPlayer.getDuration();
        seekBar.setMax(finalTime);
        // Whole minutes, then the seconds left after removing those minutes. For example, 125000
        // ms gives 2 minutes and 125 − 120 = 5 seconds, shown as "02:05".
        timer= String.format(Locale.ENGLISH,"%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(finalTime),
                TimeUnit.MILLISECONDS.toSeconds(finalTime)-
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(finalTime)));

        txt_timer.setText("00:00 / "+timer);

        // The seek bar only shows progress; user seeking is blocked.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing also stops the periodic update, so the handler does not keep polling a
                // paused player.
                if (mediaPlayer.isPlaying()){
                    iv_play.setImageResource(R.drawable.play);
                    mediaPlayer.pause();
                    durationHandler.removeCallbacks(updateSeekBarTime);
                }else{
                    mediaPlayer.start();
                    // MediaPlayer keeps its position across pause, so playback resumes where it
                    // stopped; the first UI refresh is scheduled 100 ms later.
                    timeElapsed = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress(timeElapsed);
                    durationHandler.postDelayed(updateSeekBarTime, 100);
                    iv_play.setImageResource(R.drawable.pause);
                }
            }
        });


        rl_challenges=(RelativeLayout)findViewById(R.id.rl_challenges);
        ll_challengeComplete=(LinearLayout)findViewById(R.id.ll_challengeComplete);
        btn_next=(Button)findViewById(R.id.btn_next);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list directly because the adapter is built over the same list.
                Challenge challenge=list.get(position);
                Intent intent=new Intent(ChallengeActivity.this,AppDetailsActivity.class);
                // Details travel as a nested bundle under "bundle" next to a type of 1. The status
                // is whatever getData or the receiver last stored on the row.
                intent.putExtra("type",1);
                Bundle bundle=new Bundle();
                bundle.putString("id",challenge.getId());
                bundle.putString("title",challenge.getTitle());
                bundle.putString("liner",challenge.getLiner());
                bundle.putString("link",challenge.getUrl());
                bundle.putString("logo",challenge.getLogo());
                bundle.putString("points",challenge.getPoints());
                bundle.putInt("status",challenge.getStatus());
                bundle.putString("pkgName",challenge.getPkgname());
                bundle.putString("banner",challenge.getBanner());
                intent.putExtra("bundle",bundle);
                startActivity(intent);

            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ChallengeActivity.this,MainDashboard.class));
                finish();
            }
        });

        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the session marks challenges complete, refresh resends the completion
                // request directly. Otherwise it does so only when the completed rows in the local
                // database reach the size saved by getData; for example, 5 listed and 5 complete
                // gives 0.
                if(session.getChallengeComplete()){
                    sendRequestToServer();
                }else {
                    int count = session.getKeySize() - sqLiteDb.getChallengeAppCountComplete();

                    if(count<=0)
                        sendRequestToServer();
                }
            }
        });


        // Registered before any request is queued, so install broadcasts that arrive while the
        // list loads still update the remaining count.
        updateReceiver=new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("my_action");
        registerReceiver(updateReceiver, intentFilter);

        // The welcome dialog appears only until its OK button stores the flag; both paths end in
        // getSignUpData.
        if (session.getWelcome()) {
            getSignUpData();
        }else {
            showWelcomeDialog();
        }
        // Rewinds to the start and resets the progress, timer text and play icon, so the clip can
        // be played again from 00:00.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                seekBar.setProgress(0);
                mediaPlayer.seekTo(0);
                mediaPlayer.pause();
                txt_timer.setText("00:00 / "+timer);
                iv_play.setImageResource(R.drawable.play);
                durationHandler.removeCallbacks(updateSeekBarTime);
            }
        });
        iv_sponsor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sponsor dialog is rebuilt from session values on every tap, so it reflects
                // the current stored sponsor details.
                View promptView = LayoutInflater.from(ChallengeActivity.this).inflate(R.layout.dialog_sponsor, null);
                final AlertDialog.Builder alert = new AlertDialog.Builder(ChallengeActivity.this);
                alert.setView(promptView);

                TextView txt_id = (TextView)promptView.findViewById(R.id.txt_id);
                TextView txt_name = (TextView)promptView.findViewById(R.id.txt_name);
                TextView txt_mobile = (TextView)promptView.findViewById(R.id.txt_mobile);


                txt_id.setText(Html.fromHtml("Id : "+session.getKeySId()));
                txt_name.setText(Html.fromHtml("Name : "+session.getKeySName() ));
                // The underlined number marks the call target; tapping ll_dial places the call.
                txt_mobile.setText(Html.fromHtml("Mobile : <u>" +session.getKeySMobile() + "</u>" ));

                LinearLayout ll_dial=(LinearLayout)promptView.findViewById(R.id.ll_dial);
                ll_dial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:"+session.getKeySMobile()));
                        // ACTION_CALL needs the CALL_PHONE runtime permission. Without it only a
                        // toast appears; this code makes no permission request.
                        if (ActivityCompat.checkSelfPermission(ChallengeActivity.this, Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(ChallengeActivity.this, "Please give permission first...", Toast.LENGTH_LONG).show();

                        } else {
                            startActivity(callIntent);
                        }
                    }
                });
                AlertDialog alertDialog = alert.create();
                // Not cancelable, so the OK button is the only way to close the dialog.
                alertDialog.setCancelable(false);

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });


                alertDialog.show();

            }
        });
    }

    /**
     * Non-cancelable first-run dialog; its only button leads into the data loading chain.
     */
    private void showWelcomeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Welcome");
        builder.setCancelable(false);
        builder.setMessage("    You are welcome to meet with the Rewardo challenge....\n\n    You are required to download the given apps and qualify for a fringe benefit of Challenge completion which will shown as your Income within 48 hours once we validate if the challenges has been done as required.");
        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved before the request, so the dialog does not return on
                        // later launches even if loading fails.
                        session.setKeyWelcome(true);
                        getSignUpData();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reads the player position every 100 ms and mirrors it in the seek bar and timer text.
     * finalTime − timeRemaining equals timeElapsed, so 65000 ms played shows "01:05 / " followed
     * by the total.
     */
    Runnable updateSeekBarTime = new Runnable() {
        @Override
        public void run() {
            timeElapsed = mediaPlayer.getCurrentPosition();
            seekBar.setProgress(timeElapsed);
            String remaing;
            double timeRemaining = finalTime - timeElapsed;
            remaing = String.format(Locale.ENGLISH,"%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes((long) (finalTime-timeRemaining)),
                    TimeUnit.MILLISECONDS.toSeconds((long) (finalTime-timeRemaining))-
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) (finalTime-timeRemaining))));
            txt_timer.setText(remaing+" / "+timer);
            // Reschedules itself. The loop ends only when removeCallbacks runs on pause, on
            // completion or in onDestroy.
            durationHandler.postDelayed(this,100);
        }
    };

    /**
     * On Status "1" it shows the first Amnt entry's SignUp_Amnt in the title and then loads the
     * challenges. Any other status, a parse error or a network error leaves the list unloaded.
     */
    private void getSignUpData() {


        final ProgressDialog dialog=new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest("http://rewards-host.example/signUp_fee.aspx", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    dialog.cancel();
                    if(response.getString("Status").equalsIgnoreCase("1"))
                    {
                        JSONObject json=response.getJSONArray("Amnt").getJSONObject(0);
                        String signUp="Your Income on Signup: Rs. "+json.getString("SignUp_Amnt");
                        txt_title.setText(signUp);
                        getData();
                    }else
                    {
                        Toast.makeText(ChallengeActivity.this,"No record found",Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                    dialog.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                MyApplication.getInstance().handleVolleyError(error);
                dialog.cancel();
            }
        });

        // Queued on the application-wide request queue under the "signup_req" tag.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest,"signup_req");

    }




    /**
     * Loads the user's challenges by user id and fills list and the adapter. It then computes how
     * many apps remain and sends the completion request when none do.
     */
    private void getData() {
        final ProgressDialog dialog=new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        final Uri builtUri= Uri.parse("https://rewards-host.example/chalengeList.aspx").buildUpon()
                .appendQueryParameter("mobileno",session.getKeyUserid())
                .build();
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                try {
                    JSONArray jsonArray=response.getJSONArray("challenge");
                    // The number of listed challenges is stored in the session and serves as the
                    // total in every remaining-count calculation here, in the refresh button and
                    // in the receiver.
                    session.setKeySize(jsonArray.length());
                    // Builds a parenthesised, comma-separated list of SQL-escaped package names
                    // for deleteWithPackages, for example ('a.b', 'c.d').
                    StringBuilder packages=new StringBuilder();
                    packages.append("(");
                    for (int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        if(i==0)
                            packages.append(DatabaseUtils.sqlEscapeString(jsonObject.getString("Pkgname")));
                        else
                            packages.append(", ").append(DatabaseUtils.sqlEscapeString(jsonObject.getString("Pkgname")));

                        // An installed package for which the database's isExists returns 0 gets
                        // status -1. Every other row takes its status from the database.
                        Boolean result = isPackageExisted(jsonObject.getString("Pkgname"));
                        int res =sqLiteDb.isExists(jsonObject.getString("Pkgname"));
                        if (result && res == 0) {
                            list.add(new Challenge(jsonObject.getString("id"),
                                    jsonObject.getString("Liner"),
                                    jsonObject.getString("Title"),
                                    jsonObject.getString("Logo"),
                                    jsonObject.getString("Url"),
                                    jsonObject.getString("Points"),
                                    jsonObject.getString("Pkgname"),
                                    jsonObject.getString("Banner"),
                                    -1));
                        }else {
                            int status = sqLiteDb.getStatus(jsonObject.getString("Pkgname"));
                            list.add(new Challenge(jsonObject.getString("id"),
                                    jsonObject.getString("Liner"),
                                    jsonObject.getString("Title"),
                                    jsonObject.getString("Logo"),
                                    jsonObject.getString("Url"),
                                    jsonObject.getString("Points"),
                                    jsonObject.getString("Pkgname"),
                                    jsonObject.getString("Banner"),
                                    status));
                        }
                    }
                    packages.append(")");
                    if (packages.length()>0)
                        sqLiteDb.deleteWithPackages(packages.toString());

                    // The adapter is created only after the loop, so the list view sees every row
                    // at once.
                    adapter=new ChallengeAdapter(ChallengeActivity.this,list);
                    listView.setAdapter(adapter);
                    dialog.cancel();
                    // Remaining = saved total minus complete rows in the database. For example, 5
                    // listed and 3 complete shows "You have to install 2 of 5 apps."; zero or less
                    // sends the completion request at once.
                    int count=session.getKeySize()-sqLiteDb.getChallengeAppCountComplete();
                    if(count>0)
                        txt_remaining.setText("You have to install " + count +" of "+session.getKeySize()+" apps.");
                    else {
                        txt_remaining.setText("Thank you for installing the apps.");
                        sendRequestToServer();
                    }

                }catch (JSONException e)
                {
                    e.printStackTrace();
                    dialog.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialog.cancel();
                MyApplication.getInstance().handleVolleyError(error);
            }
        });

        // Tagged "request_challenge" on the shared request queue.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest,"request_challenge");
    }

    /**
     * Scans installed applications for an exact package-name match and returns false when none
     * matches.
     */
    public boolean isPackageExisted(String targetPackage){
        boolean result = false;

        PackageManager pm=getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for(ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(targetPackage)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Reports completion with the user id and the device IP. Status "1" leads to the dashboard.
     * Any other status, a parse failure or a network error shows a toast and leaves the screen as
     * it is.
     */
    private void sendRequestToServer(){
        final ProgressDialog dialog=new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        String ipAddress=IpGetter.getIpAddress(this);
        session=new SessionManager(this);
        Uri builtUri= Uri.parse("https://rewards-host.example/challenge_complete.aspx").buildUpon()
                .appendQueryParameter("MobileNo",session.getKeyUserid())
                .appendQueryParameter("IPAdd",ipAddress)
                .build();
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response.getString("Status").equalsIgnoreCase("1")){
                        // Local rows are cleared and the session flag set before navigating, so
                        // the refresh button later sends this request directly.
                        sqLiteDb.deleteAll();
                        session.setKeyChallengeComplete(true);
                        dialog.cancel();
                        startActivity(new Intent(ChallengeActivity.this,MainDashboard.class));
                        finish();
                    }else{
                        dialog.cancel();
                        Toast.makeText(ChallengeActivity.this,"Unable to reach our server",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                    dialog.cancel();
                    Toast.makeText(ChallengeActivity.this,"Unable to reach our server",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialog.cancel();
                Toast.makeText(ChallengeActivity.this,"Unable to reach our server",Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Tears down what onCreate set up: the receiver, the seek bar loop and the player.
     */
    @Override
    protected void onDestroy() {
        if(updateReceiver!=null){
            unregisterReceiver(updateReceiver);
        }
        // Pending callbacks are removed before release because updateSeekBarTime calls
        // getCurrentPosition on the player.
        durationHandler.removeCallbacks(updateSeekBarTime);
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * State 1 marks the first row whose package matches with status 2 and recomputes the remaining
     * count. State 2 swaps the challenge layout for the completion layout. Other states are
     * ignored.
     */
    class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getIntExtra("state",0)==1){
                if(adapter!=null){
                    String pkgName = intent.getStringExtra("pkgName");
                    for(int i=0;i< list.size();i++){
                        Challenge challenge = list.get(i);
                        if(challenge.getPkgname().equals(pkgName)){
                            challenge.setStatus(2);
                            list.set(i,challenge);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                // Recomputed from the database even when the adapter is still null, so the text
                // stays current before the list loads. Unlike getData, reaching zero here does not
                // send the completion request.
                int count=session.getKeySize()-sqLiteDb.getChallengeAppCountComplete();
                if(count>0)
                    txt_remaining.setText("You have to install " +count+" of "+session.getKeySize()+" apps.");
                else {
                    txt_remaining.setText("Thank you for installing the apps.");
                }
            }else if (intent.getIntExtra("state",0)==2){
                // Hides the challenge list and shows the completion layout, whose btn_next opens
                // the dashboard.
                rl_challenges.setVisibility(View.GONE);
                ll_challengeComplete.setVisibility(View.VISIBLE);
            }
        }
    }
}
