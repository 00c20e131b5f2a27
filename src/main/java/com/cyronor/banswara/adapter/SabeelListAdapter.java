/*
 * Lists people from a list of JSON objects, showing a full name on one line and a second line that
 * depends on `isAdmin`. In admin mode the second line is the sabeel code. Otherwise it shows a
 * mobile number and address with phone numbers made tappable, and the row's options arrow is
 * hidden. The logged-in user's details are read once from the session and decide which number is
 * shown.
 */
package com.cyronor.banswara.adapter;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyronor.banswara.R;
import com.cyronor.banswara.model.UserDTO;
import com.cyronor.banswara.utils.Session;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SabeelListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<JSONObject> arrayList;
    private UserDTO dto;
    private boolean isAdmin;

    public SabeelListAdapter(Context context, ArrayList<JSONObject> arrayList, boolean isAdmin) {
        this.context = context;
        this.arrayList = arrayList;
        this.isAdmin = isAdmin;
        // Taken once at construction, so a session change later is not seen by this adapter.
        dto = Session.GetInstance(context).getUserDetail();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.sabeel_list_view, null);
        }
        TextView name = view.findViewById(R.id.name);
        TextView sabeel_code = view.findViewById(R.id.sabeel);
        JSONObject object = (JSONObject) getItem(i);
        try {
            name.setText(object.getString("first_name") + " " + object.getString("last_name"));
            if (isAdmin) {
                sabeel_code.setText(object.getString("sabeel_code"));
            } else {
                StringBuilder text = new StringBuilder();
                // When the listed person has gender 1 and the logged-in user's gender is "0", the
                // head-of-family number is shown in place of the person's own.
                if (object.getInt("gender") == 1 && dto.getGender().equals("0")) {
                    // Any number shorter than ten characters is shown as NA; for example "98765"
                    // gives "HOF Mobile: NA".
                    if (object.getString("hof_mobile").length() < 10) {
                        text.append("HOF Mobile: NA");
                    } else {
                        text.append("HOF Mobile: ").append(object.getString("hof_mobile"));
                    }
                } else {
                    if (object.getString("mobile").length() < 10) {
                        text.append("Mobile: NA");
                    } else {
                        text.append("Mobile: ").append(object.getString("mobile"));
                    }
                }
                // A missing or empty address shows NA.
                if (!object.has("address") || object.getString("address").equals("")) {
                    text.append("\nAddress: NA");
                } else {
                    text.append("\nAddress: ").append(object.getString("address"));
                }
                sabeel_code.setText(text.toString());
                Linkify.addLinks(sabeel_code, Linkify.PHONE_NUMBERS);
                view.findViewById(R.id.options_arrow).setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
}
