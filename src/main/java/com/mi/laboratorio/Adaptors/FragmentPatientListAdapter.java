/*
 * Shows a list of patient rows held as JSONObjects. Each row gets its name, serial and control
 * number, photo, document and product icons, and a strip of status dots built by showStatusDots.
 * The edit and step icons open two other activities, passing the row's fields as extras. Three
 * Filter factories each scan the full list on a worker thread and publish a new list into
 * shownPatients on the UI thread. Only getFilter2 also switches between the list and the empty
 * view.
 */
package com.mi.laboratorio.Adaptors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.laboratorio.Activities.PatientInfoApp;
import com.mi.laboratorio.Activities.lbCustomerVisitDataApp;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.UtilityClass;
import com.tools.Contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Adapter over patient rows held as JSONObjects. patients is the full set and
 * shownPatients is what is shown; the filters below swap the shown reference and
 * never modify the full list.
 */
public class FragmentPatientListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only getFilter2's publishResults toggles these two views; the other filters leave their
     * visibility as it was.
     */
    public RecyclerView recyclerView;
    public TextView emptyView;
    public Activity activity;
    /**
     * Backs getItemCount and binding, so positions always index into whichever list a filter
     * published last; it starts as the very same instance as patients.
     */
    public LinkedList<JSONObject> shownPatients;
    /**
     * Every filter scans this list, and an empty query hands this same reference back as the shown
     * list rather than a copy.
     */
    public LinkedList<JSONObject> patients;



    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MyViewHomeHolder instances.
        final FragmentPatientListAdapter.MyViewHomeHolder myViewHolder = (FragmentPatientListAdapter.MyViewHomeHolder) holder;
        final JSONObject dataObj = shownPatients.get(position);

        // optString returns "" for a missing key, so an absent field shows blank text rather than
        // throwing.
        myViewHolder.tvSrNo.setText(dataObj.optString("srNo"));
        myViewHolder.tvName1.setText(dataObj.optString("FirstName1"));
        myViewHolder.tvName2.setText(dataObj.optString("LastName1"));
        myViewHolder.tvNumber.setText(dataObj.optString("ControlNumber"));
        // Only the exact text "1" (case ignored) shows the product icon; any other value,
        // including a missing key, hides it and frees its space.
        if (dataObj.optString("isAdditionalProduct").equalsIgnoreCase("1")) {
            myViewHolder.productIcon.setVisibility(View.VISIBLE);
        }else{
            myViewHolder.productIcon.setVisibility(View.GONE);
        }

        // Three states with Foto taking priority: "Completed" wins even when PatientPhoto is
        // empty; otherwise an empty PatientPhoto means not done, and any other value means done
        // but not completed.
        if (dataObj.optString("Foto").equalsIgnoreCase("Completed")) {
            myViewHolder.photoIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_photo_completed_user));
        } else if (dataObj.optString("PatientPhoto").equalsIgnoreCase("")) {
            myViewHolder.photoIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_photo_not_done_user));
        } else {
            myViewHolder.photoIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_photo_done_user));
        }

        // Same three-state rule as the photo icon, driven by DPI first and then by whether
        // PatientAttechment is empty.
        if (dataObj.optString("DPI").equalsIgnoreCase("Completed")) {
            myViewHolder.documentIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_doc_completed_user));
        } else if (dataObj.optString("PatientAttechment").equalsIgnoreCase("")) {
            myViewHolder.documentIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_doc_not_done_user));
        } else {
            myViewHolder.documentIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_doc_done_user));
        }

        ArrayList<String> dotStatusArr = new ArrayList<>();
        // Status is a comma-separated list, one entry per step, e.g. "Completed,Pending,Completed"
        // gives three entries; an empty Status passes an empty list, so showStatusDots just clears
        // the dots.
        if (dataObj.optString("Status").equalsIgnoreCase("")) {
            showStatusDots(dotStatusArr, myViewHolder.dotsLayout);
            myViewHolder.dotsLayout.setVisibility(View.VISIBLE);
        } else {
            dotStatusArr = new ArrayList<>(Arrays.asList(dataObj.optString("Status").split(",")));
            showStatusDots(dotStatusArr, myViewHolder.dotsLayout);
            myViewHolder.dotsLayout.setVisibility(View.VISIBLE);
        }



        dataObj.optString("b");


        // Listeners are set again on every bind and capture this row's dataObj, so a holder always
        // opens the row it currently shows.
        myViewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPatientInfo(dataObj);
            }
        });

        myViewHolder.stepIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVisitData(dataObj);
            }
        });
    }


    /**
     * Rebuilds the row of dot images from the step statuses: "Completed" entries (case ignored)
     * become filled dots and all others hollow dots, with filled ones placed first. For example
     * ["Pending","Completed","Done"] gives [true,false,false], drawn as one filled dot followed by
     * two hollow ones.
     */
    public void showStatusDots(ArrayList<String> dotStatusArr, LinearLayout dotsLayout) {
        LinkedList dotSorted = new LinkedList();
        int dotCountTmp = dotStatusArr.size();

        // Clearing first keeps dots from a row this layout showed earlier from piling up.
        dotsLayout.removeAllViews();
        if (dotCountTmp > 0) {
            // completed steps first, pending ones after
            for (int i = 0; i < dotStatusArr.size(); i++) {
                    if (dotStatusArr.get(i).equalsIgnoreCase("Completed")) {
                        // addFirst for completed entries and addLast for the rest groups every
                        // true before every false; the order inside each group does not matter
                        // because the values are equal.
                        dotSorted.addFirst(true);
                    } else {
                        dotSorted.addLast(false);
                    }
            }

            for (int i = 0; i < dotSorted.size(); i++) {
                ImageView circle = null;
                Boolean status = false;
                if (dotsLayout.getChildCount() == dotStatusArr.size()) {
                    if (dotsLayout.getChildAt(i).getTag() == dotSorted.get(i)) {
                        dotsLayout.getChildAt(i);
                        continue;
                    } else {
                        circle = (ImageView) dotsLayout.getChildAt(i);
                        if (!(Boolean) dotSorted.get(i)) {
                            circle.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_dot_not_fill));
                            status = false;
                        } else {
                            circle.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_dot_fill));
                            status = true;
                        }
                    }
                } else {
                    // Each new dot is a 10sdp square with a 3sdp left margin, so dots sit in a row
                    // with small gaps between them.
                    LinearLayout.LayoutParams layoutParams = null;
                    circle = new ImageView(activity);
                    circle.setMaxHeight((int) activity.getResources().getDimension(R.dimen._10sdp));
                    circle.setMaxWidth((int) activity.getResources().getDimension(R.dimen._10sdp));
                    layoutParams = new LinearLayout.LayoutParams((int) activity.getResources().getDimension(R.dimen._10sdp), (int) activity.getResources().getDimension(R.dimen._10sdp));
                    layoutParams.setMargins((int) activity.getResources().getDimension(R.dimen._3sdp), 0, 0, 0);
                    circle.setLayoutParams(layoutParams);
                    if (!(Boolean) dotSorted.get(i)) {
                        circle.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_dot_not_fill));
                        status = false;
                        dotsLayout.addView(circle);
                    } else {
                        circle.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_dot_fill));
                        status = true;
                        dotsLayout.addView(circle);
                    }
                }
                // The tag records the state that was drawn. Boxing the literals true and false
                // yields the cached Boolean.TRUE and Boolean.FALSE, so the identity comparison
                // against dotSorted entries compares values.
                circle.setTag(status);
            }
        }
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView never reuses a
     * holder made for one position at another; onCreateViewHolder ignores the type and inflates
     * the same layout for all.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class MyViewHomeHolder extends RecyclerView.ViewHolder {


        public TextView tvName1, tvName2, tvNumber, tvNotDoneDot, tvDoneDot, tvSrNo;
        public ImageView photoIcon, documentIcon, editIcon, stepIcon, productIcon;
        public LinearLayout dotsLayout;


        /**
         * Looks up the child views of item_patient_list_row once, so binding only sets their
         * content.
         */
        public MyViewHomeHolder(View view) {
            super(view);
            CardView cardView = (CardView) view.findViewById(R.id.cvTournamentList);
            tvName1 = (TextView) view.findViewById(R.id.tvName1);
            tvName2 = (TextView) view.findViewById(R.id.tvName2);
            tvSrNo = (TextView) view.findViewById(R.id.tvSrNo);
            photoIcon = (ImageView) view.findViewById(R.id.ivPhoto);
            photoIcon = (ImageView) view.findViewById(R.id.ivPhoto);
            documentIcon = (ImageView) view.findViewById(R.id.ivDoc);
            editIcon = (ImageView) view.findViewById(R.id.ivEdit);
            stepIcon = (ImageView) view.findViewById(R.id.ivStep);
            tvNumber = (TextView) view.findViewById(R.id.tvNumber);
            productIcon = (ImageView) view.findViewById(R.id.ivProduct);


            dotsLayout = (LinearLayout) view.findViewById(R.id.llDot);
        }

    }


    /**
     * patients and shownPatients start as the same list instance. recyclerView and emptyView are
     * kept only so getFilter2 can switch between them.
     */
    public FragmentPatientListAdapter(Activity activity, LinkedList<JSONObject> items, RecyclerView recyclerView, TextView emptyView) {


        this.activity = activity;
        this.patients = items;
        this.shownPatients = items;
        new UtilityClass(activity);
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_patient_list_row, parent, false);

        return new FragmentPatientListAdapter.MyViewHomeHolder(view);
    }


    @Override
    public int getItemCount() {
        return shownPatients.size();
    }


    /**
     * Does nothing for a null row. Ftype and SelectedVisit both carry CustomerVisitName, and all
     * extras are strings read with optString, so missing keys arrive as "".
     */
    public void openPatientInfo(JSONObject dataObj) {
        Intent i = null;
        Bundle extras = null;
        if (dataObj != null) {
            try {
                i = new Intent(activity, PatientInfoApp.class);
                extras = new Bundle();
                extras.putString("Ftype", dataObj.optString("CustomerVisitName"));
                extras.putString("Pcode", dataObj.optString("PatientID"));
                extras.putString("ControlNumber", dataObj.optString("ControlNumber"));
                extras.putString("SelectedVisit", dataObj.optString("CustomerVisitName"));
                extras.putString("LabCustomerVisitID",dataObj.optString("LabCustomerVisitID"));
                i.putExtras(extras);
                activity.startActivity(i);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends the same keys as openPatientInfo plus Fname and ServiceName. Fname joins first and
     * last name with a space, e.g. "Ana" and "Ruiz" give "Ana Ruiz", and a missing last name
     * leaves "Ana ".
     */
    public void openVisitData(JSONObject dataObj) {
        Intent i = null;
        Bundle extras = null;
        try {
            i = new Intent(activity, lbCustomerVisitDataApp.class);
            extras = new Bundle();
            extras.putString("Ftype", dataObj.optString("CustomerVisitName"));
            extras.putString("Pcode", dataObj.optString("PatientID"));
            extras.putString("Fname", dataObj.optString("FirstName1") + " " + dataObj.optString("LastName1"));
            extras.putString("ServiceName", dataObj.optString("ServiceName"));
            extras.putString("ControlNumber", dataObj.optString("ControlNumber"));
            extras.putString("SelectedVisit", dataObj.optString("CustomerVisitName"));
            extras.putString("LabCustomerVisitID",dataObj.optString("LabCustomerVisitID"));
            i.putExtras(extras);
            activity.startActivity(i);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }


    /**
     * Matches rows whose FirstName1 or ControlNumber contains the query, case ignored; e.g. "ab"
     * keeps a row named "Gabriel". performFiltering runs on a worker thread and publishResults on
     * the UI thread, per android.widget.Filter.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                LinkedList<JSONObject> filtered;
                if (charString.isEmpty()) {
                    filtered = patients;
                } else {
                    LinkedList<JSONObject> filteredList = new LinkedList<>();
                    for (JSONObject row : patients) {
                        // match on first name or control number
                        if (row.optString("FirstName1").toLowerCase().contains(charString.toLowerCase()) || row.optString("FirstName1").contains(charSequence) || row.optString("ControlNumber").toLowerCase().contains(charString.toLowerCase()) || row.optString("ControlNumber").contains(charSequence)) {
                            filteredList.add(row);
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
                shownPatients = (LinkedList<JSONObject>) filterResults.values;

                notifyDataSetChanged();
            }
        };
    }


    /**
     * Keeps rows whose isUpdated text contains the query, case ignored, e.g. "1" keeps rows with
     * isUpdated "1"; an empty query shows every patient again.
     */
    public Filter getUpdatedFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                LinkedList<JSONObject> filtered;
                if (charString.isEmpty()) {
                    filtered = patients;
                } else {
                    LinkedList<JSONObject> filteredList = new LinkedList<>();
                    for (JSONObject row : patients) {
                        if (row.optString("isUpdated").toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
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
                shownPatients = (LinkedList<JSONObject>) filterResults.values;

                notifyDataSetChanged();
            }
        };
    }


    /**
     * The query packs a one-character status code in front of the search text, so it must hold at
     * least that one character. "1ana" filters by name/number "ana" and isUpdated containing "1",
     * "0ana" by name/number only, "1" by status only, and "0" shows every patient.
     */
    public Filter getFilter2() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();

                // first character is the status, the rest is the search text
                String charStatus = String.valueOf(charString.charAt(0));
                String charSearch = charString.substring(1);
                LinkedList<JSONObject> filtered;

                // Status "0" means no status filter and an empty remainder means no text filter;
                // the four branches cover each combination.
                if (!charStatus.equalsIgnoreCase("0") && !charSearch.equalsIgnoreCase("")) {


                    LinkedList<JSONObject> filteredList = new LinkedList<>();
                    for (JSONObject row : patients) {
                        // match on name or control number, and on status
                        if (
                                (row.optString("FirstName1").toLowerCase().contains(charSearch.toLowerCase()) || row.optString("FirstName1").contains(charSequence)
                                        || row.optString("LastName1").toLowerCase().contains(charSearch.toLowerCase()) || row.optString("LastName1").contains(charSequence)
                                        || row.optString("ControlNumber").toLowerCase().contains(charSearch.toLowerCase()) || row.optString("ControlNumber").contains(charSequence)) &&
                                        (row.optString("isUpdated").toLowerCase().contains(charStatus.toLowerCase()))
                        ) {
                            filteredList.add(row);
                        }
                    }
                    filtered = filteredList;

                } else if (charStatus.equalsIgnoreCase("0") && !charSearch.equalsIgnoreCase("")) {

                    LinkedList<JSONObject> filteredList = new LinkedList<>();
                    for (JSONObject row : patients) {
                        // match on name or control number
                        if ((row.optString("FirstName1").toLowerCase().contains(charSearch.toLowerCase()) || row.optString("FirstName1").contains(charSequence)
                                || row.optString("LastName1").toLowerCase().contains(charSearch.toLowerCase()) || row.optString("LastName1").contains(charSequence)
                                || row.optString("ControlNumber").toLowerCase().contains(charSearch.toLowerCase()) || row.optString("ControlNumber").contains(charSequence))) {
                            filteredList.add(row);
                        }
                    }
                    filtered = filteredList;

                } else if (!charStatus.equalsIgnoreCase("0") && charSearch.equalsIgnoreCase("")) {

                    LinkedList<JSONObject> filteredList = new LinkedList<>();
                    for (JSONObject row : patients) {
                        // match on status only
                        if (
                                (row.optString("isUpdated").toLowerCase().contains(charStatus.toLowerCase()))
                        ) {
                            filteredList.add(row);
                        }
                    }
                    filtered = filteredList;
                } else {

                    // Reached only for status "0" with no search text, and it restores the full
                    // list reference.
                    filtered = patients;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {


                // Switches to the empty view when no row matched, and back to the list otherwise.
                shownPatients = (LinkedList<JSONObject>) filterResults.values;
                if (shownPatients.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }

                notifyDataSetChanged();
            }
        };
    }

    public interface ContactsAdapterListener {
        void onContactSelected(Contact contact);
    }

}
