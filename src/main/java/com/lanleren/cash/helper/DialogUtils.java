/*
 * Builds and immediately shows a single-button AlertDialog styled with NativeDialogue. The caller
 * supplies the title, message, button label and click listener; a null listener leaves a button
 * that only dismisses the dialog.
 */
package com.lanleren.cash.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.lanleren.cash.R;

public class DialogUtils {
    public static void showAlert( Context context, String title, String msg, String positiveBtnTxt,DialogInterface.OnClickListener positiveBtnListener ) {
        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder( context,R.style.NativeDialogue );
        errorDialogBuilder.setTitle( title );
        errorDialogBuilder.setMessage( msg );
        errorDialogBuilder.setPositiveButton( positiveBtnTxt, positiveBtnListener );
        AlertDialog errorDialog = errorDialogBuilder.create();
        errorDialog.show();
    }
}
