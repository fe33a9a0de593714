/*
 * Stand-in for mediarouter-v7's MediaRouteButton (not served): the cast button of the action bar.
 * The cast manager decides what a click does.
 */
package android.support.v7.app;

import android.content.Context;
import android.widget.ImageButton;

public class MediaRouteButton extends ImageButton {

    public MediaRouteButton(Context context) {
        super(context);
        setImageResource(android.R.drawable.ic_menu_share);
        setBackground(null);
    }
}
