/*
 * Shows report rows in a RecyclerView and narrows them through an Android Filter. A caller passes
 * the list, an empty-state TextView and the RecyclerView, then calls getFilter().filter(...).
 * performFiltering runs on a worker thread and builds a new list from allRows. publishResults runs
 * on the UI thread: it points rows at that list, redraws, and shows either the list or the empty
 * view. getItemCount and onBindViewHolder read only rows, so what is drawn is always the latest
 * filter result.
 */
package com.mi.laboratorio.Adaptors;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.UtilityClass;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Lists JSON rows in item_report and filters them by a "condition,project" string.
 * allRows holds the unfiltered rows.
 */
public class FragmentStepReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;

    /**
     * The list currently on screen. The constructor sets it, and publishResults replaces it.
     */
    public LinkedList<JSONObject> rows;
    public LinkedList<JSONObject> allRows;

    public TextView emptyView;
    public RecyclerView recyclerView;

    public FragmentStepReportAdapter(Activity activity, LinkedList<JSONObject> rows, TextView emptyView, RecyclerView recyclerView) {
        this.activity = activity;
        this.rows = rows;

        // Both fields start as the same list. Filtering only ever replaces rows, so
        // allRows stays the full source.
        this.allRows = rows;
        new UtilityClass(activity);
        // These two views are kept only so publishResults can switch which of them is visible
        // after a filter.
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;

    }

    /**
     * Each call builds a new Filter. Results are always taken from allRows, so one
     * filter never narrows the result of an earlier one.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                // Constraint is "condition,project"; an empty constraint resets the list
                String filter = constraint.toString();
                LinkedList<JSONObject> filtered;
                if (filter.isEmpty()) {
                    // This hands back the allRows object itself, so after a reset rows and allRows
                    // are again the same list.
                    filtered = allRows;
                } else {
                    // Example: "Pending,All" gives condition "Pending" and project "All". ",All"
                    // gives condition "", and because every string contains "", all rows are kept.
                    String[] filterArray = filter.split(",");
                    String filterCondition = filterArray[0];
                    String filterProject = filterArray[1];
                    LinkedList<JSONObject> llFilter = new LinkedList<JSONObject>();
                    for (JSONObject data : allRows) {
                        if (filterProject.equalsIgnoreCase("All")) {
                            // When the project is "All", only the condition is checked. opt
                            // returns null for a missing key, and String.valueOf turns that into
                            // the text "null", so such rows are compared against "null".
                            if (String.valueOf(data.opt("IsForAdditionalProduct")).toLowerCase().contains(filterCondition.toLowerCase()))
                                llFilter.add(data);
                        } else {
                            // For any other project, a row must pass both case-insensitive
                            // substring tests: the condition against IsForAdditionalProduct and
                            // the project against CustomerVisitName.
                            if (String.valueOf(data.opt("IsForAdditionalProduct")).toLowerCase().contains(filterCondition.toLowerCase())
                                    && String.valueOf(data.opt("CustomerVisitName")).toLowerCase().contains(filterProject.toLowerCase()))
                                llFilter.add(data);
                        }

                    }
                    filtered = llFilter;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                try {
                    // From here on, getItemCount and onBindViewHolder read the filtered list.
                    // notifyDataSetChanged is needed so RecyclerView rebinds every position from
                    // it.
                    rows = (LinkedList<JSONObject>) results.values;
                    notifyDataSetChanged();

                    // An empty result hides the RecyclerView and shows emptyView in its place, and
                    // a non-empty result does the opposite.
                    if (rows.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                } catch (IndexOutOfBoundsException ex) {
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        // This counts the filtered rows, not allRows.
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so RecyclerView hands a holder back only to the
        // same position. onCreateViewHolder ignores viewType and inflates the same layout each
        // time.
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
        JSONObject row;
        try {
            row = rows.get(position);


            // optString returns "" for a missing key, so the text fields are blanked rather than
            // left with stale text.
            holder.tvTitle.setText(row.optString("a"));
            holder.tvAmt.setText(row.optString("b"));

        } catch (java.lang.IndexOutOfBoundsException ex) {
        }


    }

    public boolean supportsPredictiveItemAnimations() {
        return false;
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
