/*
 * Renders menu rows in the same JSONObject shape that VisitePageApp builds. "a" is the title, "c"
 * is a drawable id stored as text, and "b" picks the activity to open on tap. Type "1" opens
 * DownloadLoginApp, "2" opens UploadLoginApp and "3" opens CleareDataApp, each receiving the title
 * as the "Ftype" extra. A row with any other type shows normally but does nothing when tapped.
 */
package com.mi.laboratorio.Adaptors;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.laboratorio.Activities.CleareDataApp;
import com.mi.laboratorio.Activities.DownloadLoginApp;
import com.mi.laboratorio.Activities.UploadLoginApp;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.UtilityClass;

import java.util.LinkedList;

import org.json.JSONObject;

public class FragmentLocalDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    public LinkedList<JSONObject> menuRows;

    public FragmentLocalDataAdapter(Activity activity, LinkedList<JSONObject> menuRows) {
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
        // Every position becomes its own view type, so holders are reused only for the same row,
        // and all of them use the same layout.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_data, parent, false);
        return new MyViewHomeHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        MyViewHomeHolder vHolder = (MyViewHomeHolder) holder;

        final JSONObject item = menuRows.get(position);

        vHolder.tvTitle.setText(item.optString("a"));

        // optInt parses the decimal string written by Integer.toString back into the same resource
        // id.
        int iconId = item.optInt("c");
        Drawable iconDrawable = activity.getResources().getDrawable(iconId);
        vHolder.icon.setImageDrawable(iconDrawable);


        // Captured as finals so each card's listener acts on the row bound at this moment.
        final String title = item.optString("a");
        final String type = item.optString("b");


        vHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = null;
                Bundle bundle = null;

                // Calling equals on the literal keeps the comparison working even if type were
                // null. A value other than "1", "2" or "3" leaves intent null and starts nothing.
                if ("1".equals(type)) {
                    intent = new Intent(activity, DownloadLoginApp.class);
                    bundle = new Bundle();
                    bundle.putString("Ftype", title);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else if ("2".equals(type)) {
                    intent = new Intent(activity, UploadLoginApp.class);
                    bundle = new Bundle();
                    bundle.putString("Ftype", title);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else if ("3".equals(type)) {
                    intent = new Intent(activity, CleareDataApp.class);
                    bundle = new Bundle();
                    bundle.putString("Ftype", title);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
        });
    }


    /**
     * Besides the views of the visit-list holder, this holder also caches the icon ImageView that
     * binding fills from "c".
     */
    public class MyViewHomeHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle, tvTime, tvTransType;
        public TextView tvAmt;
        public ImageView icon;
        public CardView cardView;

        public MyViewHomeHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cvTournamentList);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvTransType = (TextView) itemView.findViewById(R.id.tvTransType);
            tvAmt = (TextView) itemView.findViewById(R.id.tvAmt);

            icon = (ImageView) itemView.findViewById(R.id.ivData);

        }
    }


}
