package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android.GloftSMIF.SMS;
import com.solsatra.android.GloftSMIF.SmsModel;

/**
 * The way into the cross-promotion screens, from the game or the launcher (extra FROM_GAME tells
 * which): a progress bar over the steps that prepare the list (the WebView user agent, the
 * wrapper's prices, the installed games, the mix and its files), then the list screen.
 */
public class IGPLoading extends Activity implements Runnable
{
    public static IGPLoading instance = null;
    public static int loadingStep = 0;
    ProgressBar progressBar;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        IGP.openedFromGame = getIntent().getBooleanExtra("FROM_GAME", false);
        IGP.initDevice(this);
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        final TextView text = new TextView(this);
        text.setText(R.string.wdigp_loading);
        text.setTextSize(20.0f);
        layout.addView(text);
        this.progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        layout.addView(this.progressBar, new LinearLayout.LayoutParams(IGP.screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        loadingStep = 0;
        new Handler(Looper.getMainLooper()).post(new UserAgentLoader(this, getApplicationContext()));
        new Thread(this).start();
    }
    
    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
    
    private void step(final int step) {
        loadingStep = step;
        runOnUiThread(new ProgressUpdater(this));
    }
    
    /**
     * The loading steps, off the UI thread: the mix request waits for the user agent (at most 5 s)
     * and the download of the mix's files.
     */
    @Override
    public void run() {
        IgpUtils.ensureStorageDir();
        step(1);
        IgpUtils.loadSolsatraPackages(this);
        step(2);
        // the wrapper prices the promoted games and handles their purchase
        SMS.initIGP();
        final String code = SmsModel.getIgpCode();
        if (code != null) {
            IGP.gameCode = code;
        }
        step(4);
        for (int i = 0; i < 100 && (IGP.userAgent == null || IGP.userAgent.equals("")); i++) {
            try {
                Thread.sleep(50L);
            }
            catch (InterruptedException ex) {}
        }
        step(6);
        new MixUpdateTask().run();
        step(12);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(IGPLoading.this, IGP.class));
                finish();
            }
        });
    }
}
