/*
 * Lists transactions from JSON rows. Each row shows its title, its CreatedTime reformatted through
 * UtilityClass.changeDateFormat, and its amount with a sign, a label and a color. The utils
 * instance is created once in the constructor and reused on every bind.
 */
package com.mi.laboratorio.Adaptors;


import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.UtilityClass;

import java.util.LinkedList;

import org.json.JSONObject;

public class FragmentTransactionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    /**
     * The caller's list is held by reference, so the caller's later changes show after a notify
     * call.
     */
    public LinkedList<JSONObject> llTransactionsList;
    public UtilityClass utils;

    public FragmentTransactionsAdapter(Activity activity, LinkedList<JSONObject> llTransactionsList) {
        this.activity = activity;
        this.llTransactionsList = llTransactionsList;
        utils = new UtilityClass(activity);
    }

    @Override
    public int getItemCount() {
        return llTransactionsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the same position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View homeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transactions_list_row, parent, false);
        return new MyViewHomeHolder(homeView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyViewHomeHolder holder = (MyViewHomeHolder) viewHolder;
        JSONObject row = llTransactionsList.get(position);

        holder.tvTitle.setText(row.optString("title"));
        // Reads CreatedTime as year-first 24-hour time with seconds and shows it day-first with an
        // AM/PM marker.
        holder.tvTime.setText(utils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy hh:mm aa", row.optString("CreatedTime")));
        // optString turns a numeric 1 into "1", so {"type":1,"amount":"250"} shows "+₹250",
        // CREDIT, in green. Any other value, or a missing type such as {"type":"0"}, takes the
        // DEBIT branch and shows in red with a "-₹" prefix.
        if (row.optString("type").equalsIgnoreCase("1")) {
            holder.tvAmt.setText("+₹" + row.optString("amount"));
            holder.tvTransType.setText("CREDIT");
            holder.tvAmt.setTextColor(ContextCompat.getColor(activity, R.color.green));
            holder.tvTransType.setTextColor(ContextCompat.getColor(activity, R.color.green));
        }else{
            // The amount text is prefixed as it stands. A missing amount gives just "-₹".
            holder.tvAmt.setText("-₹" + row.optString("amount"));
            holder.tvTransType.setText("DEBIT");
            holder.tvAmt.setTextColor(ContextCompat.getColor(activity, R.color.red));
            holder.tvTransType.setTextColor(ContextCompat.getColor(activity, R.color.red));
        }
    }

    /**
     * Holds the views of item_transactions_list_row. All four text views are written on each bind.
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
        }

    }

}
