/*
 * Keeps the app's session in the private SharedPreferences file "community". It holds the login
 * flag, the user as Gson JSON, two push id strings, the latest message and fmb texts with their
 * unread counters, a notify flag and a rate date. One Editor, created in the constructor, is
 * shared by all setters, and each setter commits at once, so writes are synchronous and visible to
 * the getters straight away. setUserDetail is what marks the session logged in, and Logout wipes
 * every key before opening the login screen.
 */
package com.cyronor.banswara.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyronor.banswara.LoginActivity;
import com.cyronor.banswara.model.UserDTO;
import com.google.gson.Gson;

public class SessionManagerPref {

    public static final String PREF_NAME = "community";
    private static final String IS_LOGIN = "islogin";
    private static final String USER_DETAIL = "userdetails";
    private static final String GCMID = "gcmid";

    SharedPreferences pref;
    /**
     * Shared by every setter, so anything put but not yet committed goes out with the next
     * setter's commit.
     */
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    public SessionManagerPref(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }




    public boolean IsLogin() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    public void Logout() {
        // clear() removes every key, counters and push ids included, not just the login data.
        editor.clear();
        editor.commit();

        Intent i = new Intent(_context, LoginActivity.class);
        // NEW_TASK lets the context start an activity even when it is not itself an Activity.
        // CLEAR_TOP drops any activities above an existing LoginActivity.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(i);
    }

    public String getGcmid() {
        return pref.getString(GCMID, "");
    }

    public UserDTO getUserDetail() {
        Gson gson = new Gson();
        // With nothing stored, the empty default string makes Gson return null, so callers get
        // null before the first setUserDetail.
        return gson.fromJson(pref.getString(USER_DETAIL, ""), UserDTO.class);
    }

    /**
     * Stored under "gcmid", a different key from the "GCM" entry written by setGCM, so the two
     * values are independent.
     */
    public void setGcmid(String gcmid) {
        editor.putString(GCMID, gcmid);
        editor.commit();
    }


    public void setUserDetail(UserDTO user) {
        // Saving a user is what sets the login flag, and IsLogin stays false until this runs.
        editor.putBoolean(IS_LOGIN, true);

        Gson gson = new Gson();
        String json = gson.toJson(user);

        editor.putString(USER_DETAIL, json);
        editor.commit();
    }

    public void setMsg(String msg) {
        editor.putString("msg", msg);

        editor.commit();
    }

    /**
     * true adds one to the committed count, so 2 becomes 3, while false resets it to zero;
     * setFmbCount works the same on "fmb_cnt".
     */
    public void setMsgCount(boolean msg) {

        if (msg == true) {
            int msgCounter = pref.getInt("msg_cnt", 0);
            editor.putInt("msg_cnt", msgCounter + 1);
        } else {
            editor.putInt("msg_cnt", 0);
        }
        editor.commit();
    }

    public void setFmb(String msg) {
        editor.putString("fmb", msg);

        editor.commit();
    }

    public void setFmbCount(boolean msg) {

        if (msg == true) {
            int msgCounter = pref.getInt("fmb_cnt", 0);
            editor.putInt("fmb_cnt", msgCounter + 1);
        } else {
            editor.putInt("fmb_cnt", 0);
        }
        editor.commit();
    }

    public String getMsg() {
        return pref.getString("msg", "");
    }

    public String getFmb() {
        return pref.getString("fmb", "");
    }

    public int getMsgCount() {
        return pref.getInt("msg_cnt", 0);
    }

    public int getFmbCount() {
        return pref.getInt("fmb_cnt", 0);

    }

    public void setNotify(boolean value) {
        editor.putBoolean("notify", value);
        editor.commit();
    }

    public boolean getNotify() {
        return pref.getBoolean("notify", false);
    }

    public void setGCM(String gcm) {
        editor.putString("GCM", gcm);

        editor.commit();
    }

    public String getGCM() {
        return pref.getString("GCM", "");
    }

    public void setRateDate(String alert) {
        editor.putString("rate_date", alert);

        editor.commit();
    }

    public String getRateDate() {
        return pref.getString("rate_date", "");
    }



}
