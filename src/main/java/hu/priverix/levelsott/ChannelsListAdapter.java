/*
 * Binds ChannelsListItem objects to list rows, filling each row's channelname and channeltheme
 * texts from the item's name and theme, with rows inflated from the layout given to the
 * constructor.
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
 * Shows each channel's name and theme in the given row layout.
 */
public class ChannelsListAdapter extends ArrayAdapter<ChannelsListItem> {

    private int layout;

    public ChannelsListAdapter(Context context, int layout, ArrayList<ChannelsListItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row from the ListView is reused and only its two texts are replaced; a new
        // row is inflated with attachToRoot false because the ListView attaches it itself.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        ChannelsListItem item = getItem(position);
        ((TextView) row.findViewById(R.id.channelname)).setText(item.name);
        ((TextView) row.findViewById(R.id.channeltheme)).setText(item.theme);
        return row;
    }
}
