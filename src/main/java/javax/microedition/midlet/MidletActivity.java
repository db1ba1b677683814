package javax.microedition.midlet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.solsatra.android.GloftSMIF.GameHelper;
import com.solsatra.android.GloftSMIF.SmsModel;
import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android.wrapper.SystemUiHelper;
import com.solsatra.android2d.billing.FedBilling;
import com.solsatra.android2d.facebook.FacebookManager;
import com.solsatra.android2d.iap.IapManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The MIDlet host: the game's activity (MIDlet is this class under its J2ME name). Its lifecycle
 * drives the MIDlet: onResume starts it (startApp), onPause pauses it (pauseApp), onDestroy quits
 * it (destroyApp). While the game shows, the screen stays on, the bars stay hidden and the game
 * holds the audio focus; a phone call pauses its sound. Facebook, the store and the CRM hooks
 * follow the same lifecycle. The app properties (the JAD) come from the build's assets. The demo clock pauses and
 * resumes with the game, and stops when the game ends.
 */
public abstract class MidletActivity extends Activity
{
	// 1 while another activity's screen (web page, SMS, Facebook) is over the game, 2 once it closed
	public static int bvy = 0;
	// The running game activity
	public static Activity buy = null;
	public static Activity buz = null;
	// Started as a demo (intent extra IS_DEMO)
	public static boolean bvg = false;
	public static boolean bvh = false;
	// The wrapper asks for the SMS permission at launch
	public static boolean bvH = false;
	// The wrapper's JAD content was moved to res/raw/content.txt
	public static boolean buN = false;
	
	static boolean keepScreenOn = false;
	static Toast toast = null;
	static boolean phoneCallActive = false;
	public static int dialogState = 0;
	// IapStartTask waits while this is set
	static boolean initializing = true;
	
	// IapManager.initialize's arguments under its parameter names, as IapStartTask hands them on
	static boolean allowCredit = false;
	static String gameCode = null;
	static boolean useGPLicence = false;
	static boolean usePurchasing = false;
	static int initializationDelay = 0;
	static boolean doStorage = false;
	static String gameProfileId = null;
	static boolean enableDebug = false;
	static boolean gpVerify = false;
	static boolean shouldMerge = false;
	static boolean alwaysShowiGP = false;
	static boolean disablePaySim = false;
	static boolean billStorage = false;
	static MidletActivity midletInstance = null;
	static boolean keyGenTest = false;
	
	// The app properties, "Name: value" lines as in a JAD
	private static final String APP_PROPERTIES = "content.txt";
	private static Hashtable<String, String> appProperties = null;
	
	private AudioFocusListener audioFocusListener;
	private PhoneCallListener phoneCallListener;
	
	/** startApp */
	public abstract void startApp();
	
	/** pauseApp */
	public abstract void pauseApp();
	
	/** destroyApp */
	public abstract void destroyApp();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		buy = buz = midletInstance = this;
		bvg = getIntent().hasExtra("IS_DEMO");
		ActivityWrapper.init(this);
		// Facebook's SDK starts with the game's activity, before any login or activity result
		FacebookManager.initSdk();
		CrmManager.onStartup();
		// Tracking starts with the game (the tracking stand-in needs no registration)
		FedBilling.init(null, null, null, null, null);
		
		audioFocusListener = new AudioFocusListener(this);
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		// A call pauses the game's sound, its end resumes it
		phoneCallListener = new PhoneCallListener(this);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		// Free internal storage in MB, read by the game when it starts
		System.setProperty("getAvailableSpace", String.valueOf(getFilesDir().getUsableSpace() / (1024 * 1024)));
		// The store starts on its own thread once initialization is over
		new Thread(new IapStartTask()).start();
		initializing = false;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		FacebookManager.onStart();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		ActivityWrapper.init(this);
		runOnUiThread(new KeepScreenOnTask(this));
		SystemUiHelper.enableLowProfile(this);
		FedBilling.resumeFed();
		FacebookManager.onResume();
		IapManager.resumeReceiver();
		CrmManager.onRestart();
		SmsModel.resumeDemo();
		startApp();
	}
	
	@Override
	protected void onPause()
	{
		pauseApp();
		// The demo game that ends stops its clock in onDestroy
		if (!isFinishing())
			SmsModel.pauseDemo();
		FedBilling.pauseFed();
		FacebookManager.onPause();
		IapManager.pauseReceiver();
		CrmManager.onSuspend();
		runOnUiThread(new ClearScreenOnTask(this));
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		destroyApp();
		if (isFinishing())
			GameHelper.stopDemoTimer();
		FedBilling.closeFed();
		FacebookManager.onDestroy();
		IapManager.onDestroy();
		CrmManager.onShutdown();
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
		if (buy == this)
			buy = buz = null;
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook's login, share and request callbacks come through the activity's results
		FacebookManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		SystemUiHelper.applyLowProfileForKey(this, keyCode);
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		ActivityWrapper.onRequestPermissionsResult();
	}
	
	/**
	 * Shows a short toast in place of the previous one.
	 */
	public void showToast(String message)
	{
		runOnUiThread(new ToastTask(this, message));
	}
	
	static void setPhoneCallActive(boolean active)
	{
		phoneCallActive = active;
	}
	
	public String getAppProperty(String key)
	{
		return d(this, key);
	}
	
	/**
	 * The app property named key, null when the build has none.
	 */
	public static String d(Context context, String key)
	{
		if (appProperties == null)
		{
			Hashtable<String, String> properties = new Hashtable<String, String>();
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(APP_PROPERTIES), "UTF-8"));
				for (String line = reader.readLine(); line != null; line = reader.readLine())
				{
					int colon = line.indexOf(':');
					if (colon > 0)
						properties.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
				reader.close();
			} catch (Exception e)
			{
			}
			appProperties = properties;
		}
		return appProperties.get(key);
	}
}
