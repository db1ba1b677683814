package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The cross-promotion list screen: one row per compatible game of the stored mix (splash, logo
 * and a scrolling hint), built by GameListAdapter. Its statics are shared with the other IGP
 * screens and with the mix download.
 */
public class IGP extends Activity
{
    public static IGP instance = null;
    /** Sent with the mix request; UserAgentLoader reads it from a WebView. */
    public static String userAgent = "";
    public static String acceptLanguage = "";
    /** The mix's folder, both on the mix server and under the storage directory. */
    public static String igpFolder = "igp";
    public static String mixPath = "mix.xml";
    /** The game IDs this game expects in its list, by group; none are configured. */
    public static String[] mainGameIds = null;
    public static String[] extraGameIds = null;
    public static String[] additionalGameIds = null;
    /** The games shown, in list order. GameItem.position indexes this list and the bitmap lists. */
    public static ArrayList<GameItem> games = new ArrayList<GameItem>();
    public static ArrayList<Bitmap> splashBitmaps = new ArrayList<Bitmap>();
    public static ArrayList<Bitmap> logoBitmaps = new ArrayList<Bitmap>();
    public static Bitmap backgroundMask = null;
    public static float zoomFactor = 1.0f;
    public static boolean highDensity = false;
    public static boolean largeScreen = false;
    public static boolean sfrOperator = false;
    /** Set while the list is not in front, so that a late tap starts nothing. */
    public static boolean clicksLocked = false;
    /** The list was opened from the game rather than from the launcher. */
    public static boolean openedFromGame = false;
    public static int screenWidth = 800;
    /** The game's language codes; localeIndex is the device language's. */
    public static String[] localeCodes = { "EN", "DE", "FR", "IT", "SP", "BR", "JP", "CN", "KR", "RU", "TR", "PL", "TH", "VI", "AR", "ZT" };
    private static final String[] languages = { "en", "de", "fr", "it", "es", "pt", "ja", "zh", "ko", "ru", "tr", "pl", "th", "vi", "ar", "zt" };
    public static int localeIndex = 0;
    /** This game's IGP code, sent with the click events and in the game links. */
    public static String gameCode = "";
    /** The HTML5 game to open once the user has answered the shortcut request. */
    public static String pendingShortcutUrl = null;
    /** Names of the hints' string resources (getText takes a name: Activity has getText(int)). */
    public static String pricedHintTextId = "wdigp_touch_here_buy";
    public static String defaultHintTextId = "wdigp_touch_here_free";
    public static String html5HintTextId = "wdigp_touch_here_play";
    
    private ListView listView;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        initDevice(this);
        // a translucent dark band behind each row's logo and hint
        backgroundMask = Bitmap.createBitmap(new int[] { 0x80000000 }, 1, 1, Bitmap.Config.ARGB_8888);
        this.listView = new ListView(this);
        final LinearLayout layout = new LinearLayout(this);
        layout.addView(this.listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        loadGames();
        showGames();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        clicksLocked = false;
        if (pendingShortcutUrl != null) {
            IgpUtils.openInBrowser(this, pendingShortcutUrl);
            pendingShortcutUrl = null;
        }
    }
    
    @Override
    protected void onPause() {
        clicksLocked = true;
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
    
    void showGames() {
        this.listView.setAdapter(new GameListAdapter(this, 0, games, this.listView, getResources().getDisplayMetrics().heightPixels / 3));
    }
    
    /**
     * Reads the stored mix (the last one fetched, else the saved new one) and keeps its
     * compatible games, numbered in list order, with their splash and logo from the mix folder.
     */
    static void loadGames() {
        ArrayList<GameItem> mix = MixUpdateTask.loadMix("IGPMixTemp.xml");
        if (mix.size() == 0) {
            mix = MixUpdateTask.loadMix("IGPNewMix.xml");
        }
        final ArrayList<GameItem> list = new ArrayList<GameItem>();
        final ArrayList<Bitmap> splashes = new ArrayList<Bitmap>();
        final ArrayList<Bitmap> logos = new ArrayList<Bitmap>();
        for (int i = 0; i < mix.size(); i++) {
            final GameItem game = mix.get(i);
            if (game.visible) {
                game.position = list.size();
                game.region = game.extra;
                game.url = MixUpdateTask.mixServer + igpFolder + "/game/" + game.gameId + "?from=" + gameCode;
                list.add(game);
                splashes.add(loadBitmap(game.splashFile));
                logos.add(loadBitmap(game.mainFile));
            }
        }
        games = list;
        splashBitmaps = splashes;
        logoBitmaps = logos;
    }
    
    static Bitmap loadBitmap(final String url) {
        return BitmapFactory.decodeFile(IgpUtils.storageDir() + "/" + igpFolder + "/" + url.substring(url.lastIndexOf("/") + 1));
    }
    
    /**
     * A new asset pass has ended: an open list shows the mix again.
     */
    public static void onMixAssetsDownloaded() {
        final IGP screen = instance;
        if (screen != null) {
            loadGames();
            screen.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    screen.showGames();
                }
            });
        }
    }
    
    /**
     * Reads the screen, the language and the operator that the IGP screens adapt to.
     */
    static void initDevice(final Activity activity) {
        final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        zoomFactor = screenWidth / 800.0f;
        highDensity = metrics.densityDpi >= DisplayMetrics.DENSITY_HIGH;
        largeScreen = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        final Locale locale = Locale.getDefault();
        acceptLanguage = locale.toLanguageTag();
        String language = locale.getLanguage();
        if (language.equals("zh") && locale.getCountry().equals("TW")) {
            language = "zt";
        }
        localeIndex = 0;
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equals(language)) {
                localeIndex = i;
            }
        }
        final TelephonyManager telephony = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        final String operator = telephony != null ? telephony.getNetworkOperatorName() : null;
        sfrOperator = operator != null && operator.toUpperCase().startsWith("SFR");
    }
    
    public static String getGameUrl(final int pos) {
        return games.get(pos).url;
    }
    
    public static String getText(final String id) {
        return instance.getString(instance.getResources().getIdentifier(id, "string", instance.getPackageName()));
    }
    
    public static boolean isLanguage(final String code) {
        return localeCodes[localeIndex].equals(code);
    }
    
    /** The system fonts draw Arabic since Android 4.0. */
    public static boolean hasArabicSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
    
    public static Typeface getArabicTypeface() {
        return Typeface.DEFAULT;
    }
    
    public static boolean isLowDensity() {
        return Resources.getSystem().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_LOW;
    }
}
