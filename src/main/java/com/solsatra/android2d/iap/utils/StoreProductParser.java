/*
 * Turns a store product response (JSON) into a ShopProfile of Item entries, each with one billing
 * entry per billing method, and exposes it through purchaseInfo. The constructor prepares a SAX
 * reader, an XML handler, a ConfigHandler-backed GzipLoader and the JsonUtils holder, and it must
 * run before loadStoreProducts because that holder is created there. While parsing, parseState
 * carries the current item, the current billing entry and the profile being built, so each step
 * writes into whatever those fields hold at that moment. Exceptions are swallowed at several
 * levels, so a bad response yields a partial or unchanged profile rather than an error.
 */
package com.solsatra.android2d.iap.utils;

import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android.GloftSMIF.screen800x480.GameManager;
import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android2d.iap.IapManager;

import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

public final class StoreProductParser
{
	/**
	 * Null until loadStoreProducts reaches its final step; if the response is null, it receives
	 * whatever parseState already held, such as the previous result.
	 */
	public ShopProfile purchaseInfo = null;
	private SAXParserFactory saxFactory;
	private SAXParser saxParser;
	private XMLReader xmlReader;
	private XmlHandler xmlHandler;
	/**
	 * Shared scratch state for one parse: item, billingInfo and purchaseInfo are reassigned as
	 * packs and billing methods are walked.
	 */
	private JsonUtils parseState;
	private ConfigHandler configHandler;
	/**
	 * Any exception here is swallowed, so fields after the failing step stay null; for example, if
	 * newSAXParser throws, parseState is never created and every later load does nothing.
	 */
	public StoreProductParser()
	{
		try
		{
			if (!IapManager.isDisabled())
			{
				saxFactory = SAXParserFactory.newInstance();
				saxParser = saxFactory.newSAXParser();
				xmlReader = saxParser.getXMLReader();
			}
			xmlHandler = new XmlHandler();
			parseState = new JsonUtils();
			// Guarded again because xmlReader is only created when IAP is enabled and would be
			// null here otherwise.
			if (!IapManager.isDisabled())
			{
				xmlReader.setContentHandler(xmlHandler);
			}
			configHandler = new ConfigHandler();
			// The loader instance is not kept; only its construction with configHandler matters
			// here.
			new GzipLoader(configHandler, true, IapUtils.getString2(R.string.k_GZipType));
		}
		catch(Exception e)
		{
		}
	}
	
