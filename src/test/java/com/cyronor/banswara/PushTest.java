/*
 * Robolectric tests that feed fake OneSignal pushes through the notification-service extension
 * named in the app's manifest. Each test then checks the effects in session preferences, the
 * SQLite tables, broadcasts and the main screen's list. Every push carries the given
 * additional-data JSON and a raw payload whose alert is "Hello", so stored texts in the assertions
 * are "Hello". The fields share one session, one writable database and today's date. row flattens
 * a query into "a,b;c,d;" text for one-line comparisons, and broadcast returns the first
 * MESSAGE_RECEIVER intent or null.
 */
package com.cyronor.banswara;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyronor.banswara.model.UserDTO;
import com.cyronor.banswara.utils.DatabaseHelper;
import com.cyronor.banswara.utils.Session;
import com.cyronor.banswara.utils.SessionManagerPref;
import com.google.gson.Gson;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionManagerPref session = Session.GetInstance(app);
    private final SQLiteDatabase db = DatabaseHelper.getHelper(app).getWritableDatabase();
    /**
     * Formatted in the default zone as yyyy-MM-dd, the same form the booking test writes into
     * jamatkhana.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /** Hands a push to the extension that the manifest names, as the SDK finds it. */
    private OSNotificationReceivedEvent push(String data) throws Exception {
        OSNotification notification = mock(OSNotification.class);
        when(notification.getAdditionalData()).thenReturn(new JSONObject(data));
        // The alert "Hello" is the text later found in session fields and notification rows.
        when(notification.getRawPayload()).thenReturn(new JSONObject().put("alert", "Hello").put("custom", "{}").toString());
        OSNotificationReceivedEvent event = mock(OSNotificationReceivedEvent.class);
        when(event.getNotification()).thenReturn(notification);
        // The extension class comes from the manifest meta-data, and reflection needs a
        // no-argument constructor on it.
        String extension = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.onesignal.NotificationServiceExtension");
        ((OneSignal.OSRemoteNotificationReceivedHandler) Class.forName(extension).getDeclaredConstructor().newInstance())
                .remoteNotificationReceived(app, event);
        return event;
    }

    private Intent broadcast() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getAction().equals("com.cyronor.banswara.MESSAGE_RECEIVER")).findFirst().orElse(null);
    }

    private String row(String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Example: rows (5,1) and (6,0) give "5,1;6,0;", and an empty table gives "".
                rows.append(cursor.getString(i)).append(i + 1 < cursor.getColumnCount() ? "," : ";");
            }
        }
        cursor.close();
        return rows.toString();
    }

    @Test
    public void adminSetsTheStoredUsersFlags() throws Exception {
        session.setUserDetail(new Gson().fromJson("{gender:'1'}", UserDTO.class));
        // complete(null) shows the extension finished the event without a notification to display.
        verify(push("{type:'admin',value:true,appointment:1}")).complete(null);
        // The stored gender survives, and appointment 1 or 0 is stored as true or false.
        assertEquals("{\"gender\":\"1\",\"admin\":true,\"appointment\":true}", app.getSharedPreferences("community", 0).getString("userdetails", ""));
        push("{type:'admin',value:false,appointment:0}");
        assertEquals("{\"gender\":\"1\",\"admin\":false,\"appointment\":false}", app.getSharedPreferences("community", 0).getString("userdetails", ""));
        assertNull(broadcast());
    }

    @Test
    public void niyyatStatusConfirmsThatNiyyat() throws Exception {
        db.execSQL("INSERT INTO niyyat (nid, msg, status) VALUES (5, 'a', 0), (6, 'b', 0)");
        verify(push("{type:'niyyat_status',id:5}")).complete(null);
        // Only the row whose nid matches the push id changes status to 1.
        assertEquals("5,1;6,0;", row("SELECT nid, status FROM niyyat"));
    }

    @Test
    public void fmbAndMsgKeepTheTextAndCount() throws Exception {
        // Two fmb pushes and one msg push: each type keeps its own text and count. broadcast()
        // picks the first intent, the one from the first fmb push.
        push("{type:'fmb'}");
        push("{type:'fmb'}");
        push("{type:'msg'}");
        assertEquals("Hello", session.getFmb());
        assertEquals(2, session.getFmbCount());
        assertEquals("Hello", session.getMsg());
        assertEquals(1, session.getMsgCount());
        assertEquals("fmb", broadcast().getStringExtra("type"));
        assertEquals("", row("SELECT * FROM notification"));
    }

    @Test
    public void appointmentUpdatesTheRowAndStoresTheNotification() throws Exception {
        db.execSQL("INSERT INTO appointment VALUES (3, 0, '2026-12-18', '09:00'), (4, 0, '2026-12-18', '09:30')");
        push("{type:'appointment',id:3,status:1,date:'2026-12-20',time:'10:00'}");
        // Columns by position are id, status, date and time; row 3 takes all three values from the
        // push and row 4 is left as it was.
        assertEquals("3,1,2026-12-20,10:00;4,0,2026-12-18,09:30;", row("SELECT * FROM appointment"));
        // The notification row holds id 1, the alert text and the date from the push.
        assertEquals("1,Hello,2026-12-20;", row("SELECT * FROM notification"));
        assertTrue(session.getNotify());
        assertNotNull(broadcast());
    }

    @Test
    public void bookingChangesTheSlotAndDropsPastBookings() throws Exception {
        db.execSQL("INSERT INTO jamatkhana (bid, date, breakfast_status, lunch_status, dinner_status) VALUES "
                + "(1, '" + today + "', 0, 0, 0), (2, '" + today + "', 0, 0, 0), (3, '2000-01-01', 0, 0, 0)");
        push("{type:'booking',bid:1,slot:2,status:1,date:'" + today + "'}");
        // Slot 2 sets lunch_status, the second of the three meal columns, for bid 1 only. The
        // 2000-01-01 row is gone, so past bookings are deleted.
        assertEquals("1,0,1,0;2,0,0,0;", row("SELECT bid, breakfast_status, lunch_status, dinner_status FROM jamatkhana"));
        assertEquals("1,Hello," + today + ";", row("SELECT * FROM notification"));
    }

    @Test
    public void pushWithoutTypeChangesNothing() throws Exception {
        // With no type the event still completes, but nothing is stored, flagged or broadcast.
        verify(push("{id:5}")).complete(null);
        assertNull(broadcast());
        assertFalse(session.getNotify());
        assertEquals("", row("SELECT * FROM notification"));
    }

    @Test
    public void startListsStoredNotificationsAndNewPushes() throws Exception {
        DatabaseHelper.getHelper(app).insertNotification("Stored", "2026-12-01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Assumes the RecyclerView is the root view set as MainActivity's content.
        RecyclerView list = (RecyclerView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        Hosts.layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        push("{type:'other',date:'2026-12-05'}");
        // Idling the main looper runs posted work, so the screen can take in the new push before
        // the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Laying out again binds view holders for the added row.
        Hosts.layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Hello", Hosts.text(Hosts.row(list, 0), R.id.message));
        // Newest comes first at position 0, and the push's 2026-12-05 shows as "05 Dec 2026".
        assertEquals("05 Dec 2026", Hosts.text(Hosts.row(list, 0), R.id.date_time));
        assertEquals("Stored", Hosts.text(Hosts.row(list, 1), R.id.message));
    }
}
