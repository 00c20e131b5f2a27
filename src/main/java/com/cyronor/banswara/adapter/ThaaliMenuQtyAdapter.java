/*
 * Shows an expandable menu where each group is a JSON object with a "menu" title and an "items"
 * array, and each child is one item with a Required checkbox and a quantity field. Changes are
 * recorded in the public `resp` map under the key "day-item-group_id", where a caller can read
 * them. An entry stays in the map only while the shown value differs from the item's server qty.
 * When a row is rebuilt, its map entry is shown again instead of the server value. The observer
 * methods do nothing, so the list is never told the data changed.
 */
package com.cyronor.banswara.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyronor.banswara.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThaaliMenuQtyAdapter implements ExpandableListAdapter {

    /**
     * Holds only edited quantities: 0.0 for an unchecked item, or the typed number when its text
     * differs from the server value.
     */
    public HashMap<String, Double> resp;
    private ArrayList<JSONObject> arrayList;
    private Context context;

    public ThaaliMenuQtyAdapter(ArrayList<JSONObject> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
        resp = new HashMap<>();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getGroupCount() {
        return arrayList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        try {
            return arrayList.get(i).getJSONArray("items").length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public Object getGroup(int i) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    /**
     * Every child of a group gets the group's position as its id, so ids are not unique within a
     * group; hasStableIds says so.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.niyyat_group_view, null);
        }
        ImageView indicator = view.findViewById(R.id.indicator);
        if (b) {
            indicator.setImageResource(R.drawable.ic_up);
        } else {
            indicator.setImageResource(R.drawable.ic_down);
        }
        try {
            TextView miqaat = view.findViewById(R.id.miqaat);
            miqaat.setText(arrayList.get(i).getString("menu"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        // A new view is inflated each time instead of reusing `view`, because listeners are added
        // below and a reused field would collect the watchers of earlier rows.
        View view1 = LayoutInflater.from(context).inflate(R.layout.thaali_menu_child_view, null);
        try {
            JSONObject dm = arrayList.get(groupPosition).getJSONArray("items").getJSONObject(childPosition);
            TextView item = view1.findViewById(R.id.item);
            item.setText(dm.getString("item"));
            final EditText qty = view1.findViewById(R.id.qty);
            final CheckBox req = view1.findViewById(R.id.req);
            // An edit kept in resp is shown again when the row is rebuilt; otherwise the server
            // qty is. A qty of 0 means the item starts as not required, with its field disabled.
            Double edited = resp.get(dm.getString("day") + "-" + dm.getString("item") + "-" + dm.getInt("group_id"));
            double shown = edited != null ? edited : dm.getDouble("qty");
            // Both setChecked calls run before the checkbox listener is attached, so they do not
            // write into resp.
            if (shown != 0) {
                req.setChecked(true);
                req.setText("Required");
            } else {
                req.setChecked(false);
                req.setText("Not Required");
                qty.setEnabled(false);
                qty.setText("0");
            }
            // Checking clears the edit and restores the server qty, and unchecking records 0.0.
            // The setText calls here also fire the watcher below. For a server qty of 2.0,
            // unchecking stores 0.0 and checking writes "2.0", which matches and removes the key.
            req.setOnCheckedChangeListener((compoundButton, checked) -> {
                try {
                    String key = dm.getString("day") + "-" + dm.getString("item") + "-" + dm.getInt("group_id");
                    if (checked) {
                        req.setText("Required");
                        qty.setEnabled(true);
                        qty.setText(String.valueOf(dm.getDouble("qty")));
                        resp.remove(key);
                    } else {
                        req.setText("Not Required");
                        qty.setEnabled(false);
                        qty.setText("0.0");
                        resp.put(key, 0.0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
            // Set before the watcher is attached, so showing the starting value does not put an
            // entry in resp. On the not-required path this replaces the "0" set above with "0.0".
            qty.setText(String.valueOf(shown));
            qty.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        String key = dm.getString("day") + "-" + dm.getString("item") + "-" + dm.getInt("group_id");
                        // The comparison is by string against String.valueOf of the server qty.
                        // With a server qty of 2.0, typing "2" is stored as 2.0 in resp, and only
                        // "2.0" removes the key.
                        if (!charSequence.toString().equals(String.valueOf(dm.getDouble("qty")))) {
                            resp.put(key, Double.parseDouble(charSequence.toString()));
                        } else {
                            resp.remove(key);
                        }
                    } catch (JSONException | NumberFormatException e) {
                        // An empty field or a lone "." is not a number; resp keeps its last value.
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view1;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    /**
     * Combined ids are always 0, and isEmpty always reports false whatever the data holds.
     */
    @Override
    public long getCombinedChildId(long l, long l1) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long l) {
        return 0;
    }
}
