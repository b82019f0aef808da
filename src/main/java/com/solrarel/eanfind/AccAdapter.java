/*
 * Displays a list whose items are already-built Views rather than data records. Each row is
 * inflated from layoutResourceId once, and its LinearLayout (R.id.laylin) is kept in a
 * RecordHolder tag so that later calls for a recycled row skip the lookup. getView then moves the
 * item view for that position into the row's container.
 */
package com.solrarel.eanfind;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class AccAdapter extends ArrayAdapter<View> {

    ArrayList<View> data = new ArrayList<View>();

    Context context;

    int layoutResourceId;

    public AccAdapter(Context context, int layoutResourceId, ArrayList<View> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        RecordHolder holder;

        if (row == null) {
            LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

            // Passing false inflates the row with the parent's layout params without attaching it,
            // because the list attaches the returned row itself.
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new RecordHolder();

            holder.layout = (LinearLayout) row.findViewById(R.id.laylin);

            // The tag travels with the row, so when the list hands the row back as convertView the
            // cached LinearLayout is read from it.
            row.setTag(holder);

        } else {
            holder = (RecordHolder) row.getTag();
        }

        View item = data.get(position);

        // a view can only have one parent: detach it before adding it to this row
        if (item.getParent() != null) {
            ((ViewGroup) item.getParent()).removeView(item);
        }
        // a recycled row still holds the view of its previous item
        holder.layout.removeAllViews();
        holder.layout.addView(item);

        return row;

    }

    static class RecordHolder {
        LinearLayout layout;

    }
}
