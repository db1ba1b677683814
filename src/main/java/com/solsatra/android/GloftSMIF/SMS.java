/*
 * Holds the static purchase state shared between the game's IGP screens and a separate wrapper
 * activity. The query methods (getLegalTouch, getPriceIGP2, getPriceText) store the page code,
 * refresh the preference keys through updateIgpKeys, and return an empty string when a buy
 * confirmation is pending, the page code is empty or the item is already bought. getLegalIGP2 and
 * stateBuy record the purchase context in static fields and bring the wrapper activity forward. On
 * their first run after the game has started, they also post a background relaunch of the game
 * activity marked with the IS_FULL extra. initIGP must run first, because it loads the package and
 * activity names that every ComponentName here is built from.
 */
package com.solsatra.android.GloftSMIF;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android2d.igp.IGPConfig;

public class SMS
{
	/**
	 * Filled by initIGP from string resources; until then each is empty, so the wrapper and game
	 * intents would be built from empty names.
	 */
	private static String	gamePackage					= "";
	private static String	wrapperActivity				= "";
	private static String	gameActivity				= "";

	/**
	 * Set by getLegalIGP2 and stateBuy, and reset to empty by clearWrapperData2.
	 */
	public static String	currentGameCode				= "";
	/**
	 * priceText and priceInfo are written by initIGP after profile parsing ends; its exception
	 * path turns a null value back into an empty string.
	 */
	public static String	priceText					= "";
	public static String	priceInfo					= "";
	public static String	legalText					= "";

	public static boolean	wrapperFlagK				= false;
	public static boolean	wrapperActive				= false;
	/**
	 * Set to 3 when getLegalIGP2 opens the wrapper and to 4 when stateBuy does.
	 */
	public static int		wrapperState				= 0;

	public static String	gameCode					= "";
	public static String	pageCode					= "";
	public static String	gameUrl						= "";
	public static String	extraInfo					= "";
	public static String	igpIndexText				= "";

	public static int		smsState					= 0;
	static boolean			pendingFlag					= false;
	public static boolean	legalFlag					= false;

	public static boolean	sendPending					= false;
	public static boolean	legalBlocked				= false;

	/**
	 * Set by stateBuy from the type string; an unrecognised type leaves the previous values in
	 * place.
	 */
	public static String	digpCode					= null;
	public static String	digpType					= null;

	public static String	lastGameCode				= null;

	public static int		secondaryIndex				= 0;
	public static int		primaryIndex				= 0;

	/**
	 * stateBuy sets both flags to true at its start, and clears showDialogPending once the layout
	 * tracking step has run.
	 */
	private static boolean	showDialogPending			= false;
	private static boolean	fullPurchaseFlag			= false;

	/**
	 * Set only by stateBuy for the IGP25 type and never cleared here, so layout tracking stays on
	 * for every later stateBuy call.
	 */
	public static boolean	isIgp25						= false;
	// Nothing in this build sets them: an IGP screen in front, and a launch straight into the game.
	public static boolean	igpActive					= false;
	public static boolean	directLaunch				= false;
	public static int		launchState					= 0;

	/**
	 * Returns legalText only when no buy confirmation is pending (or SMS is disabled), the page
	 * code is non-empty, and the item is not yet bought.
	 */
	public static String getLegalTouch(String valPageCode, String valGameCode)
	{
		AppUtils.log("********** SMS: getLegalTouchIGP() **********");
		AppUtils.log("********* pageCode : " + valPageCode);
		AppUtils.log("********* gameCode : " + valGameCode);

		// A pending buy confirmation hides the text, unless SMS is disabled.
		if (SmsModel.buyConfirmNeeded && !Start.isSmsDisabled)
		{
			return "";
		}

		pageCode = valPageCode;

		if (pageCode == null || pageCode != null && pageCode.equalsIgnoreCase(""))
			return "";

		// Must come before isIgpBought, because outside version 253 that check reads
		// AppUtils.purchaseKey, which this call derives from the page code.
		updateIgpKeys(valGameCode, pageCode);

		if (isIgpBought(valGameCode))
			return "";

		return legalText;
	}

