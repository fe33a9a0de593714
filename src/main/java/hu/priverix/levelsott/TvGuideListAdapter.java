/*
 * Binds TvGuideListItem objects to list rows, filling each row's tvguidetitle text with the title
 * and its tvguidetime text with the start and end times, in rows inflated from the layout given to
 * the constructor.
 */
package hu.priverix.levelsott;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.brilador.levelsott.R;

import java.util.ArrayList;

/**
 * Shows each programme's title and its start-end time in the given row layout.
 */
public class TvGuideListAdapter extends ArrayAdapter<TvGuideListItem> {

    private int layout;

    public TvGuideListAdapter(Context context, int layout, ArrayList<TvGuideListItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused and its texts are overwritten; a new row is inflated without
        // attaching it, as the ListView attaches it.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        TvGuideListItem item = getItem(position);
        ((TextView) row.findViewById(R.id.tvguidetitle)).setText(item.title);
        ((TextView) row.findViewById(R.id.tvguidetime)).setText(item.starttime + " - " + item.endtime);
        return row;
    }
}
