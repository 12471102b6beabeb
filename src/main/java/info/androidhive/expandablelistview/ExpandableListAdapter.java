/*
 * Adapts patient rows to an ExpandableListView. Each group is a control number from header, shown
 * with the patient's name looked up in the LabPatients table and a serial number taken from
 * header_Srno at the same index. Its children are the explist steps stored under that control
 * number in child. Group and child views reuse recycled rows through holder objects kept in each
 * view's tag. The constructor stores references to the lists and map, so header and header_Srno
 * must stay the same length and every header needs an entry in child.
 */
package info.androidhive.expandablelistview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.database.Database_Helper;
import com.mi.laboratorio.R;

import java.util.List;
import java.util.Map;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    public Context _context;
    /**
     * header holds control numbers in group order; header_Srno holds the serial shown for each
     * group at the same index.
     */
    public List<String> header,header_Srno;
    /**
     * Keyed by control number; getChild and getChildrenCount look the key up for each position, so
     * a header with no entry here ends in a NullPointerException.
     */
    public Map<String, List<explist>> child;
    public CardViewListner cardviewListener;

    public ExpandableListAdapter(Context context, List<String> header,
                                 Map<String, List<explist>> child,List<String> header_Srno,CardViewListner cardviewListener) {
        this._context = context;
        this.header = header;
        this.child = child;
        this.header_Srno=header_Srno;
        this.cardviewListener =cardviewListener;
    }

    private void DisplayMsg(String Msg){
        Toast.makeText(_context, Msg.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the joined first and last names for the control number, or an empty string when the
     * number is null or no LabPatients row matches. The number is bound as a query argument, and
     * the finally block closes the cursor on both return paths.
     */
    private String getPatientName(Database_Helper databaseHelper, String controlNumber) {
        if (controlNumber == null) {
            return "";
        }
        Cursor cursor = databaseHelper.getReadableDatabase().rawQuery("SELECT distinct FirstName1 || FirstName2 || ' ' || LastName1 || LastName2 AS Name from LabPatients Where ControlNumber=?", new String[]{controlNumber});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the group position to its control number first, then indexes that patient's
        // step list.
        return this.child.get(this.header.get(groupPosition))
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions; because hasStableIds returns false, the list does not expect
        // them to survive data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final explist step = (explist) getChild(groupPosition, childPosition);

        final RegHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated once
        // and its TextViews are cached in a RegHolder tag; later binds reuse them without
        // findViewById.
        if (convertView==null) {
            LayoutInflater inflater=(LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.list_item, parent, false);

            holder = new RegHolder();
            holder.stepName=(TextView)convertView.findViewById(R.id.lblListItem);
            holder.total=(TextView)convertView.findViewById(R.id.lblListItem1);
            convertView.setTag(holder);
        } else {
            holder = (RegHolder) convertView.getTag();
        }
        holder.stepName.setText(step.getStepname().toString());
        // Cleared on every bind so a recycled row never keeps text from an earlier child.
        holder.total.setText("");
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.child.get(this.header.get(groupPosition))
                .size();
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // The group object is the control number, and the serial comes from the parallel list at
        // the same position; for example, the third group built by SummryMainActivity shows "3".
        final String controlNumber = (String) getGroup(groupPosition);
        final String serialNumber = header_Srno.get(groupPosition);
        final HederHolder holder;
        if (convertView==null) {
            LayoutInflater inflater=(LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.l_sub1, parent, false);

            holder = new HederHolder();
            holder.title = (TextView) convertView.findViewById(R.id.header);
            holder.quantity = (TextView) convertView.findViewById(R.id.headerqty);
            holder.serialNumber = (TextView) convertView.findViewById(R.id.header_srno);
            convertView.setTag(holder);
        } else {
            holder = (HederHolder) convertView.getTag();
        }
        // Each bind creates a helper and runs one query, so the patient name is fetched again
        // whenever the row is redrawn.
        Database_Helper databaseHelper=new Database_Helper(_context);
        holder.title.setText(getPatientName(databaseHelper, controlNumber));
        holder.quantity.setText(controlNumber);
        holder.serialNumber.setText(serialNumber);
        // Style follows the expanded flag the list passes in: bold with the up arrow when open,
        // normal with the down arrow when closed. Both branches set both properties so a recycled
        // row drops its old state.
        if (isExpanded) {
            holder.quantity.setTypeface(null, Typeface.BOLD);
            holder.quantity.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
        } else {
            holder.quantity.setTypeface(null, Typeface.NORMAL);
            holder.quantity.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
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
     * Callback carrying the clicked view, the step and a which string; the adapter only stores the
     * listener given to the constructor or to setCardViewListner.
     */
    public interface CardViewListner{
        void onItemAddedListner(View v,explist step, String which);
    }
    public void setCardViewListner(CardViewListner cardviewListener){
        this.cardviewListener=cardviewListener;
    }

    /**
     * View holders cached in each row's tag: RegHolder for step rows and HederHolder for patient
     * header rows.
     */
    public static class RegHolder {
        public TextView stepName, total;
    }
    public static class HederHolder{
        public TextView title,quantity,serialNumber;
    }
}
