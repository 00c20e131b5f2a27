/*
 * Shows an alert telling the user there is no connection; the OK button has no listener, so
 * tapping it only closes the dialog.
 */
package com.cyronor.banswara.utils;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtil {

    public static void NoInternet(Activity context) {
        new AlertDialog.Builder(context)
                .setTitle("No Internet")
                .setMessage("There is no internet connection. Please connect and try again.")
                .setPositiveButton("OK", null)
                .show();
    }
}
