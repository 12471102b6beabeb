/*
 * Shows payment summary rows held as JSONObjects, one per payment type, as either a list or a grid
 * layout chosen by viewType. getFilter narrows the rows by product flag and visit name. Its
 * publishResults recomputes the total amount and count of the shown rows, writes them into the
 * summary text views, and switches between the list, summary and empty views. Both lists start as
 * the same instance; filtering replaces payments and leaves allPayments unchanged.
 */
package com.mi.laboratorio.Adaptors;


import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.UtilityClass;

import java.util.LinkedList;

import org.json.JSONObject;

public class FragmentPayReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public RecyclerView recyclerView;
    public TextView emptyView;
    public Activity activity;
    /**
     * The rows currently shown and counted in the totals; replaced wholesale by each published
     * filter result.
     */
    public LinkedList<JSONObject> payments;
    public LinkedList<JSONObject> allPayments;
    public  TextView amountText;
    public  TextView countText;
    public LinearLayout summaryLayout;
    /**
     * 1 selects the list row layout and any other value the grid layout; read when each holder is
     * created.
     */
    public int viewType = 1;
    /**
     * Sums over the currently shown rows, recomputed from zero on every filter publish.
     */
    public int totalCount = 0;
    public double totalAmount = 0;


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        MyViewHomeHolder myViewHolder = (MyViewHomeHolder) holder;
        try {
            JSONObject payment = payments.get(position);

            myViewHolder.tvTitle.setText(payment.optString("PaymentType"));
            // Prefixes the raw Amount text, e.g. "150.00" shows as "$ 150.00".
            myViewHolder.tvAmt.setText("$ "+payment.optString("Amount"));
            myViewHolder.tvCnt.setText(payment.optString("PaymentTypeCount"));

            // Only the text "true" (case ignored) marks an additional-product row; anything else,
            // including a missing key, shows as a standard service.
            if (payment.optString("IsForAdditionalProduct").equalsIgnoreCase("true")){
                myViewHolder.tvProductType.setText("Additional Products");
            }else{
                myViewHolder.tvProductType.setText("Standard Service");
            }

        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * One view type per position, so holders are not reused across different positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class MyViewHomeHolder extends RecyclerView.ViewHolder {


        public TextView tvTitle, tvCnt, tvAmt, tvTransType, tvProductType;

        public MyViewHomeHolder(View view) {
            super(view);
            CardView cardView = (CardView) view.findViewById(R.id.cvTournamentList);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvCnt = (TextView) view.findViewById(R.id.tvCnt);
            tvTransType = (TextView) view.findViewById(R.id.tvTransType);
            tvAmt = (TextView) view.findViewById(R.id.tvAmt);
            ImageView ivData = (ImageView) view.findViewById(R.id.ivData);
            tvProductType = (TextView) view.findViewById(R.id.tvProductType);
        }

    }


    /**
     * Both list fields start as the same instance; allPayments stays the unfiltered
     * source for later filtering.
     */
    public FragmentPayReportAdapter(Activity activity, LinkedList<JSONObject> items, int viewType, TextView amountText, TextView countText, TextView emptyView, RecyclerView recyclerView, LinearLayout summaryLayout) {
        this.activity = activity;
        this.payments = items;
        this.allPayments = items;
        new UtilityClass(activity);
        this.viewType = viewType;
        this.amountText = amountText;
        this.countText = countText;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
        this.summaryLayout = summaryLayout;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // Reads the adapter's viewType field, not the type parameter, so the layout follows the
        // last setGrid or constructor value.
        if (this.viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pay_report, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pay_grid_report, parent, false);
        }

        return new FragmentPayReportAdapter.MyViewHomeHolder(itemView);
    }





    @Override
    public int getItemCount() {
        return payments.size();
    }


    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                // An empty query restores the full list. Otherwise both parts must be non-empty:
                // split drops a trailing empty part, so "true," leaves no str[1] and throws.
                String charString = charSequence.toString();
                LinkedList<JSONObject> filtered;
                if (charString.isEmpty()) {
                    filtered = allPayments;
                } else {
                    // expected as "<product flag>,<visit name or All>"
                    String[] str = charString.split(",");
                    // E.g. "true,All" gives prodStr "true" and visitName "All".
                    String prodStr = str[0];
                    String visitName = str[1];
                    LinkedList<JSONObject> filteredList = new LinkedList<>();
                    for (JSONObject row : allPayments) {

                        // "All" (case ignored) drops the visit condition, keeping every row whose
                        // flag matches.
                        if (visitName.equalsIgnoreCase("All")){
                            // opt returns null for a missing key and String.valueOf turns it into
                            // "null", so such rows are compared as the text "null".
                            if (String.valueOf(row.opt("IsForAdditionalProduct")).toLowerCase().contains(prodStr.toLowerCase())) {
                                filteredList.add(row);
                            }
                        }else{
                            // Both parts are substring matches, so a visit name "Visit 1" also
                            // keeps rows named "Visit 10".
                            if (String.valueOf(row.opt("IsForAdditionalProduct")).toLowerCase().contains(prodStr.toLowerCase()) &&  (String.valueOf(row.opt("CustomerVisitName")).toLowerCase().contains(visitName.toLowerCase()))) {
                                filteredList.add(row);
                            }
                        }


                    }
                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                payments = (LinkedList<JSONObject>) filterResults.values;
                notifyDataSetChanged();
                // Resetting before summing keeps totals from accumulating across successive filter
                // runs.
                totalAmount = 0;
                totalCount = 0;
                if (payments.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    summaryLayout.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    summaryLayout.setVisibility(View.VISIBLE);

                    // Amount must parse as a double and PaymentTypeCount as an int. E.g. rows
                    // (100.5, 2) and (49.5, 3) give totalAmount 150.0 and totalCount 5, shown as
                    // "$ 150.0" and "5".
                    for (int i = 0; i < payments.size(); i++) {
                        totalAmount = totalAmount + Double.parseDouble(payments.get(i).optString("Amount"));
                        totalCount = totalCount + Integer.parseInt(payments.get(i).optString("PaymentTypeCount"));
                    }
                }
                amountText.setText("$ " + String.valueOf(totalAmount));
                countText.setText(String.valueOf(totalCount));
            }
        };
    }

    /**
     * Only holders inflated after this call use the new layout; holders already created keep the
     * layout they were inflated with.
     */
    public void setGrid(int typeShow) {
        viewType = typeShow;
    }


}