	public static String getPriceIGP2(String valPageCode, String valGameCode)
	{
		AppUtils.log("********** SMS: getPriceIGP() **********");
		AppUtils.log("********* pageCode : " + valPageCode);
		AppUtils.log("********* gameCode : " + valGameCode);

		if (SmsModel.buyConfirmNeeded && !Start.isSmsDisabled)
		{
			return "";
		}

		pageCode = valPageCode;

		if (pageCode == null || pageCode != null && pageCode.equalsIgnoreCase(""))
			return "";

		// In version 253 the keys are not touched, since isIgpBought then builds its key from the
		// game code by itself.
		if (!IGPConfig.isVersion253)
			updateIgpKeys(valGameCode, pageCode);

		// When SMS is disabled, the bought check is skipped and the buy text is returned anyway.
		if (isIgpBought(valGameCode) && !Start.isSmsDisabled)
			return "";
		return SmsModel.getBuyText2();
	}

	/**
	 * Returns false only through the early confirmation check; otherwise it returns true whether
	 * or not the wrapper was opened.
	 */
	public static boolean getLegalIGP2(String valGCode, String valGameCode)
	{
		boolean ret = false;
		currentGameCode = valGCode;
		AppUtils.log("********** SMS: getLegalIGP() gameCode " + valGameCode + " ,********** m_strPriceText " + priceText + " isIGPGameBought() " + AppUtils.getBoolean(AppUtils.purchaseKey, false));
		if (SmsModel.buyConfirmNeeded && !Start.isSmsDisabled)
		{
			return ret;
		}

		// Opens the wrapper only when purchases are not blocked, the item is unbought, and the
		// active profile exists and is not a WAP profile; the active profile is the DIGP profile
		// when DIGP is enabled and the current profile otherwise.
		if (!legalBlocked && !isIgpBought(valGameCode)
				&& SmsModel.profileManager != null
				&& (!SmsModel.digpEnabled && SmsModel.profileManager.getCurrentProfile() != null && !SmsModel.isWapProfile(SmsModel.profileManager.getCurrentProfile())
						|| SmsModel.digpEnabled && SmsModel.profileManager.digpProfile != null && !SmsModel.isWapProfile(SmsModel.profileManager.digpProfile)))
		{
			wrapperActive = true;
			wrapperState = 3;
			ComponentName mComponetName = new ComponentName(gamePackage, wrapperActivity);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setComponent(mComponetName);

			if (AppUtils.getCurrentActivity() != null)
				AppUtils.getCurrentActivity().startActivity(intent);
			else
				Start.currentActivity.startActivity(intent);

			// The relaunch runs once: the posted runnable sets fullGameLaunched, and the restarted
			// activity carries IS_FULL, so both tests fail on later calls.
			if (!AppUtils.getCurrentActivity().getIntent().hasExtra("IS_FULL") && !SmsModel.fullGameLaunched && Start.isGameStarted)
			{
				final Handler handler2 = new Handler(Looper.getMainLooper());

				handler2.post(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							SmsModel.fullGameLaunched = true;
							new Thread(new Runnable()
							{
								public void run()
								{
									// Gives the new thread its own Looper, so Handlers can be
									// created on it.
									Looper.prepare();
									try
									{
										EventTracker.unlockGame(true);
										Thread.sleep(1000);

										// Set button Rate.
										SmsModel.isBtnRate = true;

										Class<?> myClass = Class.forName(EventTracker.gameActivity);
										Intent intent1 = new Intent(AppUtils.getCurrentActivity(), myClass);
										// CLEAR_TOP with SINGLE_TOP finishes the activities above
										// an existing game activity and hands this intent to that
										// instance instead of creating a new one.
										intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										intent1.putExtra("IS_FULL", true);
										AppUtils.getCurrentActivity().startActivity(intent1);
										if (EventTracker.toastHandler != null)
										{
											EventTracker.toastHandler.sendEmptyMessage(EventTracker.MESSAGE_INITLIBRARY);
										}
									} catch (Exception e)
									{

									}
								}
							}).start();

						} catch (Exception e1)
						{
						}
					}
				});

			}

			Start.smsModel.demoActive = false;
		}
		return true;
	}

	/**
	 * Builds both preference keys by appending a code to the fixed prefixes: the game code in
	 * version 253, otherwise the page code. For example, page code 12 outside 253 gives
	 * purchaseKeyPrefix followed by 12.
	 */
	private static void updateIgpKeys(String valGameCode, String valPageCode)
	{
		if (IGPConfig.isVersion253)
		{
			AppUtils.purchaseKey = AppUtils.purchaseKeyPrefix + valGameCode;
			AppUtils.dataKey = AppUtils.dataKeyPrefix + valGameCode;
		} else
		{
			AppUtils.purchaseKey = AppUtils.purchaseKeyPrefix + valPageCode;
			AppUtils.dataKey = AppUtils.dataKeyPrefix + valPageCode;
		}
	}

	public static void stateBuy(String valPageCode, String valGameCode, String valGameURL, String valExtraInfo, String valGCode, String valDigpType, boolean diffProfile,
			int valPrimaryIndex, int valSecondaryIndex, int index)
	{

		AppUtils.log("********* DIGP type : " + valDigpType);

		// valDigpType must not be null. DIGP maps to code 3 in version 253 and 0 otherwise, WDIGP
		// maps to 4 or 1, WIGP always maps to 2, and IGP25 maps to 0.
		if (valDigpType.equalsIgnoreCase("DIGP"))
		{
			if (IGPConfig.isVersion253)
			{
				digpCode = "3";
				digpType = "DIGP253";
			} else
			{
				digpCode = "0";
				digpType = "DIGP252";
			}

		} else if (valDigpType.equalsIgnoreCase("WDIGP"))
		{
			if (IGPConfig.isVersion253)
			{
				digpCode = "4";
				digpType = "WDIGP253";
			} else
			{
				digpCode = "1";
				digpType = "WDIGP252";
			}

		} else if (valDigpType.equalsIgnoreCase("WIGP"))
		{
			digpCode = "2";
			digpType = "WIGP252";

		} else if (valDigpType.equalsIgnoreCase("IGP25"))
		{
			digpCode = "0";
			digpType = "IGP25";
			isIgp25 = true;
		}

		// The index is stored as text, so 5 becomes "5".
		igpIndexText = "" + index;

		secondaryIndex = valSecondaryIndex;
		primaryIndex = valPrimaryIndex;

		showDialogPending = true;
		fullPurchaseFlag = true;
		extraInfo = valExtraInfo;
		currentGameCode = valGCode;

		AppUtils.log("********** SMS: stateBuyIGP() **********");
		AppUtils.log("********* pageCode : " + valPageCode);
		AppUtils.log("********* gameCode : " + valGameCode);
		AppUtils.log("********* gameURL : " + valGameURL);
		AppUtils.log("********* DIGP_Type : " + digpCode);

		pageCode = valPageCode;
		gameCode = valGameCode;
		lastGameCode = valGameCode;
		gameUrl = valGameURL;

		// An empty page code stops the call here, after the indices, codes and URL have already
		// been overwritten.
		if (pageCode == null || pageCode != null && pageCode.equalsIgnoreCase(""))
			return;

		updateIgpKeys(gameCode, pageCode);

		// throws if the page code is not numeric
		Integer.parseInt(pageCode);

		wrapperActive = true;
		wrapperState = 4;
		ComponentName mComponetName = new ComponentName(gamePackage, wrapperActivity);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setComponent(mComponetName);

		if (AppUtils.getCurrentActivity() != null)
		{
			AppUtils.log(" Start activity from Game. ");
			AppUtils.getCurrentActivity().startActivity(intent);
		} else
		{
			AppUtils.log(" Start activity from Wrapper. ");
			Start.currentActivity.startActivity(intent);
		}

		// Both flags were set to true earlier in this call, so layout code 444444 is reported
		// whenever trackingEnabled or isIgp25 holds.
		if (showDialogPending)
		{
			if (IGPConfig.trackingEnabled || isIgp25)
			{
				if (fullPurchaseFlag)
				{
					EventTracker.onLayoutChanged(444444);
				} else
				{
					EventTracker.onLayoutChanged(666666);
				}
			}
			showDialogPending = false;
		}
		// Same one-time relaunch as in getLegalIGP2, except that the thread sets isBtnRate to
		// false.
		if (!AppUtils.getCurrentActivity().getIntent().hasExtra("IS_FULL") && !SmsModel.fullGameLaunched && Start.isGameStarted)
		{
			final Handler handler2 = new Handler(Looper.getMainLooper());

			handler2.post(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						SmsModel.fullGameLaunched = true;
						new Thread(new Runnable()
						{
							public void run()
							{
								Looper.prepare();
								try
								{
									EventTracker.unlockGame(true);
									Thread.sleep(1000);
									// Set button Postpone.
									SmsModel.isBtnRate = false;
									Class<?> myClass = Class.forName(EventTracker.gameActivity);
									Intent intent1 = new Intent(AppUtils.getCurrentActivity(), myClass);
									intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									intent1.putExtra("IS_FULL", true);
									AppUtils.getCurrentActivity().startActivity(intent1);
									if (EventTracker.toastHandler != null)
									{
										EventTracker.toastHandler.sendEmptyMessage(EventTracker.MESSAGE_INITLIBRARY);
									}

								} catch (Exception e)
								{
								}
							}
						}).start();

					} catch (Exception e1)
					{
					}
				}
			});
		}

		Start.smsModel.demoActive = false;
	}

	public static void clearSendPending(boolean clear)
	{
		sendPending = false;
	}

	/**
	 * Side effect: clears wrapperActive once profile parsing has finished. The result comes from a
	 * second isParsing query.
	 */
	public static boolean isWrapperBusy()
	{
		if (!ProfileStore.isParsing())
			wrapperActive = false;
		return ProfileStore.isParsing();
	}

	/**
	 * In version 253 the key is rebuilt from the game code. Otherwise valGameCode is ignored and
	 * the result depends on the purchaseKey left by the last updateIgpKeys call.
	 */
	public static boolean isIgpBought(String valGameCode)
	{
		if (IGPConfig.isVersion253)
		{
			return AppUtils.getBoolean(AppUtils.purchaseKeyPrefix + valGameCode, false);
		} else
		{
			return AppUtils.getBoolean(AppUtils.purchaseKey, false);
		}
	}

	/**
	 * Copies into a new array, so later writes to the caller's array do not reach profileCodes. A
	 * null list throws.
	 */
	public static void setIoArray(String[] list)
	{

		DeviceConfig.profileCodes = new String[list.length];

		System.arraycopy(list, 0, DeviceConfig.profileCodes, 0, list.length);

	}

	public static String getPriceText(String valPageCode, String valGameCode, String valCurrencyCode)
	{
		AppUtils.log("********** SMS: getPriceTextIGP() **********");
		AppUtils.log("********* pageCode : " + valPageCode);
		AppUtils.log("********* gameCode : " + valGameCode);
		AppUtils.log("********* language : " + valCurrencyCode);
		try
		{

			// Exceptions from the context and confirmation checks are only logged, and the method
			// continues with the page code.
			try
			{
				if (ActivityWrapper.getContext() == null || ActivityWrapper.getContext().getResources() == null)
				{
					return "";
				}

				if (SmsModel.buyConfirmNeeded && !Start.isSmsDisabled)
				{
					return "";
				}
			} catch (Exception ex)
			{
				AppUtils.log("********* getPriceTextIGP: check one click : Exception: " + ex);
			}

			pageCode = valPageCode;

			if (pageCode == null || pageCode != null && pageCode.equalsIgnoreCase(""))
				return "";

			if (!IGPConfig.isVersion253)
				updateIgpKeys(valGameCode, pageCode);

			if (isIgpBought(valGameCode) && !Start.isSmsDisabled)
				return "";

			// Returns empty when the active profile is missing. A null profileManager throws here,
			// and the outer catch also turns that into an empty string.
			if (SmsModel.digpEnabled)
			{
				if (SmsModel.profileManager.digpProfile == null)
					return "";
			} else
			{
				if (SmsModel.profileManager.getCurrentProfile() == null)
					return "";
			}

			// Builds the price text for the given currency code.
			return SmsModel.buildPriceText(valCurrencyCode);

		} catch (Exception ex)
		{
			AppUtils.log("********* getPriceTextIGP : Exception: " + ex);
			return "";
		}
	}

	public static boolean isGameReady()
	{
		return SmsModel.isShown();
	}

	public static boolean isStarted()
	{
		return Start.isSmsDisabled;
	}

	/**
	 * Returns true unless an exception occurs; in that case it logs the error, keeps both price
	 * strings non-null and returns false.
	 */
	public static boolean initIGP()
	{
		AppUtils.log("********** SMS: stateInitIGP() **********");
		try
		{
			Resources res = ActivityWrapper.getContext().getResources();
			gamePackage = res.getString(R.string.config_game_package);
			wrapperActivity = res.getString(R.string.config_wrapper_activity);
			gameActivity = res.getString(R.string.config_game_activity);

			// Profile work is done only in fullscreen mode before the demo has started.
			if (SmsFlags.fullscreen && !SmsModel.demoStarted)
			{
				// check if profile parsing is finished
				if (!isWrapperBusy())
				{
					AppUtils.log(" initprofile in stateInitIGP ");
					SmsModel.initProfile();
				} else
				{ // profile parsing is not finished yet
					// auto wait
					while (isWrapperBusy())
					{
						try
						{
							Thread.sleep(100);
						} catch (Exception e)
						{
						}
					}

					// Both branches create the billing helper if it is missing; only the non-club
					// branch also restores the wrapper localisation.
					if (SmsModel.glclubActive)
					{
						if (SmsModel.billingHelper == null)
						{
							SmsModel.billingHelper = SMSLocaleManager.getInstance(Start.currentActivity);
						}
					} else
					{
						if (SmsModel.billingHelper == null)
						{
							SmsModel.billingHelper = SMSLocaleManager.getInstance(Start.currentActivity);
						}
						SMSLocaleManager.restoreWrapperLocalization();
					}

					if (priceText == null || priceText.equalsIgnoreCase(""))
					{

						// priceInfo is filled only for actions 2 and 4, and only when purchases
						// are not blocked; every other case blanks both strings.
						if ((SmsModel.getAction() != 4) && (SmsModel.getAction() != 2))
						{
							priceText = "";
							priceInfo = "";
						} else
						{

							if (!legalBlocked)
							{
								priceInfo = SmsModel.getPriceText2();
							} else
							{
								priceText = "";
								priceInfo = "";
							}
							SmsModel.getPriceTextWithoutTaxes2();
						}

					}
				}
			}
			return true;
		} catch (Exception e)
		{
			AppUtils.log("********* SMS: stateInitIGP() : Exception: " + e);

			if (priceText == null)
				priceText = "";

			if (priceInfo == null)
				priceInfo = "";
		}
		return false;
	}

	/**
	 * Returns null unless MCC and SIM country each have more than one character and a current
	 * profile exists. For example, an MCC of "3" gives null. Otherwise it returns profile field 2.
	 */
	public static String getProfileData()
	{
		if (SmsModel.MCC == null || SmsModel.MCC != null && SmsModel.MCC.length() <= 1)
			return null;

		if (SmsModel.simCountry == null || SmsModel.simCountry != null && SmsModel.simCountry.length() <= 1)
			return null;

		if (SmsModel.profileManager.getCurrentProfile() != null)
		{
			return SmsModel.getProfileField(2);
		} else
		{
			return null;
		}
	}

	public static void clearWrapperData2()
	{
		AppUtils.log("********** SMS: clearWrapperData() **********");
		wrapperActive = false;
		currentGameCode = "";
	}

	/**
	 * Reads the purchase key set by the last updateIgpKeys call, so the answer refers to the page
	 * or game last queried.
	 */
	public static boolean isLegalPurchased()
	{
		return AppUtils.getBoolean(AppUtils.purchaseKey, false);
	}

	/**
	 * Reads the data key from the last updateIgpKeys call.
	 */
	public static String getLegalKey()
	{
		return AppUtils.getString(AppUtils.dataKey);
	}

	/**
	 * Does nothing when MIDlet.buz is null. The target comes from the names loaded by initIGP.
	 */
	public static void startGameActivity()
	{
		if (javax.microedition.midlet.MIDlet.buz != null)
		{
			ComponentName mComponetName = new ComponentName(gamePackage, gameActivity);
			Intent intent = new Intent();
			intent.setComponent(mComponetName);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			javax.microedition.midlet.MIDlet.buz.startActivity(intent);
		}
	}

	public static boolean isSmsEnabled()
	{
		return SmsFlags.soundEnabled;
	}

	public static void setWrapperActive()
	{
		wrapperActive = true;
	}

	/**
	 * Returns false when analytics is disabled. Otherwise it returns whether the active profile is
	 * a WAP profile, which is the opposite of the profile test getLegalIGP2 requires.
	 */
	public static boolean isPurchaseAllowed()
	{
		if (!SmsFlags.analyticsEnabled)
			return false;

		if (SmsModel.digpEnabled)
			return SmsModel.isWapProfile(SmsModel.profileManager.digpProfile);

		return SmsModel.isWapProfile(SmsModel.profileManager.getCurrentProfile());
	}

}
