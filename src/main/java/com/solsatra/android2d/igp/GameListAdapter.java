package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android.GloftSMIF.SMS;

import java.util.ArrayList;

/**
 * Adapter to build the list of available games, using the "wdigp_game_item" layout
 */
final class GameListAdapter extends ArrayAdapter<GameItem> {

    Activity activity;
    ArrayList<GameItem> games;
    ListView listView;

    // layout params partaget by ALL items
    private static AbsListView.LayoutParams sharedLayoutParams = null;

    // View instance used to return in the getView()
    private static View cachedView;

    private int itemHeight;

    private View.OnClickListener clickListener = new GameClickListener(this);    // used to cope with the click on an ITEM

    // flag locking the clickListener (prevent from opening 2xActivity)
    public static boolean clickBusy = false;

    /**
     * Constructor.
     */
    public GameListAdapter(Activity act, int textViewResourceId, ArrayList<GameItem> objects, ListView lv, int it) {
        super(act, android.R.layout.simple_list_item_1, objects);
        activity = act;
        games = objects;
        listView = lv;

        itemHeight = it;

        clickBusy = false;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        boolean reuseViews = IGPConfig.reuseViews;
        GameViewHolder viewHolder = null;
        cachedView = null;

        // get the corresponding game
        GameItem game = games.get(position);
        int gamePos = 0;
        if (game != null) {
            // game.position, not the adapter position, indexes the shared splash and logo bitmap
            // lists.
            gamePos = game.position;

            // converts the XML to a View instance [inflate]
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cachedView = inflater.inflate(R.layout.wdigp_game_item, null);

            // Maps the XML fields to Java fields
            viewHolder = new GameViewHolder();
            viewHolder.layout = (LinearLayout) cachedView.findViewById(R.id.wigp_layout_game);
            viewHolder.splashImage = (ImageView) cachedView.findViewById(R.id.wigp_img_splash_game);
            viewHolder.logoImage = (ImageView) cachedView.findViewById(R.id.wigp_img_logo_game);
            viewHolder.hintText = (IGPTextViewScroller) cachedView.findViewById(R.id.wigp_tv_hint);
            viewHolder.hintText.rightToLeft = IGP.isLanguage("AR");
            viewHolder.hintBackground = (TextView) cachedView.findViewById(R.id.wigp_tv_hint_bg);
            viewHolder.backgroundMask = (ImageView) cachedView.findViewById(R.id.wigp_img_background_mask);
            cachedView.setTag(viewHolder);

            String hint = null;
            if (game.type == 1) {
                hint = IGP.getText(IGP.pricedHintTextId);
                // no price is added for an installed game when featureVersion is on
                if (!IGPConfig.featureVersion || !IgpUtils.isAnyPackageInstalled(game)) {
                    String priceTextWithComma = SMS.getPriceText(game.region, game.gameId, IGP.localeCodes[IGP.localeIndex]);
                    if (priceTextWithComma != null && !priceTextWithComma.equals("")) {
                        // replace brackets "(USD)" => "USD", remove outer white spaces and make uppercase
                        priceTextWithComma = priceTextWithComma.replace('(', ' ').replace(')', ' ').trim().toUpperCase();
                        // E.g. a price text "(usd 0.99)" becomes " (USD 0.99)", appended to the
                        // priced hint.
                        priceTextWithComma = " (" + priceTextWithComma + ")";
                        hint = hint + priceTextWithComma;
                    }
                }
            } else if (game.type == 0) {
                hint = IGP.getText(IGP.defaultHintTextId);
            } else if (game.type == 2) {
                hint = IGP.getText(IGP.html5HintTextId);
            }

            // This operator flag overrides every type-specific hint above.
            if (IGP.sfrOperator) {
                // it is a SFR operator, show "TOUCH FOR MORE" imperatively!
                hint = activity.getResources().getString(R.string.wdigp_touch_here_SFR);
                viewHolder.hintText.setText(hint);
            } else {
                // Types other than 0, 1 and 2 get no hint and keep the layout's text.
                if (hint != null) {
                    viewHolder.hintText.setText(hint);
                }
            }

            // Arabic needs a special font
            if (IGP.isLanguage("AR") && (IGP.hasArabicSupport() == false)) {
                Typeface arFont = IGP.getArabicTypeface();     // get the arabic Font
                if (arFont != null) {
                    viewHolder.hintText.setTypeface(arFont);       // set the loaded font!
                }
            }

            // Thai uses a smaller font for the hint background
            if (IGP.isLanguage("TH") && IGP.highDensity == false) {
                // getTextSize returns pixels while setTextSize(float) takes sp, so the net change
                // depends on screen density.
                viewHolder.hintBackground.setTextSize(viewHolder.hintBackground.getTextSize() - 5f);
            }

            viewHolder.hintText.setPadding(10, 0, 0, 0);

            // associating an OnClickListener to the sensitive ImageView [IT IS THE SPLASH FOR A GAME, NOT THE LOGO!]
            viewHolder.splashImage.setOnClickListener(clickListener);

            // fixed list width on low density screens
            if ((IGP.splashBitmaps != null) && (gamePos < IGP.splashBitmaps.size()) && (IGP.splashBitmaps.get(gamePos) != null)) {
                int splashHeight = IGP.splashBitmaps.get(gamePos).getHeight();
                float splashHeightFactor = IGP.zoomFactor;

                int splashWidth = IGP.splashBitmaps.get(gamePos).getWidth();
                float splashWidthFactor = IGP.zoomFactor;
                // On low-density screens that are not high-density, the list is forced to 636 px
                // wide, once for each row built.
                if (IGP.isLowDensity()) {
                    if (IGP.highDensity == false) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
                        if (layoutParams != null) {
                            // just change the width!
                            layoutParams.width = 636;
                            listView.setLayoutParams(layoutParams);
                            listView.requestLayout();
                        }
                    }
                } else {
                    splashHeight = IGP.splashBitmaps.get(gamePos).getHeight();
                }
            }

            // A 3 px bottom gap between rows is used on large screens only.
            if (IGP.largeScreen) {
                cachedView.setPadding(0, 0, 0, 3);
            } else {
                cachedView.setPadding(0, 0, 0, 0);
            }

            // sets the layout params (dimension of a game View [FILL PARENT x FIXED]
            if (sharedLayoutParams == null) {
                sharedLayoutParams = new AbsListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, itemHeight);
            }
            if (sharedLayoutParams != null) {
                viewHolder.layout.setLayoutParams(sharedLayoutParams);
            }

