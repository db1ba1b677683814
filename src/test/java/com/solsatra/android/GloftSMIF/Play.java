package com.solsatra.android.GloftSMIF;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solsatra.android.GloftSMIF.screen800x480.HestiaManager;
import com.solsatra.android2d.facebook.FacebookManager;
import com.solsatra.android.GloftSMIF.screen800x480.Game;
import com.solsatra.android.GloftSMIF.screen800x480.GloftSMIF;
import com.solsatra.android2d.igp.MixUpdateTask;
import com.solsatra.standin.GameBackend;
import com.solsatra.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/**
 * The start: the device's part, as Android runs the program. It starts the loopback stand-in
 * server, launches the manifest's launcher activity, follows each activity that is started (with
 * its intent and its result), keeps the main looper running in real time, answers permission
 * requests as a user who grants them, reports each sent SMS as sent, loads the pages its web
 * views are given (their clients hear that they finished), and applies the steps of
 * -Dplay.steps (separated by ';'): wait:MS, tap:TEXT-or-id-name, key:KEYCODE_NAME, touch:X,Y,
 * type:id-name:TEXT, sms:FROM:TEXT (an incoming SMS), back, home (the home key: the top activity
 * pauses and stops), launch (the launcher icon touched again). After each step it prints the
 * activity, the texts of its visible views and of any dialog or toast, and writes the window to
 * target/play/NN.png. The game draws with OpenGL, which shows nothing here: while it runs, its
 * state (Game.state) is printed after each step and logged as it changes; keys and touches reach
 * it through its activity. -Dplay.sim=MCCMNC:cc gives the SIM (310260:us by default).
 * The launcher's tests drive the program through it too.
 */
