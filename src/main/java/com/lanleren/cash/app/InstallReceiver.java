/*
 * Handles a package broadcast for an offer app whose stored status is 1. It moves the status to 2,
 * broadcasts my_action with state 1, opens a prompt to launch the app, and sends state 2 when the
 * completed count reaches the session's size.
 */
package com.lanleren.cash.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanleren.cash.Activity.Dialog;
import com.lanleren.cash.helper.SQLiteDb;
import com.lanleren.cash.helper.SessionManager;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // For package broadcasts the data URI's scheme-specific part is the package name.
        String pkg = intent.getData().getSchemeSpecificPart();
        SQLiteDb db = new SQLiteDb(context);
        // Packages that are not stored, or are in any other state, are ignored. A repeated
        // broadcast therefore does nothing once the first one has moved the package to 2.
        if (db.getStatus(pkg) != 1)
            return;
        db.updateStatus(pkg, 2);
        context.sendBroadcast(new Intent("my_action").putExtra("state", 1).putExtra("pkgName", pkg));
        // A receiver's context is not an activity, so NEW_TASK is needed to start one.
        context.startActivity(new Intent(context, Dialog.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("message", "Thank you for installing the app. Please open it now to earn your reward.")
                .putExtra("pckName", pkg));
        SessionManager session = new SessionManager(context);
        if (!session.getChallengeComplete() && db.getChallengeAppCountComplete() == session.getKeySize())
            context.sendBroadcast(new Intent("my_action").putExtra("state", 2));
    }
}
