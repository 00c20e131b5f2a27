/*
 * Robolectric tests that feed the app's list adapters rows built from lenient JSON or from the
 * SQLite tables, then assert what the bound rows show. They check titles by message type and dates
 * rewritten as dd MMM yyyy, or left empty when they do not parse. They also check which buttons
 * and icons are visible, per-user text in the sabeel list, and the quantity changes the thaali
 * menu keeps. The last test covers Constants directly. DatabaseHelper and Session are reached
 * through their application-wide instances, so rows inserted in a test are visible to every
 * adapter built in it.
 */
package com.cyronor.banswara;

import static com.cyronor.banswara.Hosts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyronor.banswara.adapter.*;
import com.cyronor.banswara.model.UserDTO;
import com.cyronor.banswara.server.Constants;
import com.cyronor.banswara.utils.DatabaseHelper;
import com.cyronor.banswara.utils.Session;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    private final Activity activity = activity();

    /**
     * Reads, through Robolectric's shadow, the resource id the attachment icon was made from, so
     * it can be compared with R.drawable ids.
     */
    private int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.attach_type)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Type 3 rows are titled Niyaz Message and show attend when flag is 1; type 2 rows are plain
     * Message. A date that does not parse leaves the date text empty instead of failing the bind.
     */
    @Test
    public void messageRowsShowTitleDateAttendAndAttachment() throws Exception {
        RecyclerView list = list(activity, new MessageAdapter(activity, rows(
                "{id:'7',type:3,flag:1,msg:'See www.example.com',date:'2026-12-05',attach_type:'pdf',attachment:'a.pdf'}",
                "{id:'8',type:2,flag:0,msg:'Hello',date:'bad'}"), new ImageView(activity), null), null);
        View row = row(list, 0);
        assertEquals("Niyaz Message", text(row, R.id.msg_type));
        assertEquals("05 Dec 2026", text(row, R.id.date_time));
        // The message is 19 characters long, and its web address becomes exactly one clickable
        // URLSpan.
        assertEquals(1, ((Spanned) ((TextView) row.findViewById(R.id.message)).getText()).getSpans(0, 19, URLSpan.class).length);
        assertEquals(View.VISIBLE, shown(row, R.id.attend));
        assertEquals(View.VISIBLE, shown(row, R.id.attachment));
        // attach_type pdf picks the pdf drawable.
        assertEquals(R.drawable.pdf, icon(row));
        row = row(list, 1);
        assertEquals("Message", text(row, R.id.msg_type));
        assertEquals("", text(row, R.id.date_time));
        assertEquals(View.GONE, shown(row, R.id.attend));
    }

    /**
     * FMB rows always read FMB and show the divider. The time after the date is dropped, audio
     * gets the play icon, attend stays hidden, and an empty attach_type hides the attachment view.
     */
    @Test
    public void fmbRowsShowTitleDividerAndAttachment() throws Exception {
        RecyclerView list = list(activity, new FMBAdapter(activity, rows(
                "{msg:'Menu',date:'2026-12-05 09:00:00',attach_type:'audio',attachment:'a.mp3'}",
                "{msg:'Late',date:'late',attach_type:''}"), new ImageView(activity), null), null);
        View row = row(list, 0);
        assertEquals("FMB", text(row, R.id.msg_type));
        assertEquals(View.VISIBLE, shown(row, R.id.line));
        assertEquals("05 Dec 2026", text(row, R.id.date_time));
        assertEquals(R.drawable.ic_play, icon(row));
        assertEquals(View.GONE, shown(row, R.id.attend));
        row = row(list, 1);
        assertEquals("Late", text(row, R.id.message));
        assertEquals("", text(row, R.id.date_time));
        assertEquals(View.GONE, shown(row, R.id.attachment));
    }

    /**
     * Binds a NotificationAdapter of the given type to every row of a table; unlike MainActivity,
     * the query has no ORDER BY.
     */
    private RecyclerView notifications(int type, String table) {
        NotificationAdapter adapter = new NotificationAdapter(activity, type);
        adapter.setCursor(DatabaseHelper.getHelper(activity).getReadableDatabase().rawQuery("SELECT * FROM " + table, null));
        return list(activity, adapter, null);
    }

    /**
     * pairs alternate column and value, for example "bid", 1, "msg", "Booking". Every value goes
     * in as text via String.valueOf, and INTEGER column affinity turns numeric text such as "1"
     * back into an integer. An odd count fails with ArrayIndexOutOfBoundsException on the last
     * key.
     */
    private void insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        DatabaseHelper.getHelper(activity).getWritableDatabase().insert(table, null, values);
    }

    /**
     * Type 0 rows show a notification's msg and converted date, with no title.
     */
    @Test
    public void notificationRowsByType() {
        DatabaseHelper.getHelper(activity).insertNotification("Welcome", "2026-12-05 10:00:00");
        DatabaseHelper.getHelper(activity).insertNotification("Oops", "bad");
        RecyclerView list = notifications(0, "notification");
        assertEquals("Welcome", text(row(list, 0), R.id.message));
        assertEquals("05 Dec 2026", text(row(list, 0), R.id.date_time));
        assertEquals(View.GONE, shown(row(list, 0), R.id.msg_type));
        assertEquals("Oops", text(row(list, 1), R.id.message));

        // Inserted directly, so this past-dated booking is not pruned. Lunch is 0, so only
        // breakfast and dinner appear, with statuses 1 and 2 named Confirmed and Rejected.
        insert("jamatkhana", "bid", 1, "msg", "Booking", "date", "2000-01-01", "breakfast", 1, "lunch", 0, "dinner", 1,
                "breakfast_status", 1, "lunch_status", 0, "dinner_status", 2);
        // Leaves meals and statuses null and uses a date format that does not parse; the expected
        // message for this row is empty.
        insert("jamatkhana", "bid", 2, "msg", "Broken", "date", "01/01/2000");
        list = notifications(1, "jamatkhana");
        // The date line carries a second rendering of the date before the dd MMM yyyy form; for
        // bookings the separate date view is hidden.
        assertEquals("Booking\nDate : ٢٥Shehre Ramazanul Moazzam ١٤٢٠, 01 Jan 2000\nSlot-Status : Breakfast-Confirmed Dinner-Rejected",
                text(row(list, 0), R.id.message));
        assertEquals(View.GONE, shown(row(list, 0), R.id.date_time));
        assertEquals("", text(row(list, 1), R.id.message));

        // Niyyat rows list only non-zero counts: thaal 2 and a contribution of 500 with a rupee
        // sign here, zabihat 1 in the next row. Status 0 reads Unconfirmed and 1 reads Confirmed.
        insert("niyyat", "nid", 5, "msg", "Niyaz", "date", "2026-12-05", "thaal", 2, "zabihat", 0, "contribution", 500, "status", 0);
        insert("niyyat", "nid", 6, "msg", "Zabihat", "date", "2026-12-06", "thaal", 0, "zabihat", 1, "contribution", 0, "status", 1);
        list = notifications(2, "niyyat");
        assertEquals("Niyaz\nNiyaz Thaal : 2\nVoluntary Contribution : ₹ 500\nStatus : Unconfirmed", text(row(list, 0), R.id.message));
        assertEquals("05 Dec 2026", text(row(list, 0), R.id.date_time));
        assertEquals("Zabihat\nZabihat : 1\nStatus : Confirmed", text(row(list, 1), R.id.message));
    }

    /**
     * Puts a user whose gender is '0' into the shared session before the adapter is built. Gson's
     * fromJson reads the unquoted keys and single quotes leniently.
     */
    private ListView sabeels(boolean admin) throws Exception {
        Session.GetInstance(activity).setUserDetail(new Gson().fromJson("{gender:'0'}", UserDTO.class));
        ListView list = new ListView(activity);
        list.setAdapter(new SabeelListAdapter(activity, rows(
                "{first_name:'Ali',last_name:'Shaikh',sabeel_code:'S-1',gender:1,hof_mobile:'9876543210',mobile:'',address:'Main Road'}",
                "{first_name:'Zehra',last_name:'Shaikh',sabeel_code:'S-2',gender:0,mobile:'123'}"), admin));
        hostList(activity, list);
        return list;
    }

    /**
     * Admins see the sabeel code and the options arrow.
     */
    @Test
    public void sabeelRowsForAdminShowCodes() throws Exception {
        ListView list = sabeels(true);
        assertEquals("Ali Shaikh", text(list.getChildAt(0), R.id.name));
        assertEquals("S-1", text(list.getChildAt(0), R.id.sabeel));
        assertEquals(View.VISIBLE, shown(list.getChildAt(0), R.id.options_arrow));
    }

    /**
     * Members see contact and address lines instead of the code. The first row shows its HOF
     * mobile and address, while the second row expects NA in both lines and no options arrow.
     */
    @Test
    public void sabeelRowsForMemberShowContactsAndAddress() throws Exception {
        ListView list = sabeels(false);
        assertEquals("HOF Mobile: 9876543210\nAddress: Main Road", text(list.getChildAt(0), R.id.sabeel));
        assertEquals("Mobile: NA\nAddress: NA", text(list.getChildAt(1), R.id.sabeel));
        assertEquals(View.GONE, shown(list.getChildAt(1), R.id.options_arrow));
    }

    /**
     * With Lunch expanded, its children sit at list positions 1 and 2, between the group headers
     * at 0 and 3. resp keys take the form day-item-group_id, for example Mon-Roti-4, and hold only
     * quantities that differ from what was loaded.
     */
    @Test
    public void thaaliMenuKeepsOnlyChangedQuantities() throws Exception {
        ThaaliMenuQtyAdapter adapter = new ThaaliMenuQtyAdapter(rows(
                "{menu:'Lunch',items:[{day:'Mon',item:'Roti',group_id:4,qty:2},{day:'Mon',item:'Rice',group_id:4,qty:0}]}",
                "{menu:'Dinner'}"), activity);
        ExpandableListView list = new ExpandableListView(activity);
        list.setAdapter(adapter);
        list.expandGroup(0);
        hostList(activity, list);
        assertEquals("Lunch", text(list.getChildAt(0), R.id.miqaat));
        assertEquals(R.drawable.ic_up, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.indicator)).getDrawable()).getCreatedFromResId());
        // Expanded groups show ic_up and collapsed ones ic_down; the Dinner group has no items.
        assertEquals(R.drawable.ic_down, shadowOf(((ImageView) list.getChildAt(3).findViewById(R.id.indicator)).getDrawable()).getCreatedFromResId());

        EditText roti = list.getChildAt(1).findViewById(R.id.qty);
        CheckBox rice = list.getChildAt(2).findViewById(R.id.req);
        assertEquals("2.0", roti.getText().toString());
        assertEquals("Not Required", rice.getText().toString());
        // qty 0 means not required, so the Rice quantity field is disabled and its box reads Not
        // Required.
        assertFalse(((EditText) list.getChildAt(2).findViewById(R.id.qty)).isEnabled());
        assertTrue(adapter.resp.isEmpty());

        roti.setText("2.5");
        assertEquals(2.5, adapter.resp.get("Mon-Roti-4"), 0);
        // Returning to the loaded 2.0 removes the entry, and so does an empty field.
        roti.setText("2.0");
        assertFalse(adapter.resp.containsKey("Mon-Roti-4"));
        roti.setText("");
        assertFalse(adapter.resp.containsKey("Mon-Roti-4"));
        ((CheckBox) list.getChildAt(1).findViewById(R.id.req)).setChecked(false);
        // Unticking Roti's Required box stores 0.0 for it.
        assertEquals(0.0, adapter.resp.get("Mon-Roti-4"), 0);
        // Ticking Rice relabels its box but records no entry for Mon-Rice-4.
        rice.setChecked(true);
        assertEquals("Required", rice.getText().toString());
        assertFalse(adapter.resp.containsKey("Mon-Rice-4"));

        // Collapsing and re-expanding rebinds the rows, and Roti's unticked state and 0.0 quantity
        // survive it.
        list.collapseGroup(0);
        list.expandGroup(0);
        layout(list);
        assertEquals("Not Required", ((CheckBox) list.getChildAt(1).findViewById(R.id.req)).getText().toString());
        assertEquals("0.0", ((EditText) list.getChildAt(1).findViewById(R.id.qty)).getText().toString());
    }

    /**
     * Hold rows state the member count and both dates, and btn1 and btn2 stay hidden. An end date
     * that does not parse empties the whole date text, start date included.
     */
    @Test
    public void thaaliHoldsShowMembersAndDates() throws Exception {
        RecyclerView list = list(activity, new ThaaliQtyAdapter(activity, rows(
                "{member:3,date:'2026-12-01',date_end:'2026-12-05'}",
                "{member:2,date:'2026-12-01',date_end:'soon'}")), null);
        assertEquals("Tifin required for 3 members.", text(row(list, 0), R.id.txt1));
        assertEquals("Start Date 01 Dec 2026\nEnd Date 05 Dec 2026", text(row(list, 0), R.id.txt2));
        assertEquals(View.GONE, shown(row(list, 0), R.id.btn1));
        assertEquals(View.GONE, shown(row(list, 0), R.id.btn2));
        assertEquals("Tifin required for 2 members.", text(row(list, 1), R.id.txt1));
        assertEquals("", text(row(list, 1), R.id.txt2));
    }

    /**
     * 2026-12-17 is a Thursday, and the confirmed and rejected counts share one tab-separated
     * line. The second row's date does not parse, and even its total is left empty.
     */
    @Test
    public void appointmentTotalsShowDayAndCounts() throws Exception {
        ListView list = new ListView(activity);
        list.setAdapter(new TotalAppointmentAdapter(rows(
                "{date:'2026-12-17',total:5,confirmed:3,rejected:1}", "{date:'soon',total:1}")));
        hostList(activity, list);
        View row = list.getChildAt(0);
        assertEquals("17 Dec 2026", text(row, R.id.date));
        assertEquals("Thursday", text(row, R.id.day));
        assertEquals("Total Appointments: 5", text(row, R.id.total));
        assertEquals("Conf.: 3\tRej.: 1", text(row, R.id.status));
        assertEquals("", text(list.getChildAt(1), R.id.total));
    }

    @Test
    public void constantsConvertDatesNameStatusesAndSeeTheNetwork() throws Exception {
        // The time after the date is ignored, and a day-first date with slashes throws
        // ParseException.
        assertEquals("05 Dec 2026", Constants.convertDate("2026-12-05 10:30:00"));
        assertThrows(ParseException.class, () -> Constants.convertDate("05/12/2026"));
        assertEquals("Pending Confirmed Rejected", Constants.getStatus(0) + " " + Constants.getStatus(1) + " " + Constants.getStatus(2));
        // Robolectric starts with a connected active network; setting it to null makes
        // CheckInternet return false.
        assertTrue(Constants.CheckInternet(activity));
        shadowOf((android.net.ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Constants.CheckInternet(activity));
    }
}
