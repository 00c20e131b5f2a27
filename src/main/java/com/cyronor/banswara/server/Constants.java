package com.cyronor.banswara.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Constants {

    /**
     * Reads the leading yyyy-MM-dd of a server date, so a trailing time is ignored, and returns it
     * as "dd MMM yyyy".
     */
    public static String convertDate(String date) throws ParseException {
        return new SimpleDateFormat("dd MMM yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
    }

    public static boolean CheckInternet(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Names a slot status code. Any other value gives "".
     */
    public static String getStatus(int status) {
        switch (status) {
            case 0:
                return "Pending";
            case 1:
                return "Confirmed";
            case 2:
                return "Rejected";
        }
        return "";
    }
}
