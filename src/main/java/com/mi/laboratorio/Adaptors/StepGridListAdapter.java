/*
 * Shows JSON rows in the item_report layout, with the "a" value as the title and "b" in the amount
 * field. Unlike FragmentStepReportAdapter, it has no filter, and the list it is given is the list
 * it shows.
 */
package com.mi.laboratorio.Adaptors;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.UtilityClass;

import java.util.LinkedList;

import org.json.JSONObject;

public class StepGridListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    /**
     * The caller's list is held by reference. Changes to it show only after a notify call.
     */
    public LinkedList<JSONObject> rows;

    public StepGridListAdapter(Activity activity, LinkedList<JSONObject> rows) {
        this.activity = activity;
        this.rows = rows;
        new UtilityClass(activity);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the same position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View homeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report, parent, false);
        return new MyViewHomeHolder(homeView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyViewHomeHolder holder = (MyViewHomeHolder) viewHolder;
        // position comes from RecyclerView and stays below getItemCount, which is the size of
        // rows.
        JSONObject row = rows.get(position);


        // optString returns "" for a missing key, so absent fields show as empty text.
        holder.tvTitle.setText(row.optString("a"));
        holder.tvAmt.setText(row.optString("b"));

    }

    /**
     * Holds the views of item_report. Binding writes only tvTitle and tvAmt.
     */
    public class MyViewHomeHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvTime;
        public TextView tvTransType;
        public TextView tvAmt;

        public MyViewHomeHolder(View view) {
            super(view);

            CardView cvTournamentList = view.findViewById(R.id.cvTournamentList);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvTime = view.findViewById(R.id.tvTime);
            tvTransType = view.findViewById(R.id.tvTransType);
            tvAmt = view.findViewById(R.id.tvAmt);
            ImageView ivData = view.findViewById(R.id.ivData);
        }

    }

}
