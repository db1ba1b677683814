package com.solsatra.android.GloftSMIF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android.wrapper.SystemUiHelper;
import com.solsatra.android.wrapper.WrapperConfig;

/**
 * The launcher (config_wrapper_activity), the manifest's MAIN activity. It hands itself to the
 * wrapper and starts SmsModel on AppInitializer's thread; SmsModel draws the launcher's screens on
 * it. It listens for the unlock SMS, and holds the dialogs, the purchase SMS and the carrier
 * billing of those screens.
 */
public class Start extends Activity
{
	/** The running launcher (s_instStart in the old logs). */
	public static Start currentActivity;
	public static SmsModel smsModel;
	/** Unlocks the game from the unlock SMS; registered for SMS_RECEIVED while the launcher runs. */
	public static BroadcastReceiver smsReceiver = new SMSReceiver();
	public static boolean smsReceiverRegistered = false;
	public static boolean isDigpUnlockRequest = false;
	/** The purchase joins the club (the promo choice). */
	public static boolean promoMode = false;
	public static boolean smsSendRequested = false;
	/** Links open in the first installed browser of AppUtils.browserComponents. */
	public static boolean openBrowserPriority = false;
	public static boolean isGameStarted = false;
	/** The first Back of a dialog while the launcher had the focus was taken. */
	public static boolean backKeyHandled = false;
	public static boolean hasWindowFocus = false;
	/** The text of the purchase SMS. */
	public static String smsContent = "";
	/** How long the sending screen counts down, as long as SMSSender waits for the sent report. */
	public static int smsSendingTimeout = 40000;
	public static DeviceInfo deviceInfo;
	/** The client of the carrier billing verification (UnlockVerifyThread). */
	public static BillingClient flowHelper;

	// The config SmsModel.onCreate reads (is_use_SFR_flow, is_use_piracy, is_check_needed_game,
	// is_use_demo_Latam, and the supported model, maker, package and game name of config_hep_*).
	public static boolean isSmsDisabled = false;
	public static boolean isFirstLaunch = false;
	public static boolean isOfflineMode = false;
	public static boolean isDemoMode = false;
	public static String pendingTitle = "";
	public static String pendingLabel = "";
	public static String lastBillingUrl = "";
	public static String lastProfileId = "";

	// The dialogs: 0 exit, 5 buy confirmation and 7 its Turkish form (SmsModel shows them), and
	// those of the purchase SMS.
	static final int DIALOG_PROMO = 1;
	static final int DIALOG_SMS_CHOICE = 2;
	static final int DIALOG_SMS_FAILED = 3;
	private static final int REQUEST_SMS = 1;
	// The flow of profile field 15 that lets the user choose how the SMS goes out
	private static final String FLOW_SMS_CHOICE = "45";

