/*
 * validateAll replaces validators with one PriceValidator per item, each holding its parsed price,
 * and returns 0 whenever it completes.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import java.util.Vector;

public final class ValidatorBatch
{
  Vector validators = new Vector();

  public final int validateAll(JsonObject[] items)
  {
    validators.removeAllElements();

    for (int i = 0; i < items.length; ++i) {
      PriceValidator validator = new PriceValidator();
      validator.validate(items[i]);
      validators.addElement(validator);
    }

    return 0;
  }
}