@RunWith(Play.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Play {
    /** The launcher's own settings pointed at the stand-in server. */
    static final String UNLOCK = StandInServer.BASE + "/android/unlock/";

    /** The activities, as Android stacks them; the top one last. */
    final ArrayList<Entry> stack = new ArrayList<Entry>();
    /** Intents that no activity of the program handles (a browser, the messaging app). */
    final ArrayList<Intent> opened = new ArrayList<Intent>();
    /** What the radio reports for each SMS sent (RESULT_OK: sent). */
    int smsSentResult = Activity.RESULT_OK;
    private ShadowSmsManager.TextSmsParams lastSms;
    private ShadowActivity.PermissionsRequest lastPermissions;
    private long clock;
    /** The home key sent the app to the background. */
    private boolean home;
    private int shot;
    private String gameState;
    /** The page each web view has loaded. */
    private final WeakHashMap<WebView, String> pages = new WeakHashMap<WebView, String>();

    static final class Entry {
        ActivityController<? extends Activity> controller;
        Entry caller;
        int requestCode = -1;

        Activity activity() {
            return controller.get();
        }
    }

    /** Each test of the launcher is a new process: a sandbox of its own. */
    public static class Runner extends MicroeditionTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
            builder.doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName());
            return new Configuration(builder);
        }
    }

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        launch(System.getProperty("play.sim", "310260:us"));
        print("launch");
        String steps = System.getProperty("play.steps", "");
        for (String step : steps.split("[;\n]")) {
            if (step.trim().length() > 0) {
                step(step.trim());
                print(step.trim());
            }
        }
        StandInServer.stop();
    }

    /** The device with that SIM (MCCMNC:cc), the stand-in server, and the launcher started from the manifest. */
    void launch(String simSpec) throws Exception {
        device(simSpec);
        relaunch();
    }

    /** The device with that SIM, the stand-in server, and the program's server settings pointed at it. */
    public void device(String simSpec) {
        StandInServer.start();
        ProfileStore.url = UNLOCK + "android_2d.php";
        ProfileStore.promoUrl = UNLOCK + "android_2d_pp.php";
        BillingClient.url = UNLOCK + "android_2d_billing.php";
        MixUpdateTask.mixServer = StandInServer.BASE + "/digp/";
        HestiaManager.url = GameBackend.URL;
        FacebookManager.graphUrl = StandInServer.BASE + "/graph/";
        // A device has its Android id (the game's backend knows the player by it)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "play");
        media();
        String[] sim = simSpec.split(":");
        sim(sim[0], sim.length > 1 ? sim[1] : "");
    }

    /**
     * The device's media player plays the sounds the program gives it, each as long as the data's
     * beep (20 ms): at its end a sound stops and tells its listener, or, looping, plays on from its
     * start. (Robolectric's own end of a looping sound starts it over twice, so the sound's events
     * on the main queue double at each loop.)
     */
    public static void media() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(20, 0);
            info.events.clear();
            info.scheduleEventAtOffset(20, (player, shadow) -> {
                if (player.isLooping()) {
                    // its position back to 0 now: the player schedules the next end from there
                    shadow.setCurrentPosition(0);
                    shadow.setCurrentPosition(-shadow.getCurrentPositionRaw());
                } else {
                    shadow.doStop();
                    shadow.invokeCompletionListener();
                }
            });
            return info;
        });
    }

    /** The SIM: its operator (MCC and MNC) and its country. */
    static void sim(String operator, String country) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator(operator);
        shadowOf(telephony).setNetworkOperator(operator);
        shadowOf(telephony).setSimCountryIso(country);
        shadowOf(telephony).setNetworkCountryIso(country);
    }

    /** The user touches the launcher icon: the app comes back as the home key left it, else its launcher activity starts. */
    void launchIcon() throws Exception {
        if (home && top() != null) {
            stack.get(stack.size() - 1).controller.restart().resume().windowFocusChanged(true);
        } else {
            relaunch();
        }
        home = false;
    }

    /** The user touches the launcher icon of an app that shows no activity. */
    void relaunch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent, null, -1);
        pump(300);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** Runs the program for ms of real time; while the game shows, its state goes to the log when it changes, at most twice a second. */
    public void pump(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        long next = 0;
        do {
            Thread.sleep(10);
            tick();
            if (top() instanceof GloftSMIF && System.currentTimeMillis() >= next) {
                next = System.currentTimeMillis() + 500;
                String state = Game.state();
                if (!state.equals(gameState)) {
                    gameState = state;
                    Log.i("Play", "game: " + state);
                }
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the program until the text shows on the screen, for at most ms of real time. */
    boolean waitFor(String text, long ms) throws Exception {
        return waitFor(() -> screen().contains(text), ms);
    }

    /** Runs the program until the condition holds, for at most ms of real time. */
    public boolean waitFor(BooleanSupplier condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
            tick();
        }
        return true;
    }

    /** The main looper follows real time; then the device does its part. */
    private void tick() throws Exception {
        long now = System.currentTimeMillis();
        clock = clock == 0 ? now : clock;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
        Activity top = top();
        if (top != null) {
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            if (request != null && request != lastPermissions) {
                lastPermissions = request;
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            }
        }
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        if (sms != null && sms != lastSms) {
            lastSms = sms;
            Log.i("Play", "SMS to " + sms.getDestinationAddress() + ": " + sms.getText());
            RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, smsSentResult, null, null);
        }
        follow();
        if (top() != null) {
            loadPages(top().getWindow().getDecorView());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's web engine: the page a web view of the window was given loads, and its client hears that it finished. */
    private void loadPages(View view) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && !url.startsWith("javascript:") && !url.equals(pages.get(web)) && shadowOf(web).getWebViewClient() != null) {
                pages.put(web, url);
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                loadPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Starts the activities the program started and ends those that finished. */
    private void follow() throws Exception {
        Activity top = top();
        ShadowActivity.IntentForResult started;
        while (top != null && (started = shadowOf(top).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            ComponentName component = intent.getComponent();
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                continue;
            }
            if (component == null || !component.getPackageName().equals(top.getPackageName())) {
                Log.i("Play", "opened " + intent);
                opened.add(intent);
                continue;
            }
            start(intent, stack.get(stack.size() - 1), started.requestCode);
            top = top();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.activity().isFinishing()) {
                stack.remove(i);
                ShadowActivity shadow = shadowOf(entry.activity());
                entry.controller.pause().stop().destroy();
                if (entry.caller != null && entry.requestCode >= 0 && stack.contains(entry.caller)) {
                    shadowOf(entry.caller.activity()).callOnActivityResult(entry.requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
                if (i == stack.size() && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).controller.start().resume().windowFocusChanged(true);
                }
            }
        }
    }

    /** Starts an activity of the program with its intent, as the launcher starts the game. */
    public ActivityController<? extends Activity> start(Intent intent) throws Exception {
        start(intent, null, -1);
        return stack.get(stack.size() - 1).controller;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Entry caller, int requestCode) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (caller != null) {
            caller.controller.pause().windowFocusChanged(false);
        }
        Entry entry = new Entry();
        entry.caller = caller;
        entry.requestCode = requestCode;
        entry.controller = Robolectric.buildActivity(type, intent);
        stack.add(entry);
        Log.i("Play", "start " + intent.getComponent().getClassName() + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        entry.controller.setup().windowFocusChanged(true);
        if (caller != null && !caller.activity().isFinishing()) {
            caller.controller.stop();
        }
    }

    /** Applies one step. */
    public void step(String step) throws Exception {
        String[] parts = step.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        if (parts[0].equals("wait")) {
            pump(Long.parseLong(arg));
        } else if (parts[0].equals("tap")) {
            View view = find(arg);
            if (view == null) {
                throw new IllegalStateException("nothing to tap: " + arg);
            }
            view.performClick();
            pump(300);
        } else if (parts[0].equals("key") || parts[0].equals("back")) {
            key(parts[0].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.keyCodeFromString(arg));
            pump(300);
        } else if (parts[0].equals("touch")) {
            String[] xy = arg.split(",");
            View window = window();
            long time = SystemClock.uptimeMillis();
            float x = Float.parseFloat(xy[0]);
            float y = Float.parseFloat(xy[1]);
            window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
            pump(300);
        } else if (parts[0].equals("type")) {
            String[] field = arg.split(":", 2);
            ((EditText) find(field[0])).setText(field[1]);
            pump(100);
        } else if (parts[0].equals("home")) {
            if (top() != null && !home) {
                stack.get(stack.size() - 1).controller.pause().windowFocusChanged(false).stop();
                home = true;
            }
            pump(300);
        } else if (parts[0].equals("launch")) {
            launchIcon();
            pump(300);
        } else if (parts[0].equals("sms")) {
            String[] sms = arg.split(":", 2);
            receiveSms(sms[0], sms[1]);
            pump(300);
        } else {
            throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    private void key(int code) {
        Dialog dialog = dialog();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, code);
        if (dialog != null) {
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        } else if (top() != null) {
            top().dispatchKeyEvent(down);
            top().dispatchKeyEvent(up);
        }
    }

    /** An SMS comes in from the network. */
    static void receiveSms(String from, String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {deliverPdu(from, text)});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** A GSM SMS-DELIVER PDU of text (UCS-2) from a phone number. */
    static byte[] deliverPdu(String from, String text) {
        String digits = from.replaceAll("[^0-9]", "");
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(digits.length());
        pdu.write(0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | low);
        }
        pdu.write(0x00); // protocol
        pdu.write(0x08); // UCS-2
        byte[] stamp = {0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00};
        pdu.write(stamp, 0, stamp.length);
        byte[] body = text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /** The dialog over the top activity, if one shows. */
    Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View window() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** A visible view of the dialog, else of the activity, with that id name or that text. */
    View find(String name) {
        Dialog dialog = dialog();
        View view = dialog != null ? find(dialog.getWindow().getDecorView(), name) : null;
        return view != null || top() == null ? view : find(top().getWindow().getDecorView(), name);
    }

    private static View find(View view, String name) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() > 0) {
            try {
                if (view.getResources().getResourceEntryName(view.getId()).equals(name)) {
                    return view;
                }
            } catch (Exception e) {
                // an id the code gave (carrier and country buttons)
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(name)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible views of the top activity and of its dialog, and the last toast. */
    public String screen() {
        StringBuilder text = new StringBuilder();
        if (top() != null) {
            texts(top().getWindow().getDecorView(), text);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            text.append("\n  dialog:");
            texts(dialog.getWindow().getDecorView(), text);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            text.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        return text.toString();
    }

    private static void texts(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText().toString().replace('\n', ' ')).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Prints the screen after a step and writes the window to target/play/NN.png. */
    void print(String step) throws Exception {
        Activity top = top();
        String name = String.format("%02d", shot++);
        System.out.println("== " + name + " " + step + " -> " + (top == null ? "(no activity: the app ended)" : top.getClass().getName()));
        System.out.println("  screen:" + screen());
        if (top == null) {
            return;
        }
        if (top instanceof GloftSMIF) {
            System.out.println("  game: " + Game.state());
        }
        View decor = top.getWindow().getDecorView();
        int width = Math.max(1, decor.getWidth());
        int height = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File file = new File("target/play/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("  png: " + file.getPath());
    }
}
