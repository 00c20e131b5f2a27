/*
 * Test helpers for hosting views in a Robolectric activity. They turn JSON strings into row
 * objects and place a RecyclerView, with an optional hidden ImageView stacked above it, in a fixed
 * 1080x1920 layout. Both list and hostList set the content view and run layout before returning,
 * so view holders exist. After that, row, text and shown read the bound views by adapter position
 * and view id.
 */
package com.cyronor.banswara;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** Hosts lists in a Robolectric activity as the app's screens do. */
public class Hosts {

    public static Activity activity() {
        // setup() drives the activity through create, start and resume, so later setContentView
        // and layout calls act on a live window.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Each string becomes one JSONObject in the order given; a malformed string throws
     * JSONException and no strings gives an empty list.
     */
    public static ArrayList<JSONObject> rows(String... json) throws JSONException {
        ArrayList<JSONObject> rows = new ArrayList<>();
        for (String row : json) {
            rows.add(new JSONObject(row));
        }
        return rows;
    }

    /** A screen holding the list over the full-size ImageView that the message lists zoom into. */
    public static RecyclerView list(Activity activity, RecyclerView.Adapter<?> adapter, ImageView img) {
        FrameLayout container = new FrameLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        container.addView(list);
        if (img != null) {
            // A View may have only one parent, so the image is detached first; otherwise addView
            // throws IllegalStateException.
            if (img.getParent() != null) {
                ((ViewGroup) img.getParent()).removeView(img);
            }
            // The image is added after the list, so in the FrameLayout it draws on top, but it
            // starts GONE so the list is what shows until a row reveals it.
            img.setVisibility(View.GONE);
            container.addView(img);
        }
        activity.setContentView(container);
        // Without a measure and layout pass the RecyclerView binds no view holders, and row would
        // find none.
        layout(container);
        return list;
    }

    public static void layout(View view) {
        // EXACTLY specs force a fixed phone-sized screen regardless of content, so only rows that
        // fit in 1920 pixels get bound.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    public static View row(RecyclerView list, int position) {
        // The position must be laid out on screen; otherwise the holder is null and this throws
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View row, int id) {
        // The id must name a TextView in the row, or the cast throws ClassCastException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static int shown(View row, int id) {
        // Returns View.VISIBLE, INVISIBLE or GONE for comparison against those constants.
        return row.findViewById(id).getVisibility();
    }

    public static void hostList(Activity activity, ViewGroup list) {
        // For a list that is already built; unlike list, it adds no FrameLayout wrapper.
        activity.setContentView(list);
        layout(list);
    }
}