	public final void loadStoreProducts(JSONObject productRespond)
	{
		try
		{
			if (productRespond != null)
			{
				// Six slots each for cash and coin packs, indexed by the pack's position minus
				// one; position "3" with tier "GL_tier12" stores 12 in slot 2.
				int[] coinCounts = new int[6];
				int[] cashCounts = new int[6];
				coinCounts[0] = 0;
				coinCounts[1] = 0;
				coinCounts[2] = 0;
				coinCounts[3] = 0;
				coinCounts[4] = 0;
				coinCounts[5] = 0;
				cashCounts[0] = 0;
				cashCounts[1] = 0;
				cashCounts[2] = 0;
				cashCounts[3] = 0;
				cashCounts[4] = 0;
				cashCounts[5] = 0;
				// Each load starts a fresh profile, so items from an earlier response are not
				// carried over.
				parseState.purchaseInfo = null;
				parseState.purchaseInfo = new ShopProfile();
				parseState.purchaseInfo.platformId = IapUtils.getPlatformId();
				JSONArray prices = productRespond.getJSONArray("prices");
				JSONObject pack;
				JSONArray methods;
				JSONObject method;
				Iterator<?> packKeys;
				Iterator<?> produceKeys;
				boolean isBundle;
				// firstCarrier is set once for the whole response, not per item; currentCarrier
				// collects store_info keys as "a;b;" text.
				String firstCarrier = "";
				String currentCarrier = "";
				// Set when any replaced price, display price or quantity appears, and later gates
				// reading the top-level promotion.
				boolean hasAlternate = false;
				boolean cashOrder = true;
				// Cleared when a position falls outside 1..6 or cannot be used, which switches
				// that order to the default list.
				boolean coinOrder = true;
				for (int i = 0; i < prices.length(); i++)
				{
					parseState.item = new Item();
					pack = prices.getJSONObject(i);
					isBundle = false;
					
					if (pack.has("bundle"))
					{
						// A bundle gets a synthetic item name and quantity 1 so it flows through
						// the same item branch; bundles also skip tier handling.
						isBundle = true;
						pack.put("item", IapUtils.getString2(R.string.k_ItemBundle).toLowerCase());
						pack.put("quantity", 1);
					}
					String itemPosition = "";
					// Packs without an item key are skipped entirely and never added to the
					// profile.
					if (pack.has("item"))
					{
						
						if (pack.has("category"))
						{
							// a malformed category is skipped without aborting the item
							try
							{
								// Example: "[tag:new, position:2]" loses its brackets, splits on
								// commas, gives tag "new" and, after trimming, position "2"; tag
								// and da values are not trimmed.
								String category = pack.getString("category");
								category = category.replace("[", "");
								category = category.replace("]", "");
								String[] split = category.split(",");
								String[] pieces;
								for (int j = 0; j < split.length; j++)
								{
									if (split[j].indexOf("tag") != -1)
									{
										pieces = split[j].split(":");
										parseState.item.put("tag", pieces[1]);
									}
									else if (split[j].indexOf("position") != -1)
									{
										pieces = split[j].split(":");
										itemPosition = pieces[1].trim();
										parseState.item.put("position", itemPosition);
									}
									else if (split[j].indexOf("da") != -1)
									{
										pieces = split[j].split(":");
										parseState.item.put("da", pieces[1]);
									}
								}
							}
							catch (Exception e)
							{
							}
						}
						if (pack.has("promotion"))
						{
							JSONObject promotion = pack.getJSONObject("promotion");
							if (promotion.has("end_date"))
							{
								String endDate = promotion.getString("end_date");
								endDate = endDate.trim();
								parseState.item.put("end_date", endDate);
							}
						}
						// Key order comes from JSONObject, so itemType is read up front for the
						// billing branch in case "item" is visited later.
						packKeys = pack.keys();
						String itemType = pack.getString("item");
						itemType = itemType.toLowerCase();

						String packKey;
						String value;
						while (packKeys.hasNext())
						{
							packKey = packKeys.next().toString().trim();
							if (packKey.equals("billing_methods"))
							{
								methods = pack.getJSONArray("billing_methods");
								for (int j = 0; j < methods.length(); j++)
								{
									method = methods.getJSONObject(j);
									Iterator<?> methodKeys = method.keys();
									// Known CRM type names are mapped to internal billing names;
									// any other type passes through unchanged as the billing type.
									String methodType = method.getString("type");
									methodType = methodType.trim();
									String billingType = "";
									if (methodType.equalsIgnoreCase(IapUtils.getString2(R.string.k_GoogleBillingCRM)))
									{
										methodType = IapUtils.getString2(R.string.k_GoogleBilling);
										billingType = methodType;
									}
									else if (methodType.equalsIgnoreCase(IapUtils.getString2(R.string.k_SMSBillingCRM)))
									{
										methodType = IapUtils.getString2(R.string.k_SMSBilling);
										billingType = methodType;
									}
									else if (methodType.equalsIgnoreCase(IapUtils.getString2(R.string.k_HTTPBillingCRM)))
									{
										methodType = IapUtils.getString2(R.string.k_HTTPBilling);
										billingType = methodType;
									}
									else if (methodType.equalsIgnoreCase(IapUtils.getString2(R.string.k_WAPCCBillingCRM)))
									{
										methodType = IapUtils.getString2(R.string.k_WAPCCBilling);
										billingType = methodType;
									}
									else if (methodType.equalsIgnoreCase(IapUtils.getString2(R.string.k_WAPPayPalBillingCRM)))
									{
										methodType = IapUtils.getString2(R.string.k_WAPPayPalBilling);
										billingType = methodType;
									}
									else if (methodType.equalsIgnoreCase(IapUtils.getString2(R.string.k_BazaarBillingCRM)))
									{
										methodType = IapUtils.getString2(R.string.k_BazaarBilling);
										billingType = methodType;
									}
									else
									{
										billingType = methodType;
									}
									
									// billingInfo is reassigned for every billing method, so the
									// fields set below belong to this method's entry.
									parseState.billingInfo = android.support.a.a_2.c(billingType);
									if (firstCarrier.equals(""))
									{
										firstCarrier = billingType;
									}
									
									// store_info is read from the top-level response, not from the pack
									if (!productRespond.isNull("store_info"))
									{
										JSONObject store_info = productRespond.getJSONObject("store_info");
										produceKeys = store_info.keys();
										while (produceKeys.hasNext())
										{
											String key = produceKeys.next().toString().trim();
											// A key contained in text already collected is not
											// appended again.
											if (currentCarrier.indexOf(key) == -1)
											{
												currentCarrier = currentCarrier + key + ";";
											}
											if (IapManager.isWapBilling(billingType))
											{
												// For WAP billing only store_info keys containing
												// the method's raw type are used; skipped keys still
												// count in currentCarrier, which is updated first.
												if (key.indexOf(method.getString("type").trim()) == -1)
												{
													continue;
												}
											}
											parseState.billingInfo.addText("carrier_name", key);
											JSONObject store_names = store_info.getJSONObject(key);
											Iterator<?> keyNames = store_names.keys();
											while (keyNames.hasNext())
											{
												String keyName = keyNames.next().toString().trim();
												value = store_names.getString(keyName);
												value = value.trim();
												if (keyName.equals("tnc"))
												{
													parseState.billingInfo.tnc = value;
													parseState.billingInfo.addText(keyName, value);
												}
												else if (keyName.equals("billing_url"))
												{
													// The billing URL is kept only in url, not added as
													// text like the other store fields.
													parseState.billingInfo.url = value;
												}
												else
												{
													parseState.billingInfo.addText(keyName, value);
												}
												// Every store field is also copied onto the profile,
												// so it sees text from each carrier and method.
												parseState.purchaseInfo.addText(keyName, value);
											}
										}
									}
									while (methodKeys.hasNext())
									{
										String methodKey = methodKeys.next().toString().trim();
										value = method.getString(methodKey);
										value = value.trim();
										if (methodKey.equals("custom_info"))
										{
											JSONObject custom = method.getJSONObject("custom_info");
											produceKeys = custom.keys();
											while (produceKeys.hasNext())
											{
												String k = produceKeys.next().toString().trim();
												String val = custom.getString(k);
												val = val.trim();
												if (k.equals("alias"))
												{
													parseState.billingInfo.alias = val;
												}
												else if (k.equals("shortcode"))
												{
													parseState.billingInfo.shortcode = val;
												}
												else if (k.equals("flow_type"))
												{
													// flow_type also sets the profile priority, so the
													// last method parsed decides it.
													parseState.billingInfo.flowType = IapUtils.parseIntOrDefault(val);
													parseState.purchaseInfo.priority = IapUtils.parseIntOrDefault(val);
												}
												else if (k.indexOf("purchase_confirm") != -1)
												{
													parseState.billingInfo.addText(k, val);
													parseState.purchaseInfo.addText(k, val);
												}
												else if (k.indexOf("build_price_postfix") != -1)
												{
													parseState.billingInfo.addText(k, val);
												}
												else if (k.indexOf("later") != -1)
												{
													parseState.billingInfo.addText(k, val);
												}
												else if (k.indexOf("ok") != -1)
												{
													parseState.billingInfo.addText(k, val);
												}
											}
										}
										else if (methodKey.equals("content_id"))
										{
											parseState.billingInfo.contentId = value;
											// content_id doubles as the item id, which is then
											// copied into each billing entry's itemId.
											parseState.item.id = value;
										}
										else if (methodKey.equals("currency"))
										{
											parseState.billingInfo.currency = value;
										}
										else if (methodKey.equals("display_price"))
										{
											parseState.billingInfo.displayPrice = value;
										}
										else if (methodKey.equals("price"))
										{
											parseState.billingInfo.price = value;
										}
										else if (methodKey.equals("price_id"))
										{
											parseState.billingInfo.priceId = value;
										}
										else if (methodKey.equals("replaced_price"))
										{
											parseState.item.put("old_price", value);
											parseState.billingInfo.put("old_price", value);
											hasAlternate = true;
										}
										else if (methodKey.equals("replaced_display_price"))
										{
											parseState.item.put("old_formatted_price", value);
											parseState.billingInfo.put("old_formatted_price", value);
											hasAlternate = true;
										}
										else if (methodKey.equals("multiplier"))
										{
											parseState.item.put("multiplier", value);
										}
										else
										{
											// Unlisted method keys go to the billing entry;
											// replaced_content_id is also kept on the item.
											if (methodKey.equals("replaced_content_id"))
											{
												parseState.item.put(methodKey, value);
											}
											parseState.billingInfo.put(methodKey, value);
										}
									}
									// If this method had no content_id, itemId takes whatever
									// item.id already held.
									parseState.billingInfo.itemId = parseState.item.id;
									if (!isBundle)
									{
										String coinCount = pack.getString("tier");
										coinCount = coinCount.trim();
										// Keeps the text after the seven characters of "GL_tier",
										// so "GL_tier12" becomes "12".
										coinCount = coinCount.substring(coinCount.indexOf("GL_tier") + 7, coinCount.length());
										parseState.billingInfo.tier = coinCount;
										try
										{
											if (itemType.equalsIgnoreCase(IapUtils.getString2(R.string.k_ItemCash)))
											{
												// An unusable position throws here; the catch clears
												// cashOrder instead of aborting the item.
												cashCounts[IapUtils.parseIntOrDefault(itemPosition) -1] = IapUtils.parseIntOrDefault(coinCount);
											}
										} catch (Exception e) {
											cashOrder = false;
										}
										try
										{
											if (itemType.equalsIgnoreCase(IapUtils.getString2(R.string.k_ItemCoin)))
											{
												coinCounts[IapUtils.parseIntOrDefault(itemPosition) -1] = IapUtils.parseIntOrDefault(coinCount);
											}
										} catch (Exception e) {
											coinOrder = false;
										}
									}
									parseState.billingInfo.put("item_type", itemType);
									// Each billing method becomes its own entry on the same item.
									parseState.item.attachBilling(parseState.billingInfo);
								}
							}
							else
							{
								value = pack.getString(packKey);
								value = value.trim();
								if (packKey.equals("entry_id"))
								{
									parseState.item.entryId = value;
								}
								else if (packKey.equals("item"))
								{
									itemType = value.toLowerCase();
									parseState.item.setItem(itemType);
									if (isBundle)
									{
										JSONArray bundle = pack.getJSONArray("bundle");
										// A bundle is "3" unless any bundled item is not
										// consumable, which makes it "1"; single items map to "3"
										// revolving consumable, "0" consumable, "2" subscription,
										// else "1".
										parseState.item.put("managed", "3");
										for (int k = 0; k < bundle.length(); k++)
										{
											JSONObject bundleObj = bundle.getJSONObject(k);
											String bundleItem = bundleObj.getString("item");
											if (!IapManager.getIapObjectField(bundleItem, "consumable").equalsIgnoreCase("true"))
											{
												parseState.item.put("managed", "1");
											}
										}
									}
									else
									{
										if (IapManager.getIapObjectField(itemType, "consumable").equalsIgnoreCase("true"))
										{
											if (IapManager.getIapObjectField(itemType, "revolving").equalsIgnoreCase("true"))
											{
												parseState.item.put("managed", "3");
											}
											else
											{
												parseState.item.put("managed", "0");
											}
										}
										else if (IapManager.getIapObjectField(itemType, "subscription").equalsIgnoreCase("true"))
										{
											parseState.item.put("managed", "2");
										}
										else
										{
											parseState.item.put("managed", "1");
										}
									}
								}
								else if (packKey.equals("quantity"))
								{
									parseState.item.put("amount", value);
								}
								else if (packKey.equals("replaced_quantity"))
								{
									parseState.item.put("old_amount", value);
									hasAlternate = true;
								}
								else if (packKey.equals("icon"))
								{
									parseState.item.put(packKey, value);
									// The icon is recorded and, on an 800x480 display, loaded;
									// image is reset to null.
									if (ActivityWrapper.displayInfo.indexOf("800x480") >= 0)
									{
										GameManager.loadIcon();
									}
									parseState.item.put("image", null);
								}
								else if (packKey.equals("tier") || packKey.equals("category"))
								{
								}
								else
								{
									parseState.item.put(packKey, value);
								}
							}
						}
						// billingInfo here is the last method's entry, so tracking_uid and the
						// currency come from it.
						parseState.item.put("tracking_uid", parseState.billingInfo.contentId);
						String locale = IapUtils.getLocaleDeviceKey() + "@currency=" + parseState.billingInfo.currency;
						// The locale is added to the pack before serializing, so item_json
						// includes it.
						pack.put("locale", locale);
						parseState.item.put("item_json", pack.toString());
						parseState.item.firstCarrier = firstCarrier;
						if (parseState.billingInfo != null)
						{
							// A missing hidden property reads as false, so only items marked
							// hidden bypass addItem and are appended to items directly.
							if (!Boolean.valueOf(parseState.item.getProperty("hidden")))
							{
								parseState.purchaseInfo.addItem(parseState.item);
							}
							else
							{
								ShopProfile purchaseInfo = parseState.purchaseInfo;
								Item item = parseState.item;
								if (item != null)
								{
									try
									{
										purchaseInfo.items.add(item);
									}
									catch (Exception e)
									{
									}
								}
							}
						}
					}
				}
				// The top-level promotion is read only if some pack had replaced values; its
				// description becomes ticket and end_date becomes region.
				if (!productRespond.isNull("promotion") && hasAlternate)
				{
					JSONObject promotion = productRespond.getJSONObject("promotion");
					produceKeys = promotion.keys();
					while (produceKeys.hasNext())
					{
						String pKey = produceKeys.next().toString().trim();
						String pValue = promotion.getString(pKey);
						pValue = pValue.trim();
						if (pKey.equals("description"))
						{
							parseState.purchaseInfo.ticket = pValue;
						}
						else if (pKey.equals("end_date"))
						{
							parseState.purchaseInfo.region = pValue;
						}
					}

					String channel = null;
					// The channel is only fetched on an 800x480 display and is null otherwise.
					if (ActivityWrapper.displayInfo.indexOf("800x480") >= 0)
					{
						channel = GameManager.getChannel();
					}
					parseState.purchaseInfo.channel = channel;
					parseState.purchaseInfo.loaded = hasAlternate;
				}
				parseState.purchaseInfo.name = currentCarrier;
				// With an invalid position the default "1,2,3,4,5,6," is used instead of the
				// collected tiers.
				parseState.purchaseInfo.cashOrderString = cashOrder ? IapUtils.joinInts(cashCounts, ",") : "1,2,3,4,5,6,";
				parseState.purchaseInfo.coinOrderString = coinOrder ? IapUtils.joinInts(coinCounts, ",") : "1,2,3,4,5,6,";
			}
		}
		catch (Exception e)
		{
		}
		// Runs even after a failed parse, so purchaseInfo may receive a partly built profile.
		try
		{
			this.purchaseInfo = parseState.purchaseInfo;
		}
		catch (Exception e)
		{
		}
	}
}
