/*
 * Feeds an ExpandableListView from a list of JSONObject groups. Each group carries "name", "id"
 * and a "child" JSONArray whose objects supply "cname" for the child rows. displayedItems is what
 * the list shows and allItems is the unfiltered source, and the constructor points both at the
 * caller's list. getFilter's worker-thread step builds a new list from allItems, and its UI-thread
 * step swaps displayedItems and refreshes the view. Group and child rows are recycled through
 * holder objects kept in each view's tag.
 */
package com.mi.laboratorio.Adaptors;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.database.Database_Helper;
import com.mi.laboratorio.R;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableLinkedListAppAdapter extends BaseExpandableListAdapter {

    public Activity _context;
    public LinkedList<JSONObject> displayedItems = new LinkedList<>();
    public LinkedList<JSONObject> allItems = new LinkedList<>();

    public ExpandableLinkedListAppAdapter(Activity context, LinkedList<JSONObject> items) {
        this._context = context;
        // Both fields reference the caller's list itself. Until a filter publishes a new list,
        // changes made to it by the caller show in both.
        this.displayedItems = items;
        this.allItems = items;
    }

    private void DisplayMsg(String msg) {
        Toast.makeText(_context, msg.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // optJSONArray returns null when "child" is absent or not an array, so every group is
        // expected to carry a "child" array.
        JSONArray children = displayedItems.get(groupPosition).optJSONArray("child");
        try {
            return children.getJSONObject(childPosition);
        } catch (JSONException e) {
            e.printStackTrace();
            // When the element at childPosition is missing or is not an object, the stack trace is
            // printed and the plain string "{}" is returned.
            return "{}";
        }

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the position inside its group, so ids repeat across groups, and
        // hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {


        final JSONObject child = (JSONObject) getChild(groupPosition, childPosition);


        RegHolder regHolder;

        // A null convertView means there is no recycled row, so item_report_child is inflated and
        // its label is cached in a RegHolder tag. Recycled rows take the holder back from the tag
        // instead.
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

        regHolder.label.setText(child.optString("cname"));




        return convertView;


    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // The count is the length of the group's "child" array, read from displayedItems so that
        // it matches the filtered positions.
        return displayedItems.get(groupPosition).optJSONArray("child").length();
    }

    public Filter getFilter() {
        return new Filter() {
            // Invoked in a worker thread to filter the data according to the constraint.
            @Override
            public FilterResults performFiltering(CharSequence constraint) {

                String filterString = constraint.toString();
                LinkedList<JSONObject> filtered;
                // An empty constraint restores the full set by handing back allItems itself rather
                // than a copy.
                if(filterString.isEmpty()) {
                    filtered = allItems ;
                }
                else {
                    LinkedList<JSONObject> filteredList = new LinkedList<>();
                    for (JSONObject group : allItems) {
                        // A group is kept if its "name" or "id" contains the constraint, compared
                        // after lowercasing both. For example, "ana" matches a name "Mariana" and
                        // also an id "ANA-3".
                        if(group.optString("name").toLowerCase().contains(filterString.toLowerCase()) || group.optString("name").contains(constraint) || group.optString("id").toLowerCase().contains(filterString.toLowerCase()) || group.optString("id").contains(constraint)) {
                            filteredList.add(group);
                        }
                    }
                    filtered = filteredList ;
                }
                FilterResults filterResults = new FilterResults() ;
                filterResults.values = filtered ;
                return filterResults ;
            }
            // Invoked in the UI thread to publish the filtering results in the user interface.
            @Override
            public void publishResults(CharSequence sequence, FilterResults filterResults) {
                // Only the shown list reference changes. allItems stays intact, so every later
                // filter starts again from the full set.
                displayedItems = (LinkedList<JSONObject>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Positions index displayedItems, so they refer to the filtered order, not the original
        // one.
        return displayedItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return displayedItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final JSONObject group = (JSONObject) getGroup(groupPosition);
        // The serial number is the 1-based position in the displayed list, so it renumbers after
        // filtering. Position 0 shows "1".
        String str_SrNo = String.valueOf(groupPosition + 1);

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

        // The title field shows the group's "name", and the headerQty field shows its "id".
        regHolder.headerTitle.setText(group.optString("name"));
        regHolder.headerQty.setText(group.optString("id"));
        regHolder.headerSrNo.setText(str_SrNo);

        // Both branches set the typeface and the icon, so a recycled row never keeps the state of
        // its previous group. An expanded group shows a bold id and ic_up, and a collapsed group
        // shows a normal id and ic_down.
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
     * Caches the four views of a group row so that getGroupView can skip findViewById on recycled
     * rows.
     */
    public static class HederHolder {
        public TextView headerTitle, headerQty, headerSrNo;
        public ImageView expandIcon;

    }

    public static class RegHolder {
        public TextView label;
    }
}
