/*
 * Shows one row per day of appointment totals from JSON objects holding "date", "total",
 * "confirmed" and "rejected". Each row parses the date as yyyy-MM-dd, then shows it as dd MMM yyyy
 * along with its weekday name. It also shows the total count and the confirmed and rejected
 * counts. The two date formats are fields shared by every row this adapter builds.
 */
package com.cyronor.banswara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyronor.banswara.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TotalAppointmentAdapter extends BaseAdapter {

    private ArrayList<JSONObject> data;
    private SimpleDateFormat pFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since that field runs from Sunday as 1 to
     * Saturday as 7. A Wednesday date gives 4, which picks days[3].
     */
    private String[] days = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    public TotalAppointmentAdapter(ArrayList<JSONObject> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        if (v == null) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.appointment_total_row, null);
        }
        // A date that does not parse, or a missing field, stops the row here; the trace is printed
        // and the remaining views keep their earlier text.
        try {
            Date date = pFormat.parse(data.get(i).getString("date"));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            TextView txt = v.findViewById(R.id.date);
            txt.setText(format.format(date));
            txt = v.findViewById(R.id.day);
            txt.setText(days[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
            txt = v.findViewById(R.id.total);
            txt.setText("Total Appointments: " + String.valueOf(data.get(i).getInt("total")));
            txt = v.findViewById(R.id.status);
            // The confirmed and rejected counts are separated by a tab on a single line.
            txt.setText("Conf.: " + String.valueOf(data.get(i).getInt("confirmed")) + "\tRej.: " + String.valueOf(data.get(i).getInt("rejected")));
        } catch (ParseException | JSONException e) {
            e.printStackTrace();
        }
        return v;
    }
}