	// UnlockVerifyThread's wait for the operator's data network
	long lastTimestamp;
	boolean hasPendingTimer;
	long timeoutMillis = 10000;
	// The promo choice was made for the purchase SMS being sent
	private boolean promoChosen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		currentActivity = this;
		WrapperConfig.launchCount++;
		ActivityWrapper.init(this);
		registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		smsReceiverRegistered = true;
		new Thread(new AppInitializer(this)).start();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		currentActivity = this;
		ActivityWrapper.init(this);
		SmsModel.resumeDemo();
	}

	@Override
	protected void onPause()
	{
		// The launcher finishes as the demo starts: the demo clock runs on.
		if (!isFinishing())
		{
			SmsModel.pauseDemo();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		if (smsReceiverRegistered)
		{
			try
			{
				unregisterReceiver(smsReceiver);
			} catch (Exception e)
			{
				AppUtils.log("Start: Cannot unregisterReceiver: " + e);
			}
			smsReceiverRegistered = false;
		}
		WrapperConfig.launchCount--;
		if (currentActivity == this)
		{
			SmsModel.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		SystemUiHelper.applyLowProfileForKey(this, keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK && smsModel != null)
		{
			smsModel.handleBackKey();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		Start.hasWindowFocus = hasFocus;
		if (hasFocus)
		{
			SystemUiHelper.enableLowProfile(this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		ActivityWrapper.onRequestPermissionsResult();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case 0:
			{
				// Exit? Yes exits, No or Back closes the dialog.
				AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.MIDlet_Name).setMessage(R.string.MAINTEXT_EXIT_CONFIRM)
						.setPositiveButton(R.string.COMMAND_YES, new RetryClickListener(this))
						.setNegativeButton(R.string.COMMAND_NO, new CancelClickListener2(this))
						.setOnCancelListener(new CancelListener(this)).setOnKeyListener(new BackKeyListener(this)).create();
				dialog.setOnShowListener(new DialogShowListener());
				return dialog;
			}
			case 5:
				return SmsModel.createBuyConfirmationDialog();
			case 7:
				return SmsModel.createTurkeyBuyDialog();
			case DIALOG_PROMO:
				// Join the club with the game, or buy the game only
				return new AlertDialog.Builder(this).setTitle(R.string.MENUITEM_JOIN_CLUB)
						.setPositiveButton(R.string.MENUITEM_JOIN_CLUB, new PurchaseConfirmListener(this))
						.setNegativeButton(R.string.MENUITEM_BUY_GAME_ONLY, new PurchaseDeclineListener(this)).setCancelable(false).create();
			case DIALOG_SMS_CHOICE:
				return createSmsChoiceDialog();
			case DIALOG_SMS_FAILED:
				return new AlertDialog.Builder(this).setTitle(R.string.MIDlet_Name).setMessage(R.string.MAINTEXT_SMS_FAILED)
						.setPositiveButton(R.string.COMMAND_OK, new SmsFailedListener(this)).setCancelable(false).create();
			default:
				return null;
		}
	}

	/**
	 * The purchase SMS: sent by the app, opened in the messaging app with its text, or left to the
	 * user to type.
	 */
	private Dialog createSmsChoiceDialog()
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.iap_layout_osselection_sms_method);
		dialog.setCancelable(false);
		String number = SmsModel.getProfileField(12);
		((TextView) dialog.findViewById(R.id.sms_description_text)).setText(getString(R.string.sms_description_text).replace("%s0", number));
		((TextView) dialog.findViewById(R.id.sms_message_text)).setText(smsContent);
		RadioButton sendRadio = (RadioButton) dialog.findViewById(R.id.sms_btn_app_send);
		sendRadio.setChecked(true);
		dialog.findViewById(R.id.sms_btn_ok).setOnClickListener(new SmsChoiceClickListener(sendRadio, number, dialog,
				(RadioButton) dialog.findViewById(R.id.sms_btn_prefilled), (RadioButton) dialog.findViewById(R.id.sms_btn_manual)));
		((Button) dialog.findViewById(R.id.sms_btn_Cancel)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Sends the purchase SMS of the current profile to its short code (field 12): the game's code
	 * and this install's order, its unique code in the stored form. The unlock SMS that answers it
	 * comes to smsReceiver. Where the club is offered, the user first chooses it or the game alone.
	 */
	public void sendSmsRequest()
	{
		if (SmsModel.autoSelect && !promoMode && !promoChosen && SmsModel.isGlclubUnlocked())
		{
			promoChosen = true;
			showDialog(DIALOG_PROMO);
			return;
		}
		promoChosen = false;
		smsContent = SmsModel.getIgpCode() + " " + AppUtils.getString("PREFERENCES_UNIQUE_CODE");
		if (!smsReceiverRegistered)
		{
			registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
			smsReceiverRegistered = true;
		}
		if (SmsModel.getProfileField(15).equals(FLOW_SMS_CHOICE))
		{
			removeDialog(DIALOG_SMS_CHOICE);
			showDialog(DIALOG_SMS_CHOICE);
			return;
		}
		sendSms(SmsModel.getProfileField(12), smsContent);
	}

	/**
	 * Sends text to number from the app: SMSSender sends it while the sending screen counts down.
	 */
	void sendSms(String number, String text)
	{
		SmsModel.discountPriceId = smsSendingTimeout;
		smsModel.setLayout(R.layout.layout_sms_sending);
		Intent intent = new Intent(this, SMSSender.class);
		intent.putExtra("SMS_SERVER_NUMBER", number);
		intent.putExtra("SMS_TEXT", text);
		startActivityForResult(intent, REQUEST_SMS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_SMS)
		{
			return;
		}
		// SMSSender ends with RESULT_OK when the SMS went out, else (2) when it failed or timed out.
		if (resultCode == RESULT_OK)
		{
			AppUtils.savePreference("PREFERENCES_SMS_WAS_SENT", true);
			AppUtils.savePreference("PREFERENCES_BILL_TYPE", SmsModel.getProfileField(7));
			smsModel.setLayout(R.layout.layout_sms_sent_sucess);
		} else
		{
			showDialog(DIALOG_SMS_FAILED);
		}
	}

	/**
	 * Carrier billing: the billing server verifies the purchase of this install's order (its
	 * unique code in the stored form) with the profile's billing codes (field 19); the unlock code
	 * it answers must be this install's.
	 */
	public void startBilling()
	{
		new UnlockVerifyThread(this, AppUtils.getString("PREFERENCES_UNIQUE_CODE"), SmsModel.getIgpCode(), SmsModel.getProfileField(0),
				SmsModel.getProfileField(19), SmsModel.MCC, SmsModel.MNC, SmsModel.getPlatformId()).start();
	}

	/**
	 * The unlock code of this install: its unique code.
	 */
	static boolean validateUnlockCode(String code)
	{
		return code != null && code.length() > 0 && code.equals(AppUtils.decode(AppUtils.getString("PREFERENCES_UNIQUE_CODE")));
	}

	/**
	 * "0" while the profiles come from the build's data, "1" when the server sent them, "2" when
	 * they come from the cache of an earlier answer.
	 */
	public static String getProfileType()
	{
		if (SmsModel.glclubActive)
		{
			return "1";
		}
		return SmsModel.hasCachedProfile() ? "2" : "0";
	}

	/**
	 * Ends the launcher.
	 */
	public void exitApp()
	{
		runOnUiThread(new ExitAppRunnable());
	}

	public boolean isPackageEnabled(String packageName)
	{
		try
		{
			return getPackageManager().getApplicationInfo(packageName, 0).enabled;
		} catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
