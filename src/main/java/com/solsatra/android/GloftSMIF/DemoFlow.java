/*
 * Decides which purchase screen to show from the SIM's country and carrier codes, builds the price
 * text for the chosen carrier profile, handles the age and gender form, and opens links in a
 * browser. Everything is static state shared across calls. MCC, MNC, simCountry, simOperator and
 * profileManager must be filled in before getAction, carrierMatches or the price builders run.
 * getAction works out a numeric action once, caches it in currentAction, and runAction turns that
 * number into a layout. Most profile reads go through getProfileField, so the digp profile
 * replaces the current profile whenever both digpEnabled and SMS.wrapperActive are set.
 */
package com.solsatra.android.GloftSMIF;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public final class DemoFlow {
	/**
	 * Built lazily by the first getAction call that finds currentAction unset, then reused.
	 */
	private static ArrayList<CountryInfo> countries;
	public static ProfileStore profileManager;
	static ArrayList<CarrierProfile> carrierList;
	static ArrayList<CarrierProfile> countryProfiles;
	private static String gameDbName;
	/**
	 * -1 means not yet computed; once getAction stores 0 to 4 here, later calls return it without
	 * redoing detection.
	 */
	private static int currentAction = -1;
	static boolean adsEnabled = false;

	public static int carrierRank = 0;
	public static String ageText = "";
	public static boolean debugMode = false;
	public static boolean femaleChecked = false;
	public static boolean smsEnabled;
	public static String simCountry;
	public static String simOperator;
	public static String MCC;
	public static String MNC;
	public static boolean glclubActive;
	public static String billingCode;
	public static String languageCode;
	public static String ageTrackingId;
	public static boolean forceDemoStart;
	public static boolean digpEnabled;
	public static boolean ageGateRequired;
	public static boolean buyConfirmNeeded;
	public static boolean customEndDemo;
	public static boolean compactButtons;

	/**
	 * Holds the gender code from submitAgeForm: 0 for none chosen, 1 for male, 2 for female.
	 */
	static int pendingCount;
	static boolean ageInvalid;
	static boolean genderChosen;

	/**
	 * Returns true only when MNC appears, ignoring case, in the '|'-separated list between the
	 * first '<' and the first '>'. For example, "Op<01|10>" with MNC "10" gives true. A null or
	 * empty input, or an empty MNC, gives false.
	 */
	private static boolean mncInList(final String allCarrierNames) {
		boolean ret = false;
		if (allCarrierNames != null && allCarrierNames.length() > 0) {
			if (MNC != null && MNC.length() > 0) {
				// The MNC list is written between '<' and '>', separated by '|'
				final String mcmncToCheck = allCarrierNames.substring(
						allCarrierNames.indexOf("<") + 1,
						allCarrierNames.indexOf(">"));
				final String[] mncStrings = mcmncToCheck.split("\\|");
				for (int i = 0; i < mncStrings.length; i++) {
					if (mncStrings[i].equalsIgnoreCase(MNC)) {
						ret = true;
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Tests whether the SIM matches a carrier string of '~'-separated segments, after one leading
	 * '*' is dropped. A segment holding '[' is checked against MCC+MNC between '[' and ']', and
	 * any other segment is checked against MNC alone between '<' and '>'.
	 */
	public static boolean carrierMatches(final String allCarrierName) {
		boolean ret = false;
		if (allCarrierName != null && allCarrierName.length() > 0) {
			if (MNC != null && MNC.length() > 0) {
				AppUtils.log(" --------------- allCarriersName " + allCarrierName);
				final String carrierNames = allCarrierName.charAt(0) == '*' ? allCarrierName
						.substring(1, allCarrierName.length())
						: allCarrierName;

				// Example: "A[26201|26202]" with MCC "262" and MNC "02" compares "26201", then
				// "26202", and returns true.
				final String[] carrierList = splitCarrierNames(carrierNames);
				for (int i = 0; i < carrierList.length; i++) {

					String strToCheck = null;

					final String carrierName = carrierList[i];

					if (carrierName == null) {
						continue;
					}
					// "<mnc|mnc>" lists MNCs only, "[mccmnc|mccmnc]" lists full MCC+MNC codes
					int index = carrierName.indexOf('<');
					final int bracketIndex = carrierName.indexOf('[');
					char lastChar;
					if (bracketIndex == -1) {
						strToCheck = MNC;
						lastChar = '>';
					} else {
						if (MNC != null) {
							strToCheck = MCC + MNC;
						}
						lastChar = ']';
						index = bracketIndex;
					}
					// A segment with neither '<' nor '[' ends the whole check with false, so later
					// segments are never examined.
					if (index == -1) {
						return ret;
					}

					if (index != -1 && MNC != null) {
						int prevIndex = index;
						do {
							// Each token runs from just past the previous '|' (or opening bracket)
							// to the next '|'. The closing bracket is used only once no '|'
							// remains.
							int lastIndex = carrierName
									.indexOf('|', prevIndex + 1);
							if (lastIndex == -1) {
								lastIndex = carrierName.indexOf(lastChar,
										prevIndex + 1);
							}
							if (lastIndex == -1) {
								break;
							}
							AppUtils.log("strToCheck= " + strToCheck
									+ " carrierName.substring(index, lastIndex)) "
									+ carrierName.substring(prevIndex + 1,
											lastIndex));
							if (strToCheck.equals(carrierName.substring(
									prevIndex + 1, lastIndex))) {
								AppUtils.log(" check MCCMNC = true");
								return true;
							}
							prevIndex = lastIndex;
						} while (true);

						continue;
					}
				}

			}
		}

		return ret;
	}

	/**
	 * Split carrier names, separated by '~', into an array.
	 *
	 * @param allCarriersName
	 *            - carrier names.
	 * @return - array.
	 */
	private static String[] splitCarrierNames(final String allCarriersName) {
		// Splits on every '~' with no merging, so "A~B~" gives {"A","B",""}; a string with no '~'
		// gives a one-element array. A null input returns null.
		String[] ret = null;

		if (allCarriersName != null) {

			String tempString = new String(allCarriersName);

			final Vector<String> tempContainer = new Vector<String>();

			int nextPos = -1;
			while (true) {
				nextPos = tempString.indexOf('~');
				if (nextPos == -1) {
					tempContainer.addElement(tempString);
				} else {
					tempContainer.addElement(tempString.substring(0, nextPos));
					tempString = tempString.substring(nextPos + 1, tempString
							.length());
				}

				if (nextPos == -1) {
					break;
				}
			}

			ret = new String[tempContainer.size()];

			tempContainer.copyInto(ret);
		}

		return ret;
	}

	/**
	 * Get pricing text for the selected operator.
	 *
	 * @param language
	 * @return price.
	 */
	public static String buildPriceText(final String language) {
		AppUtils.log("******************** getPriceText() *******************");
		final CarrierProfile profile = digpEnabled ? profileManager.digpProfile
				: profileManager.getCurrentProfile();
		if (profile == null) {
			AppUtils.log("getPriceText(String language) profile is null ");
			return "";
		}
		if (isWapProfile(profile)) {
			return "";
		}

		// The carrier property must be at least three characters long, or substring throws.
		final String operatorCode = profile.getPropertyValue(3, 0).substring(0, 3);
		if (operatorCode != null
				&& operatorCode.equalsIgnoreCase("SFR")) {
			return "";
		}

		String priceText = profile.getPropertyValue(4, 0);

		profile.getPropertyValue(10, 0);

		priceText = (String) formatPrice("(PRICE)", priceText);
		if (getProfileField(2).equalsIgnoreCase("Bangladesh")) {
			priceText = priceText.concat(" +(VAT,SD & SC)");
		} else if (profile.getPropertyValue(5, 0) != null
				&& profile.getPropertyValue(5, 0).equalsIgnoreCase("1")) {
			final Resources resources = getLocalizedResources(language);
			final String taxString = resources
					.getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
			priceText = priceText.concat(" " + taxString);
		}
		return priceText;
	}

	/**
	 * Returns null, not "", when there is no current profile or isMccInList is true, and also in
	 * the digp case at the end. Callers can therefore tell "no suffix at all" from "empty suffix".
	 */
	private static String buildPriceSuffix(final String language) {
		String suffix = "";
		if (profileManager.getCurrentProfile() != null && !isMccInList()) {
			if (isWapProfile(profileManager.getCurrentProfile())) {
				suffix = "";
			} else {
				final String postSpecProp = profileManager.getCurrentProfile()
						.getPropertyValue(18, 0);
				// The operator text is preferred. When it is empty or the literal "null", the
				// "price_postfix" text of the profile named by property 18 is used instead.
				String priceText = getOperatorText(14, 13);
				if ((priceText == null || priceText.equalsIgnoreCase("null") || priceText
						.equalsIgnoreCase(""))
						&& postSpecProp != null
						&& !postSpecProp.equalsIgnoreCase("null")
						&& !postSpecProp.equalsIgnoreCase("")) {
					priceText = profileManager.getProfileText(postSpecProp,
							"price_postfix", languageCode);
				}

				if (priceText != null && !priceText.equalsIgnoreCase("null")
						&& !priceText.equalsIgnoreCase("")) {
					// Wrap the postfix in parentheses unless it already has some
					suffix = priceText.indexOf('(') >= 0 ? " " + priceText
							: " (" + priceText + ")";
				} else if (getProfileField(2).equalsIgnoreCase("Bangladesh")) {
					suffix = "".concat(" +(VAT,SD & SC)");
				} else {
					if (getProfileField(5) != null
							&& getProfileField(5).equalsIgnoreCase("1")) {
						final Resources resources = getLocalizedResources(language);
						// For a demo that was forced to start, outside South Asia, the SMS-cost
						// notice replaces the taxes notice.
						if (forceDemoStart && !isSouthAsiaCountry()) {
							final String plusSmsText = resources
									.getString(R.string.MAINTEXT_PLUS_SMS_COST);
							suffix = " " + plusSmsText;
						} else {
							final String taxString = resources
									.getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
							suffix = " " + taxString;
						}
					}
					if (digpEnabled
							&& !ProfileStore.isUsableProfile(profileManager
									.getCurrentProfile())) {
						suffix = null;
					}
				}
			}
		} else {
			suffix = null;
		}
		return suffix;
	}

	/**
	 * Turns the text's markup tags into HTML: "^" becomes a line break, and the red-font tags
	 * become font elements.
	 */
	private static String formatHtmlText(final String aText) {
		final StringBuffer sb = new StringBuffer(aText);
		replaceAll2(sb, "^", "<BR>");
		replaceAll2(sb, "(BULLET)", "*");
		replaceAll2(sb, "(FONT_RED_BEGIN)", "<font color='#ff0000'>");
		replaceAll2(sb, "(FONT_RED_END)", "</font>");
		return sb.toString();
	}

	/**
	 * Opens the URL with a VIEW intent that starts a new task. When openBrowserPriority is set,
	 * the first enabled browser from a preferred list is targeted explicitly.
	 */
	public static void openUrl(final String aUrl) {
		final Intent theIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
		theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (Start.openBrowserPriority) {
			// Pairs of (package name, component name): use the first installed one
			for (int i = 0; i < 10; i += 2) {
				if (Start.currentActivity.isPackageEnabled(AppUtils.browserComponents[i])) {
					theIntent.setComponent(ComponentName
							.unflattenFromString(AppUtils.browserComponents[(i + 1)]));
					break;
				}
			}
		}

		// When a top activity exists and igpActive is set, startFullGame2 runs first, and the
		// browser is then started through a post to the main looper rather than directly.
		if (AppUtils.getTopActivity() != null && SMS.igpActive) {
			startFullGame2();

			final Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new StartActivityRunnable(theIntent));
		} else {
			// A failure to start the browser is swallowed, so a missing handler does not end the
			// app.
			try {
				if (AppUtils.getTopActivity() != null) {
					AppUtils.getTopActivity().startActivity(theIntent);
				} else {
					Start.currentActivity.startActivity(theIntent);
				}
			} catch (final Exception e) {
				// ignore
			}
		}
	}

	/**
	 * The key is suffixed with simOperator, so each SIM operator keeps its own cached profile, and
	 * simOperator must be set before this is called.
	 */
	public static void saveCachedProfile(final String profileRaw) {
		AppUtils.savePreference("PREFERENCES_CACHED_PROFILE"
				+ simOperator, profileRaw);
	}

	public static void saveCachedPromoProfile(final String profileRaw) {
		AppUtils.savePreference(
				"PREFERENCES_CACHED_DIGP_PROFILE_FOR_PROMO_BUILD"
						+ simOperator, profileRaw);
	}

	/**
	 * Maps the game's language codes to resource qualifiers (for example "SP" to "es", "ZH-TW" to
	 * "zt") and builds a Resources object for that locale from the app's assets and display
	 * metrics. An empty code falls back to the default locale. A null code throws at the first
	 * comparison.
	 */
	private static Resources getLocalizedResources(String contentLang) {
		/*	Map the languages to their equivalent for resources purposes.*/
		if (contentLang.equalsIgnoreCase("SP")) {
			contentLang = "es";
		} else if (contentLang.equalsIgnoreCase("BZ")) {
			contentLang = "br";
		} else if (contentLang.equalsIgnoreCase("ZH-TW")) {
			contentLang = "zt";
		} else if (contentLang.equalsIgnoreCase("ZH-SC")) {
			contentLang = "zh";
		} else if (contentLang.equalsIgnoreCase("ES_LATAM")
				|| contentLang.equalsIgnoreCase("le")) {
			contentLang = "ec";
		}

		final Configuration configuration = AppUtils.getContext().getResources()
				.getConfiguration();
		if (TextUtils.isEmpty(contentLang)) {
			configuration.locale = Locale.getDefault();
		} else {
			configuration.locale = new Locale(contentLang);
		}
		return new Resources(AppUtils.getContext().getAssets(), AppUtils
				.getContext().getResources().getDisplayMetrics(),
				configuration);
	}

	/**
	 * An empty SIM country ISO shows the failure layout, unless SmsConfig.skipSimCheck is set.
	 * Otherwise the send-requested flag is raised before the activity is asked to send the SMS.
	 */
	static void sendSmsOrShowFailure(final DemoFlow flow) {
		if (((TelephonyManager) Start.currentActivity.getSystemService("phone"))
				.getSimCountryIso().equals("") && !SmsConfig.skipSimCheck) {
			flow.setLayout(R.layout.layout_sms_sent_failed);
		} else {
			Start.smsSendRequested = true;
			Start.currentActivity.sendSmsRequest();
		}
	}

	/**
	 * Action codes as runAction uses them: 0 opens the WAP store, 1 and 2 show country selection,
	 * 3 shows carrier selection, and 4 enters the buy flow. A few branches store currentAction but
	 * return the local action, which is still 0. Only the cached value is reused on later calls.
	 */
	public static int getAction() {
		int action = 0;
		if (DemoFlow.currentAction != -1) {
			action = DemoFlow.currentAction;
		} else {
			if (countries == null) {
				countries = buildCountryList();
				AppUtils.log(" countriesAvailables " + countries.size());
			}

			// SIM is ABSENT
			if ((MCC + MNC).equals("000000")) {
				action = 1;
				DemoFlow.currentAction = 1;

			}

			// SIM has no COUNTRY info
			else if (simCountry.equals("")) {
				AppUtils.log(" CountryISO is null ");
				DemoFlow.currentAction = 0;

			}

			// SIM is PRESENT
			else {

				boolean simCountryIsInProfiles = false;
				CountryInfo simCountryProfile = null;

				// When the MCC detection resource is 1, the country is first matched by MCC. A
				// country may list several MCCs separated by '|', such as "310|311". Matching by
				// ISO2 code is the fallback.
				if (Start.currentActivity.getResources().getInteger(
						R.integer.is_use_MCC_MNC_detection) == 1) {
					for (CountryInfo country : countries) {
						AppUtils.log(" country.getCountryCodeMCC() "
								+ country.countryCodeMcc);
						if (country.countryCodeMcc == null) {
							continue;
						}
						final String[] countryMcc = country.countryCodeMcc.split("\\|");

						for (int i = 0; i < countryMcc.length; i++) {
							if (countryMcc[i].equalsIgnoreCase(MCC)) {
								simCountryIsInProfiles = true;
								simCountryProfile = country;
								AppUtils.log(" country.getCountryName() "
										+ country.countryName);
								break;
							}
						}
						if (simCountryIsInProfiles) {
							break;
						}
					}
				}

				if (!simCountryIsInProfiles) {
					for (CountryInfo country : countries) {
						AppUtils.log(" country.getCountryCodeISO2() "
								+ country.countryCodeIso2);
						if (country.countryCodeIso2 == null) {
							continue;
						}
						if (country.countryCodeIso2.equalsIgnoreCase(simCountry)) {
							simCountryIsInProfiles = true;
							simCountryProfile = country;
							break;
						}
					}
				}

				CarrierProfile profileDIGP = null;
				if (digpEnabled && SMS.wrapperActive) {
					profileDIGP = profileManager.digpProfile;
				}

				// A country that is not found still continues when glclubActive is set or a cached
				// profile exists; otherwise the WAP store is used.
				if (!simCountryIsInProfiles && !glclubActive
						&& !hasCachedProfile()) {
					AppUtils.log(" false == simCountryIsInProfiles ");
					DemoFlow.currentAction = 0;

				} else if (profileManager.getProfileList().size() == 1) {

					// Only 1 Country Profile
					final CarrierProfile theOne = (CarrierProfile) profileManager
							.getProfileList().get(0);

					// With a single profile, a WAP profile leads to the WAP store, unless a digp
					// profile exists that is not itself WAP.
					if (isWapProfile(theOne) && profileDIGP == null) {

						AppUtils.log(" checkWapProfile(theOne) ");
						DemoFlow.currentAction = 0;

					} else if (profileDIGP != null
							&& isWapProfile(profileDIGP)) {

						AppUtils.log(" checkWapProfile(profileDIGP) ");
						DemoFlow.currentAction = 0;

					} else {
						AppUtils.log(" setCurrentProfile getAction() 1 ");
						profileManager.setCurrentProfile2(theOne);
						billingCode = AppUtils
								.getStringPreference("PREFERENCES_SELECTED_LANGUAGE");

						// A carrier field starting with "SFR" sets SMS.legalBlocked. It gives
						// action 0 when the wrapper is active and 4 otherwise; the same rule is
						// repeated in the later branches.
						final String temp = getProfileField(3).substring(0, 3);
						if (temp != null && temp.equalsIgnoreCase("SFR")) {
							// Block in French SIM
							SMS.legalBlocked = true;

							if (SMS.wrapperActive) {
								AppUtils.log(" SFR sim ");
								DemoFlow.currentAction = 0;
							} else {
								DemoFlow.currentAction = 4;
							}
						} else {
							DemoFlow.currentAction = 4;
						}
						action = DemoFlow.currentAction;
					}

				} else {

					final ArrayList<CarrierProfile> profileList = profileManager
							.getProfileList();
					carrierList = new ArrayList<CarrierProfile>();

					// Without digp, the carriers are the profiles whose header entry equals the
					// detected country. With digp, they are the promo profiles for the SIM's MCC.
					if (!digpEnabled) {
						for (CarrierProfile p : profileList) {
							if (p.getHeaderEntry().equals(simCountryProfile)) {
								carrierList.add(p);
							}
						}
					} else {
						carrierList = profileManager.getPromoProfilesInCountry(
								MCC, ProfileStore.getPromoFlag());
						AppUtils.log("Get Action CurrentProfile In List");
						for (CarrierProfile aPtmp : carrierList) {
							AppUtils.log("p ID ="
									+ aPtmp.getPropertyValue(0, 0));
						}
					}

					// Action 2 preselects the country's first carrier but still offers country
					// selection; it needs more than one country and wrapperState other than 4.
					if (Start.currentActivity.getResources().getBoolean(
							R.integer.showMoreCountriesWhenAutoDetected)
							&& SMS.wrapperState != 4
							&& countries.size() > 1 && carrierList.size() > 0) {
						DemoFlow.currentAction = 2;

						AppUtils.log(" setCurrentProfile getAction() 2 ");
						profileManager.setCurrentProfile2(carrierList.get(0));
						billingCode = getOperatorText(14, 0);
						action = DemoFlow.currentAction;
					} else {
						if (!digpEnabled) {
							boolean point_block = true;
							final Iterator<CarrierProfile> profileListIter = carrierList
									.iterator();
							while (profileListIter.hasNext()) {
								final CarrierProfile s = profileListIter.next();

								// The first profile whose carrier property matches the SIM's codes
								// is selected, and the method returns at once. If none match, the
								// code falls through to the count-based choice below.
								if (carrierMatches(s.getPropertyValue(3, 0))) {
									point_block = false;

									AppUtils.log(" setCurrentProfile getAction() 3 ");
									profileManager.setCurrentProfile2(s);
									billingCode = getOperatorText(14, 0);

									final String temp = getProfileField(3)
											.substring(0, 3);
									if (temp != null
											&& temp.equalsIgnoreCase("SFR")) {
										// Block in French SIM
										SMS.legalBlocked = true;

										if (SMS.wrapperActive) {
											AppUtils.log(" SFR sim ");
											DemoFlow.currentAction = 0;
										} else {
											DemoFlow.currentAction = 4;
										}
									} else {
										DemoFlow.currentAction = 4;
									}
									break;
								}
							}
							if (point_block == false) {
								return DemoFlow.currentAction;
							}
						} else if (profileManager.getProfileIdForCarrier(MCC, MNC,
								ProfileStore.getPromoFlag()) != null) {
							final CarrierProfile tempProfile = profileManager
									.getProfile(profileManager.getProfileIdForCarrier(
											MCC, MNC, ProfileStore.getPromoFlag()));
							AppUtils.log(" setCurrentProfile getAction() 4 ");
							if (isWapProfile(tempProfile)
									&& !SMS.wrapperActive) {
								AppUtils.log(" checkWapProfile(tempProfile) ");
								DemoFlow.currentAction = 0;
								return action;
							}
							profileManager
									.setCurrentProfile2(tempProfile);
							billingCode = getOperatorText(14, 0);

							String temp = getProfileField(3);
							if (temp != null
									&& !temp.equalsIgnoreCase("")) {
								temp = temp.substring(0, 3);
							}

							if (temp != null
									&& temp.equalsIgnoreCase("SFR")) {
								// Block in French SIM
								SMS.legalBlocked = true;

								if (SMS.wrapperActive) {
									AppUtils.log(" SFR sim ");
									DemoFlow.currentAction = 0;
								} else {
									DemoFlow.currentAction = 4;
								}
							} else {
								DemoFlow.currentAction = 4;
							}

							return DemoFlow.currentAction;
						}

						AppUtils.log(" getAction profilesOfTheCountry.size "
								+ carrierList.size());

						// Several carriers lead to carrier selection. A single carrier leads to
						// selection too when carrierRank is positive and its carrier string does
						// not start with '*'. An empty digp list leads to country selection. Any
						// other case selects the first carrier and gives action 4.
						if (carrierList.size() > 1) {
							if (digpEnabled) {
								countryProfiles = profileManager
										.getPromoProfilesInCountry(
												simCountryProfile.countryCodeMcc, 0);
							}
							action = 3;
							DemoFlow.currentAction = 3;
						} else {
							if (carrierList.size() == 1) {
								final String profileCarrier = carrierList
										.get(0).getPropertyValue(3, 0);
								AppUtils.log(" getAction profileCarrier "
										+ profileCarrier);
								if (carrierRank > 0 && profileCarrier != null
										&& !profileCarrier.startsWith("*")) {

									DemoFlow.currentAction = 3;
									return 3;
								}

							} else {
								if (digpEnabled && carrierList.size() == 0) {
									DemoFlow.currentAction = 1;
									return 1;
								}
							}
							AppUtils.log(" setCurrentProfile getAction() 5 ");
							profileManager.setCurrentProfile2(carrierList
									.get(0));
							billingCode = getOperatorText(14, 0);

							action = 4;
							DemoFlow.currentAction = 4;
						}

					}

				}

			}

		}
		return action;
	}

	/**
	 * Example: a gameDbName of "X" gives "com.solsatra.X.Android_Unlock2D".
	 */
	public static String getPackageName() {
		final String packageName = "com.solsatra." + DemoFlow.gameDbName;
		return packageName + ".Android_Unlock2D";
	}

	/**
	 * Reads the age field and the gender boxes. Male wins when both boxes are checked. An empty
	 * age, "0" or "00" counts as invalid. Both a valid age and a gender are needed; otherwise the
	 * wrong-age layout is shown.
	 */
	static void submitAgeForm(final DemoFlow flow) {
		final EditText ageText = (EditText) Start.currentActivity.findViewById(R.id.editText_Age);
		final CheckBox maleBox = (CheckBox) Start.currentActivity.findViewById(R.id.chk_Male);
		final CheckBox femaleBox = (CheckBox) Start.currentActivity.findViewById(R.id.chk_Female);
		// 0 = no gender chosen, 1 = male, 2 = female
		if (maleBox.isChecked()) {
			pendingCount = 1;
		} else if (femaleBox.isChecked()) {
			pendingCount = 2;
		} else {
			pendingCount = 0;
		}
		if (!TextUtils.isEmpty(ageText.getText())
				&& !ageText.getText().toString().equalsIgnoreCase("0")
				&& !ageText.getText().toString().equalsIgnoreCase("00")) {
			ageInvalid = false;
		} else {
			ageInvalid = true;
		}
		if (pendingCount == 0) {
			genderChosen = false;
		} else {
			genderChosen = true;
		}
		if (!ageInvalid && genderChosen) {
			final int age = Integer.parseInt(ageText.getText().toString());
			// The form's stored state is reset, and the age event is marked as sent so it is not
			// reported again.
			DemoFlow.ageText = "";
			debugMode = false;
			femaleChecked = false;
			UserStats.reportAgeAndGender(age, pendingCount);
			AppUtils.savePreference("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.valueOf(true));
			// The age goes to the wrapper's targeting when ageTrackingId is non-empty, and to
			// AdTargeting otherwise. The gender always goes to the wrapper, and to AdTargeting
			// only when ads are enabled.
			if (ageTrackingId != null && !ageTrackingId.equalsIgnoreCase("")) {
				com.solsatra.android.wrapper.UserTargeting.setAge(age);
			} else {
				AdTargeting.setAge(age);
			}
			com.solsatra.android.wrapper.UserTargeting.setGender(pendingCount);
			if (adsEnabled) {
				AdTargeting.setGender(pendingCount);
			}
			// The main menu follows only when no age gate is required and the game is not
			// unlocked; otherwise continueAfterAgeGate takes over.
			if (!ageGateRequired && !AppUtils.getBooleanPreference("PREFERENCES_GAME_UNLOCKED")) {
				flow.setLayout(R.layout.layout_main_menu);
			} else {
				continueAfterAgeGate();
			}
		} else {
			flow.setLayout(R.layout.layout_wrong_age);
		}
	}

	/**
	 * Throws if the selected profile is null, so a profile must already be set.
	 */
	public static String getProfileField(final int aKey) {
		return digpEnabled && SMS.wrapperActive ? profileManager.digpProfile
				.getPropertyValue(aKey, 0) : profileManager
				.getCurrentProfile().getPropertyValue(aKey, 0);
	}

	/**
	 * Layouts in the first group are skippable unless compactButtons is set. With compactButtons,
	 * they get the same final test as the input-code layouts, which are not skippable while
	 * forceDemoStart is set without customEndDemo. All other layouts are never skippable.
	 */
	private static boolean isLayoutSkippable(final int aId) {
		boolean ret = true;
		switch (aId) {
		case R.layout.layout_carrier_selection:
		case R.layout.layout_country_selection:
		case R.layout.layout_glclub_more_tyc:
		case R.layout.layout_glclub_tyc:
		case R.layout.layout_help:
		case R.layout.layout_join_glclub:
		case R.layout.layout_legal:
		case R.layout.layout_legal_glclub:
		case R.layout.layout_note_recovery:
		case R.layout.layout_sms_buy_menu:
		case R.layout.layout_sms_change_sim:
		case R.layout.layout_sms_confirm:
		case R.layout.layout_will_play_demo:
			if (compactButtons) {
				break;
			}
			return ret;
		case R.layout.layout_input_code:
		case R.layout.layout_input_wrong_code:
			break;
		default:
			return false;
		}
		if (forceDemoStart && !customEndDemo) {
			ret = false;
		}
		return ret;
	}

	final void runAction(int aAction) {
		AppUtils.log("********* SMSModel: getTheGame: action: " + aAction);
		switch (aAction) {
		case 0:
			openWapStore();
			break;
		case 1:
			setLayout(R.layout.layout_country_selection);
			break;
		case 2:
			setLayout(R.layout.layout_country_selection);
			break;
		case 3:
			setLayout(R.layout.layout_carrier_selection);
			break;
		case 4:
			// With the wrapper active, state 3 shows the legal screen. State 4 without a buy
			// confirmation picks a screen by country: the listed countries, or an SMS already
			// started, get the buy menu; the United Kingdom gets a confirmation; every other
			// country sends the SMS at once.
			if (SMS.wrapperActive
					&& SMS.wrapperState == 3) {
				setLayout(R.layout.layout_legal);
			} else if (SMS.wrapperActive
					&& (SMS.wrapperState == 4 && !buyConfirmNeeded)) {
				if (getProfileField(2).equalsIgnoreCase("Germany")
						|| getProfileField(2).equalsIgnoreCase("Austria")
						|| getProfileField(2).equalsIgnoreCase("Turkey")
						|| getProfileField(2).equalsIgnoreCase("Denmark")
						|| SMS.isStarted()) {
					setLayout(R.layout.layout_sms_buy_menu);
				} else if (getProfileField(2).equalsIgnoreCase("United Kingdom")) {
					setLayout(R.layout.layout_sms_confirm);
				} else {
					setLayout(R.layout.layout_sms_sending);
					Start.currentActivity.sendSmsRequest();
				}
			} else {
				if (adsEnabled) {
				}
				setLayout(R.layout.layout_sms_buy_menu);
			}
			break;
		default:
			break;
		}
	}

	private static void hideButton(final int aButtonId) {
		// A negative id is ignored, so callers can pass -1 when there is no button to hide.
		if (aButtonId >= 0) {
			((Button) Start.currentActivity.findViewById(aButtonId))
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the current profile, or else the embedded profile. It returns the profile only if one
	 * '~' segment of its carrier property contains the given name and, for a global search, that
	 * segment also matches the SIM through carrierMatches. It returns null otherwise.
	 */
	private static CarrierProfile findProfileByCarrier(
			final String profileFollowCarrierName, final boolean globalSearch) {
		CarrierProfile currentProfile = profileManager.getCurrentProfile();
		if (currentProfile == null) {
			currentProfile = ProfileStore.loadEmbeddedProfile();
			if (currentProfile == null) {
				return null;
			}

		}
		AppUtils.log("ProfileFollowCarrierName = "
				+ profileFollowCarrierName);
		final String carrierName = currentProfile
				.getPropertyValue(3, 0);

		if (carrierName == null) {
			currentProfile = null;
		} else if (carrierName.indexOf(profileFollowCarrierName) != -1) {
			final String carrierNames = carrierName.charAt(0) == '*' ? carrierName
					.substring(1, carrierName.length())
					: carrierName;
			final String[] carriersList = splitCarrierNames(carrierNames);
			for (int i = 0; i < carriersList.length; i++) {
				AppUtils.log("allCarriersNameArray = "
						+ carriersList[i]);

				if (carriersList[i].indexOf(profileFollowCarrierName) != -1
						&& (!globalSearch || carrierMatches(carriersList[i]))) {
					return currentProfile;
				}
			}
			return null;
		} else {
			currentProfile = null;
		}
		return currentProfile;
	}

	/**
	 * Replaces only the first literal occurrence, without regex. For example, ("a(PRICE)b",
	 * "(PRICE)", "5") gives "a5b". The input is returned unchanged when there is no match.
	 */
	private static String replaceFirst(final String str1, final String str2,
			final String str3) {
		final int i = str1.indexOf(str2);
		if (i != -1) {
			return str1.substring(0, i) + str3
					+ str1.substring(i + str2.length(), str1.length());
		} else {
			return str1;
		}
	}

}
