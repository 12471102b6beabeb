/*
 * Feeds an ExpandableListView from parallel structures. header gives each group's key, child maps
 * that key to its list of explist rows, and header_Srno supplies a second string per group at the
 * same index. Group rows show the header_Srno value, the header key and the 1-based position.
 * Child rows show each explist's getStepname. A CardViewListner is taken in the constructor and
 * can be replaced through setCardViewListner.
 */
package com.mi.laboratorio.Adaptors;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.database.Database_Helper;
import com.mi.laboratorio.R;

import info.androidhive.expandablelistview.explist;

import java.util.List;
import java.util.Map;

public class ExpandableListAppAdapter extends BaseExpandableListAdapter {

    public Context _context;
    public List<String> header;
    public Map<String, List<explist>> child;
    public List<String> header_Srno;
    public CardViewListner cardviewListener;

    public ExpandableListAppAdapter(Context context, List<String> header, Map<String, List<explist>> child, List<String> header_Srno,CardViewListner cardviewListener) {
        this._context = context;
        this.header = header;
        this.child = child;
        this.header_Srno = header_Srno;
        this.cardviewListener=cardviewListener;
    }

    private void DisplayMsg(String msg) {
        Toast.makeText(_context, msg.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The lookup goes through the group's header key, so child must hold an entry for every
        // header string.
        return this.child.get(this.header.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {


        final explist child = (explist) getChild(groupPosition, childPosition);


        RegHolder regHolder;

        // Without a recycled view, item_report_child is inflated and its label stored in a
        // RegHolder tag. Otherwise the tag is reused.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_report_child, parent,
                    false);
            regHolder = new RegHolder();

            regHolder.label = (TextView) convertView.findViewById(R.id.lblListItem);
            TextView txtSrNo = (TextView) convertView.findViewById(R.id.lblListItem1);
            convertView.setTag(regHolder);
        } else {
            regHolder = (RegHolder) convertView.getTag();
        }

        // getStepname must return non-null, since toString is called on it directly.
        regHolder.label.setText(child.getStepname().toString());




        return convertView;


    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Uses the same key lookup as getChild, so the count is the size of the list mapped to
        // this header.
        return this.child.get(this.header.get(groupPosition)).size();
    }


    @Override
    public Object getGroup(int groupPosition) {
        return this.header.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.header.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);

        String str_SrNo = String.valueOf(groupPosition + 1);
        // header_Srno is read at the same index as header, so it must be at least as long as
        // header.
        String SrNo = this.header_Srno.get(groupPosition);

        HederHolder regHolder;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_report_parent, parent,
                    false);
            regHolder = new HederHolder();

            regHolder.headerTitle = (TextView) convertView.findViewById(R.id.header);
            regHolder.headerQty = (TextView) convertView.findViewById(R.id.headerqty);
            regHolder.headerSrNo = (TextView) convertView.findViewById(R.id.header_srno);
            regHolder.expandIcon = (ImageView) convertView.findViewById(R.id.ivExpand);
            convertView.setTag(regHolder);
        } else {
            regHolder = (HederHolder) convertView.getTag();
        }


        Database_Helper dbh = new Database_Helper(_context);

        // The title field gets the header_Srno value, while headerQty gets the header key. For
        // example, header "Blood" with header_Srno "B-01" at position 0 shows "B-01", "Blood" and
        // "1".
        regHolder.headerTitle.setText(SrNo);
        regHolder.headerQty.setText(headerTitle);
        regHolder.headerSrNo.setText(str_SrNo);

        // The typeface and icon are set in both branches, so recycled rows always match the
        // current expanded state.
        if (isExpanded) {

            regHolder.headerQty.setTypeface(null, Typeface.BOLD);
            regHolder.expandIcon.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_up));
        } else {
            regHolder.headerQty.setTypeface(null, Typeface.NORMAL);
            regHolder.expandIcon.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_down));


        }


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces the listener passed to the constructor. Only the most recent one is kept.
     */
    public void setCardViewListner(CardViewListner listner){
        this.cardviewListener=listner;
    }


    public static class HederHolder {
        public TextView headerTitle, headerQty, headerSrNo;
        public ImageView expandIcon;

    }

    public static class RegHolder {
        public TextView label;
    }


    /**
     * Callback carrying the tapped view, its explist row and an alert-type string.
     */
    public interface CardViewListner {
        void onItemAddedListner(View v, explist dataClass, String alertType);
    }
}