            // sets the background image for the item
            if (IGP.backgroundMask != null) {
                viewHolder.backgroundMask.setImageBitmap(IGP.backgroundMask);
            }

            // assign the splash
            if ((IGP.splashBitmaps != null) && (gamePos < IGP.splashBitmaps.size()) && (IGP.splashBitmaps.get(gamePos) != null)) {
                viewHolder.splashImage.setImageBitmap(IgpUtils.returnBitmap(IGP.splashBitmaps.get(gamePos)));
            }

            // assign the logo
            if ((IGP.logoBitmaps != null) && (gamePos < IGP.logoBitmaps.size()) && (IGP.logoBitmaps.get(gamePos) != null)) {
                viewHolder.logoImage.setImageBitmap(IgpUtils.returnBitmap(IGP.logoBitmaps.get(gamePos)));
            }

            // selected so that the hint text scrolls
            viewHolder.hintText.setSelected(true);
        }

        // a null item has no row to set up
        if (viewHolder == null) {
            return cachedView;
        }

        // on set à NULL les differents holding
        viewHolder.layout = null;
        // The row's tag still points to this holder, so its view fields are null from here on and
        // cannot be used to reuse the row.
        viewHolder.splashImage = null;
        viewHolder.logoImage = null;
        viewHolder.hintBackground = null;
        viewHolder.hintText = null;
        viewHolder.backgroundMask = null;

        return cachedView;
    }

}
