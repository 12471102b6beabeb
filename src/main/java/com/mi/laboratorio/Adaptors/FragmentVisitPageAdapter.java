/*
 * Binds menu rows to cards and starts another activity when a card is tapped. Each bind reads the
 * row and the host activity's launch intent, and puts both values into a new click listener. The
 * tap itself then builds an Intent with a one-entry Bundle and starts it from the host activity.
 * Nothing is shared between rows beyond the host activity.
 */
package com.mi.laboratorio.Adaptors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.UtilityClass;
import com.tools.BarcodeScan;
import com.tools.CreatePatient;
import com.tools.PatientList;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Menu rows. The "b" field picks which screen a tap opens, and "a" is the label. Each screen gets
 * the visit name the activity was started with as its "Ftype" extra.
 */
public class FragmentVisitPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    /**
     * The caller's list is held by reference and read by position on every bind.
     */
    public LinkedList<JSONObject> menuRows;

    public FragmentVisitPageAdapter(Activity activity, LinkedList<JSONObject> menuRows) {
        this.activity = activity;
        this.menuRows = menuRows;
        new UtilityClass(activity);
    }

    @Override
    public int getItemCount() {
        return menuRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the same position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View homeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visit_page_list_row, parent, false);
        return new MyViewHomeHolder(homeView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyViewHomeHolder holder = (MyViewHomeHolder) viewHolder;
        JSONObject row = menuRows.get(position);
        holder.tvTitle.setText(row.optString("a"));
        // optString never returns null here: a missing "b" gives "", which matches none of the
        // branches below.
        String type = row.optString("b");
        // getStringExtra returns null when the host activity was started without "Ftype". In that
        // case null is put into the Bundle and passed on unchanged.
        String visitName = activity.getIntent().getStringExtra("Ftype");

        // The listener is set again on every bind and captures this row's type.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "1" opens BarcodeScan, "2" opens PatientList and "3" opens CreatePatient. Any
                // other value makes the tap do nothing.
                if ("1".equals(type)){
                    // The three branches differ only in the target activity class. Each starts a
                    // new screen on top of the host rather than returning a result.
                    Intent intent = new Intent(activity, BarcodeScan.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Ftype", visitName);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
                else if ("2".equals(type)){
                    Intent intent = new Intent(activity, PatientList.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Ftype", visitName);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
                else if ("3".equals(type)){
                    Intent intent = new Intent(activity, CreatePatient.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Ftype", visitName);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
        });
    }

    public class MyViewHomeHolder extends RecyclerView.ViewHolder {
        /**
         * cardView receives the tap listener. Binding writes only tvTitle among the text views.
         */
        public CardView cardView;
        public TextView tvTitle;
        public TextView tvTime;
        public TextView tvTransType;
        public TextView tvAmt;

        public MyViewHomeHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.cvTournamentList);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvTime = view.findViewById(R.id.tvTime);
            tvTransType = view.findViewById(R.id.tvTransType);
            tvAmt = view.findViewById(R.id.tvAmt);

        }

    }

}
