/*
 * validate returns 0 and keeps the parsed value in price when the item has a currency and a
 * non-negative numeric price string; in any other case it returns -2147483646.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

public final class PriceValidator
{
  private double price = 0.0D;

  public final int validate(JsonObject item)
  {
    if (item.get("currency") == null) {
      return -2147483646;
    }

    Object str = item.get("price");
    if (str == null) {
      return -2147483646;
    }
    try
    {
      price = Double.parseDouble((String)str);
    } catch (NumberFormatException localNumberFormatException) {
      return -2147483646;
    }
    if (price < 0.0D) {
      return -2147483646;
    }

    return 0;
  }
}
