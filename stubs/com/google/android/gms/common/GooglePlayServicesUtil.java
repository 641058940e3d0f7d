/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: the error dialog is a plain
 * AlertDialog with a short message; nothing is offered to resolve the error.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Helpers about the availability of Google Play services.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * Makes a cancelable dialog telling that location services are unavailable.
     *
     * @param errorCode      the error code, shown in the message
     * @param activity       the activity the dialog belongs to
     * @param requestCode    unused by the stand-in
     * @param cancelListener told when the dialog is cancelled
     * @return the dialog, not yet shown
     */
    public static Dialog getErrorDialog(int errorCode,
                                        Activity activity,
                                        int requestCode,
                                        DialogInterface.OnCancelListener cancelListener)
    {
        return new AlertDialog.Builder(activity)
            .setMessage("Location services are unavailable (error " + errorCode + ").")
            .setCancelable(true)
            .setOnCancelListener(cancelListener)
            .create();
    }
}
