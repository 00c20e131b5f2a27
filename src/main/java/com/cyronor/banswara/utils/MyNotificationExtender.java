/*
 * Handles each incoming OneSignal push before display, dispatching on the "type" field of its
 * additional data. Types "admin" and "niyyat_status" only update local state, either the stored
 * user's admin and appointment flags or a niyyat row, and then complete the event with null. Every
 * other type records its content and then announces the type through a broadcast whose action is
 * the package name plus ".MESSAGE_RECEIVER". Types "fmb" and "msg" are recorded as session strings
 * and counters, and all others as a database notification row. Session.GetInstance and
 * DatabaseHelper.getHelper supply the shared preferences and the database.
 */
package com.cyronor.banswara.utils;

import android.content.Context;
import android.content.Intent;

import com.cyronor.banswara.model.UserDTO;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationExtender implements OneSignal.OSRemoteNotificationReceivedHandler {

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent event) {
        OSNotification notification = event.getNotification();
            try {
                // A missing "type" key throws JSONException, which reaches the outer catch and
                // completes the event with null.
                if (notification.getAdditionalData().getString("type").equals("admin")) {

                    // The stored user is read, changed and written back whole, so only the admin
                    // and appointment flags differ afterwards.
                    UserDTO user = Session.GetInstance(context).getUserDetail();
                    user.setAdmin(notification.getAdditionalData().getBoolean("value"));
                    // Only an "appointment" value of exactly 1 sets the flag; any other number
                    // clears it, and a missing key throws.
                    if(notification.getAdditionalData().getInt("appointment")==1)
                    {
                        user.setAppointment(true);
                    }
                    else
                    {
                        user.setAppointment(false);
                    }
                    Session.GetInstance(context).setUserDetail(user);
                    // Completing and returning here keeps these two types out of the broadcast
                    // path below.
                    event.complete(null);

                    return;
                }
                if(notification.getAdditionalData().getString("type").equals("niyyat_status"))
                {
                    DatabaseHelper.getHelper(context).confirmNiyyat(notification.getAdditionalData().getInt("id"));
                    event.complete(null);
                    return;

                }
                JSONObject data = event.getNotification().getAdditionalData();
                // The alert text is taken from the raw payload rather than from the additional
                // data, so the payload string gets its own JSONObject parse.
                JSONObject rawData = new JSONObject(event.getNotification().getRawPayload());

                SessionManagerPref session = Session.GetInstance(context);
                DatabaseHelper db = DatabaseHelper.getHelper(context);

                Intent businessintent = new Intent(context.getPackageName() + ".MESSAGE_RECEIVER");
                // Displayable notifications are not completed here
                try {
                    // If any key read in this block is missing, the inner catch prints it, the
                    // broadcast is skipped and the event is left uncompleted.
                    businessintent.putExtra("type", data.getString("type"));
                    if (data.getString("type").equals("fmb")) {

                        // The newest fmb alert replaces the stored text and its unread counter
                        // goes up by one; msg does the same on its own keys.
                        session.setFmb(rawData.getString("alert"));
                        session.setFmbCount(true);
                    } else if (data.getString("type").equals("msg")) {
                            session.setMsg(rawData.getString("alert"));
                            session.setMsgCount(true);
                    }
                    else if (data.getString("type").equals("admin")) {
                        return;
                    }
                    else if (data.getString("type").equals("niyyat_status")) {
                        return;
                    }
                    else {
                        // An appointment update runs before the notification row is written, and a
                        // booking update runs after it; both types still get the row and the
                        // notify flag.
                        if (data.getString("type").equals("appointment")) {

                            db.updateAppointment(data.getInt("id"), data.getInt("status"), data.getString("date"), data.getString("time"));

                        }

                        session.setNotify(true);
                        db.insertNotification(rawData.getString("alert"), data.getString("date"));
                        if (data.getString("type").equals("booking")) {

                            db.changeStatus(data.getInt("bid"), data.getInt("slot"), data.getInt("status"));
                            db.deleteJamatkhana();
                        }

                    }
                    // Reached for fmb, msg and every other type that did not return, carrying the
                    // type as an extra.
                    context.sendBroadcast(businessintent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } catch (JSONException e) {
                e.printStackTrace();
                event.complete(null);
            }
    }


}
