package com.solsatra.android2d.igp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.solsatra.android.GloftSMIF.R;

/**
 * A game's details, opened by a tap in the list (extras GAME_INDEX, its list position, and
 * GAME_TYPE): its screenshot in a dialog whose button opens the game's page, or downloads a
 * freemium game. The dialog shows while the screen is in front; cancelling it closes the screen.
 */
public class IGPScreenshot extends Activity implements DialogInterface.OnClickListener
{
    public static IGPScreenshot instance = null;
    public static GameItem currentGame = null;
    int selectedIndex = 0;
    private AlertDialog dialog;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        this.selectedIndex = getIntent().getIntExtra("GAME_INDEX", 0);
        currentGame = IGP.games.get(this.selectedIndex);
        final ImageView screenshot = new ImageView(this);
        screenshot.setAdjustViewBounds(true);
        screenshot.setMaxHeight(getResources().getDisplayMetrics().heightPixels / 2);
        screenshot.setImageBitmap(IGP.loadBitmap(currentGame.logoFile));
        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(currentGame.extra2).setView(screenshot);
        if (getIntent().getIntExtra("GAME_TYPE", 1) == 0) {
            builder.setPositiveButton(R.string.wdigp_download, this);
        }
        else {
            builder.setPositiveButton(R.string.wdigp_open, new ScreenshotOpenListener(this));
        }
        builder.setNegativeButton(android.R.string.cancel, this);
        builder.setOnCancelListener(new ScreenshotCancelListener(this));
        this.dialog = builder.create();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (!this.dialog.isShowing()) {
            this.dialog.show();
        }
    }
    
    @Override
    protected void onDestroy() {
        this.dialog.dismiss();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
    
    /**
     * Download starts the freemium game's download screen; the other button cancels the dialog.
     */
    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            IGPDownloadFreemium.downloadUrl = MixUpdateTask.mixServer + IGP.igpFolder + "/apk/" + currentGame.gameId + ".apk";
            startActivity(new Intent(this, IGPDownloadFreemium.class));
        }
        else {
            dialogInterface.cancel();
        }
    }
    
    void onDialogCanceled() {
        finish();
    }
}
