/*
 * Shows each JSON object as a card with the number of members needing tiffin and its start and end
 * dates. Both dates are formatted by `Constants.convertDate`. The card layout's two buttons are
 * hidden for every row, so the cards are display-only.
 */
package com.cyronor.banswara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyronor.banswara.R;
import com.cyronor.banswara.server.Constants;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ThaaliQtyAdapter extends RecyclerView.Adapter<ThaaliQtyAdapter.ViewHolder> {

    private Context context;
    private ArrayList<JSONObject> arrayList;

    public ThaaliQtyAdapter(Context context, ArrayList<JSONObject> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, and no layout params are set here, so the card's size comes
        // from the list's defaults.
        View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hold_thaali_card, null);
        return new ViewHolder(v1);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // If a field is missing or a date does not parse, the trace is printed and the rest of the
        // card keeps its earlier text.
        try {
            viewHolder.txt1.setText("Tifin required for " + arrayList.get(i).getInt("member") + " members.");
            String dt = Constants.convertDate(arrayList.get(i).getString("date"));
            String dt2 = Constants.convertDate(arrayList.get(i).getString("date_end"));
            viewHolder.txt2.setText("Start Date " + dt + "\nEnd Date " + dt2);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txt1;
        public TextView txt2;

        public ViewHolder(View itemView) {
            super(itemView);
            txt1 = itemView.findViewById(R.id.txt1);
            txt2 = itemView.findViewById(R.id.txt2);
            itemView.findViewById(R.id.btn1).setVisibility(View.GONE);
            itemView.findViewById(R.id.btn2).setVisibility(View.GONE);
        }
    }
}
