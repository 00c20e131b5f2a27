/*
 * Binds rows of a database cursor into message cards, and `type` picks one of three ways to turn a
 * row's columns into text. The cursor is supplied by `setCursor` rather than the constructor.
 * `getItemCount` reads it directly, so it must be set before the list asks for items. Columns are
 * read by position, so each layout depends on the column order of the query that made the cursor.
 * Type 0 shows a message and date, type 1 builds a slot-status summary with both calendars, and
 * any other type renders an HTML summary with counts and confirmation status.
 */
package com.cyronor.banswara.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyronor.banswara.R;
import com.cyronor.banswara.server.Constants;
import com.cyronor.banswara.utils.MisriCalender;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * Used only by the HTML branch, to format the contribution amount from a string resource.
     */
    private Context context;
    private Cursor cursor;
    private int type;

    public NotificationAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The card is inflated without a parent, so its root gets no layout params from the list;
        // the next line sets full width and wrap-content height.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_card, null);
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Moves to the row being bound; every column read below comes from this position.
        cursor.moveToPosition(i);

        try {
            if (type == 0) {
                viewHolder.msg.setText(cursor.getString(1));
                viewHolder.date.setText(Constants.convertDate(cursor.getString(2)));
            } else if (type == 1) {
                // The date text is element 2 of the returned array, then the month name looked up
                // with element 1 minus one, then element 0, and then the Gregorian date from the
                // same column 3 string.
                MisriCalender mc = MisriCalender.newInstance();
                int[] ms = mc.getMisriDate(new SimpleDateFormat("yyyy-MM-dd").parse(cursor.getString(3)));
                String dt = (mc.convertNumberToArabic(Integer.toString(ms[2])) + Html.fromHtml(mc.getMisriMonth(ms[1] - 1) + " " + mc.convertNumberToArabic(Integer.toString(ms[0])))) + ", " + Constants.convertDate(cursor.getString(3));
                StringBuilder msg = new StringBuilder();
                msg.append(cursor.getString(2)).append("\nDate : ").append(dt).append("\nSlot-Status :");
                // Columns 4 to 6 are per-slot flags and 7 to 9 are the matching statuses; a slot
                // is listed only when its flag is exactly 1. For example, flags {1,0,1} give "
                // Breakfast-… Dinner-…" and no Lunch entry.
                int[] k = new int[]{cursor.getInt(4), cursor.getInt(5), cursor.getInt(6)};
                int[] l = new int[]{cursor.getInt(7), cursor.getInt(8), cursor.getInt(9)};
                if (k[0] == 1) {
                    msg.append(" Breakfast-").append(Constants.getStatus(l[0]));
                }
                if (k[1] == 1) {
                    msg.append(" Lunch-").append(Constants.getStatus(l[1]));
                }
                if (k[2] == 1) {
                    msg.append(" Dinner-").append(Constants.getStatus(l[2]));
                }
                viewHolder.msg.setText(msg.toString());
                // Turns any numbers, addresses or links in the plain-text summary into tappable
                // spans.
                Linkify.addLinks(viewHolder.msg, Linkify.ALL);
                // The date is already part of the message text, so the separate date view is
                // hidden.
                viewHolder.date.setVisibility(View.GONE);
            } else {
                // Lines are joined with <br> because the result is rendered through Html.fromHtml;
                // each count is added only when it is above zero.
                StringBuilder message = new StringBuilder();
                message.append(cursor.getString(2));
                if (cursor.getInt(4) > 0) {
                    message.append("<br>Niyaz Thaal : ").append(cursor.getInt(4));
                }
                if (cursor.getInt(5) > 0) {
                    message.append("<br>Zabihat : ").append(cursor.getInt(5));
                }
                if (cursor.getInt(6) > 0) {
                    message.append("<br>Voluntary Contribution : ").append(context.getString(R.string.rupee, String.valueOf(cursor.getInt(6))));
                }
                message.append("<br>Status : ");
                // Only a column 7 value of 0 reads Unconfirmed; any other value, including
                // negatives, reads Confirmed.
                if (cursor.getInt(7) == 0) {
                    message.append("Unconfirmed");
                } else {
                    message.append("Confirmed");
                }
                viewHolder.msg.setText(Html.fromHtml(message.toString()));
                viewHolder.date.setText(Constants.convertDate(cursor.getString(3)));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView msg;
        public TextView date;

        public ViewHolder(View v) {
            super(v);
            // The shared card layout also has type and attend views, which this list hides for
            // every row.
            v.findViewById(R.id.msg_type).setVisibility(View.GONE);
            v.findViewById(R.id.attend).setVisibility(View.GONE);
            msg = v.findViewById(R.id.message);
            date = v.findViewById(R.id.date_time);
        }
    }
}
