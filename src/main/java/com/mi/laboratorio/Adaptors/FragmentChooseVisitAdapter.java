/*
 * Shows each visit JSONObject as a card titled with its "CustomerVisitName". Tapping a card starts
 * PatientListApp, passing that name and the "LabCustomerVisitID" as string extras. The adapter
 * holds the caller's list directly, so its size and order are exactly what the RecyclerView sees.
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

import com.mi.laboratorio.Activities.PatientListApp;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.UtilityClass;

import java.util.LinkedList;

import org.json.JSONObject;

public class FragmentChooseVisitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    public LinkedList<JSONObject> visitList;

    public FragmentChooseVisitAdapter(Activity activity, LinkedList<JSONObject> visitList) {
        this.activity = activity;
        this.visitList = visitList;
        new UtilityClass(activity);
    }

    @Override
    public int getItemCount() {
        return visitList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row a distinct view type, so a holder is only reused
        // for the same position. onCreateViewHolder ignores the type and inflates the same layout
        // for all of them.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visit_list_row, parent, false);
        return new MyViewHomeHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        MyViewHomeHolder vHolder = (MyViewHomeHolder) holder;

        // Declared final so the click listener keeps the item bound to this position at bind time.
        final JSONObject item = visitList.get(position);

        vHolder.tvTitle.setText(item.optString("CustomerVisitName"));

        vHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, PatientListApp.class);
                Bundle bundle = new Bundle();
                // The title travels under "Ftype", the same key name VisitePageApp reads for its
                // toolbar title.
                bundle.putString("Ftype", item.optString("CustomerVisitName"));
                bundle.putString("LabCustomerVisitID", item.optString("LabCustomerVisitID"));

                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
    }


    /**
     * Looks up the card and four text views once per holder. Binding here fills only tvTitle and
     * the card's click listener.
     */
    public class MyViewHomeHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle,tvTime,tvTransType;
        public TextView tvAmt;
        public CardView cardView;

        public MyViewHomeHolder(View itemView) {
            super(itemView);
            cardView=(CardView)itemView.findViewById(R.id.cvTournamentList);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvTransType = (TextView) itemView.findViewById(R.id.tvTransType);
            tvAmt = (TextView) itemView.findViewById(R.id.tvAmt);

        }
    }



}
