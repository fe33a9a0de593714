package hu.priverix.levelsott;

import android.content.Context;

import java.util.ArrayList;

/**
 * The player's side list of channels: the same binding as ChannelsListAdapter, with the player's
 * own row layout.
 */
public class ChannelsListAdapterForPlayer extends ChannelsListAdapter {

    /**
     * Adds no behaviour of its own; the layout passed in decides how the player's rows look.
     */
    public ChannelsListAdapterForPlayer(Context context, int layout, ArrayList<ChannelsListItem> items) {
        super(context, layout, items);
    }
}
