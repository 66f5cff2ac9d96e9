/*
 * Shows a non-cancelable alert built from the "message" and "pckName" extras. OK launches that
 * package when it has a launch intent, first setting its database status to 3 and starting
 * TimerService with the same package name. CANCEL, or a package with no launch intent, just closes
 * the activity.
 */
package com.lanleren.cash.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.lanleren.cash.helper.SQLiteDb;
import com.lanleren.cash.helper.TimerService;

public class Dialog extends Activity {
    String message;
    SQLiteDb db;
    String pckName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message = getIntent().getStringExtra("message");
        pckName = getIntent().getStringExtra("pckName");
        db=new SQLiteDb(this);

        dialog(message,pckName);

    }

    public void dialog(String message,String pckName)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(Dialog.this);
        builder.setTitle("Rewardo");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null result means the package has no launch intent, so the status, the service
                // and the launch are all skipped.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pckName);
                if (launchIntent != null) {
                    db.updateStatus(pckName,3);
                    dialog.cancel();
                    // The timer service is started before the target app so both receive the same
                    // package name.
                    Intent i=new Intent(Dialog.this,TimerService.class).putExtra("pckName",pckName);
                    startService(i);
                    startActivity(launchIntent);
                }
                // Runs on both branches so this host activity always closes after OK.
                finish();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.cancel();
               finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }
}
