/*
 * Handles taps on a game's splash image in the game list. It finds the tapped GameItem through the
 * adapter's list view and reports the click through FedBilling when tracking is on. For an HTML5
 * game it opens the URL, offering a home-screen shortcut first; for any other game it starts the
 * IGPScreenshot activity. The static GameListAdapter.clickBusy flag, shared by every listener
 * instance, drops a tap that arrives while another is being handled.
 */
package com.solsatra.android2d.igp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android2d.billing.FedBilling;

import java.util.List;

// Listener : Action à faire quand clic sur une Image de la liste des jeux
final class GameClickListener implements View.OnClickListener {

    private GameListAdapter adapter;

    GameClickListener(GameListAdapter ga) {
        adapter = ga;
    }

    @Override
    public final void onClick(View view) {
        // The flag is raised here and lowered at the end of this method, so a click arriving while
        // it is set is ignored.
        if (!GameListAdapter.clickBusy) {
            GameListAdapter.clickBusy = true;

            // Only taps on the splash image do any work; any other view just clears the flag.
            if (view.getId() == R.id.wigp_img_splash_game) {
                if (IGP.clicksLocked) {
                    // clicks are ignored in this state
                } else {
                    // gets which is the position of the clicked element
                    int clickedGamePos = adapter.listView.getPositionForView(view);
                    // The list position indexes straight into the adapter's games list, so the
                    // list rows and the list entries must stay in the same order.
                    GameItem game = adapter.games.get(clickedGamePos);
                    // A null entry keeps type 0, which sends the click down the non-HTML5 path.
                    int gameType = 0;
                    if (game != null) {
                        gameType = game.type;
                    }

                    // ANALYTICS
                    if ((IGPConfig.trackingEnabled) && (FedBilling.getInstance() != null)) {
                        int intEventAction = -1;        // CLICK ON GAME IN IGP
                        // A type 0 game with detailsClick set gets the first code and an HTML5
                        // game (type 2) the second. Every other case, such as type 1 or type 0
                        // without detailsClick, gets the third.
                        if (gameType == 0 && IGPConfig.detailsClick) {
                            intEventAction = 216527;
                        } else if (gameType == 2) {
                            intEventAction = 303319;
                        } else {
                            intEventAction = 216526;
                        }

                        if (intEventAction != -1) {
                            // Label and group are sent as 0 unless featureVersion is on; then they
                            // depend on the game's group and on IGP.openedFromGame.
                            int intEventLabel = 0;
                            int intGroup = 0;
                            if (IGPConfig.featureVersion) {
                                intGroup = (game.group == 0) ? 234551 : 234552;
                                intEventLabel = (IGP.openedFromGame) ? 234550 : 234549;
                            }

                            // The position is sent one-based: the first game (position 0) is
                            // reported as 1.
                            FedBilling.getInstance().callFedMethod(51909, new Object[]{
                                    intEventLabel,
                                    IGP.gameCode,
                                    game.gameId,
                                    intGroup,
                                    game.position + 1,
                                    216525,
                                    intEventAction
                            });
                        }
                    }

                    // in case of HTML5 game
                    if (gameType == 2) {
                        String urlToOpen = game.url;
                        // Android 8.0 (API 26) and up pin the shortcut through ShortcutManager;
                        // older versions use the launcher's install broadcast.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // API 26+ -- pinned shortcut
                            ShortcutInfo pinShortcutInfo =
                                    new ShortcutInfo.Builder(adapter.activity.getBaseContext(), IGPConfig.shortcutId)
                                            .setShortLabel("LudiGames")
                                            .setLongLabel("Click here for more HTML5 game")
                                            .setIcon(Icon.createWithResource(adapter.activity.getBaseContext(), R.drawable.wigp_pzoo_shortcut))
                                            .setIntent(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(urlToOpen)))
                                            .build();

                            ShortcutManager manager =
                                    adapter.activity.getBaseContext().getSystemService(ShortcutManager.class);
                            // A pinned shortcut with the same id as the one just built counts as a
                            // duplicate; the loop stops at the first match.
                            List<ShortcutInfo> scList = manager.getPinnedShortcuts();
                            boolean duplicateExist = false;
                            for (int i = 0; i < scList.size() && !duplicateExist; i++) {
                                duplicateExist = scList.get(i).getId().equals(pinShortcutInfo.getId());
                            }

                            // When a pin request is made, the URL is only stored in
                            // IGP.pendingShortcutUrl and is not opened here. If pinning is
                            // unsupported or the shortcut already exists, the browser opens at
                            // once.
                            if ((manager.isRequestPinShortcutSupported()) && !duplicateExist) {
                                Intent callbackIntent = manager.createShortcutResultIntent(pinShortcutInfo);
                                manager.requestPinShortcut(pinShortcutInfo,
                                        PendingIntent.getBroadcast(adapter.activity.getBaseContext(), 0, callbackIntent, 0).getIntentSender());
                                IGP.pendingShortcutUrl = urlToOpen;

                            } else {
                                IgpUtils.openInBrowser(adapter.activity, urlToOpen);
                            }

                        } else {
                            // API < 26
                            SharedPreferences prefs = adapter.activity.getPreferences(Context.MODE_PRIVATE);
                            // This key is both the shortcut name and a once-only preferences flag,
                            // so the install broadcast is sent at most once.
                            final String SP_SHORTCUT_NAME = "LudiGames";

                            if (!prefs.getBoolean(SP_SHORTCUT_NAME, false)) {
                                Intent shortcutIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(urlToOpen));

                                Intent intent = new Intent();
                                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, SP_SHORTCUT_NAME);
                                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                                        Intent.ShortcutIconResource.fromContext(adapter.activity.getBaseContext(), R.drawable.wigp_pzoo_shortcut));
                                intent.putExtra("duplicate", false);
                                intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                                adapter.activity.getBaseContext().sendBroadcast(intent);

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean(SP_SHORTCUT_NAME, true);
                                // commit writes synchronously, so the flag is stored before the
                                // browser opens.
                                editor.commit();
                            }

                            // On older versions the browser always opens, whether or not a
                            // shortcut was just requested.
                            IgpUtils.openInBrowser(adapter.activity, urlToOpen);
                        }

                    } else {

                        // START the SCREENSHOT CAROUSEL ACTIVITY
                        Intent carouselIntent = new Intent(adapter.activity, IGPScreenshot.class);
                        // SINGLE_TOP with REORDER_TO_FRONT brings an IGPScreenshot that is already
                        // running to the front instead of stacking a second one.
                        carouselIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        // The carousel gets the list position, not GameItem.position.
                        carouselIntent.putExtra("GAME_INDEX", clickedGamePos);
                        carouselIntent.putExtra("GAME_TYPE", gameType);
                        adapter.activity.startActivity(carouselIntent);
                    }
                }
            }
            GameListAdapter.clickBusy = false;
        }
    }
}
