package com.solsatra.android2d.igp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holder of the views of one game item in the IGP list
 */
final class GameViewHolder {

    // References to the VIEWs
    public LinearLayout layout;		// layout is USED
    /**
     * GameListAdapter nulls these fields once a row is set up, so they hold no views afterwards.
     */
    public ImageView splashImage;
    public ImageView logoImage;
    public IGPTextViewScroller hintText;
    public TextView hintBackground;
    public ImageView backgroundMask;

}
