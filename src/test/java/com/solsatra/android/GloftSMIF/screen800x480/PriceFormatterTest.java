/*
 * formatPrice(newAmount, oldAmount, text) gives the new amount the old one's shape in text:
 * decimal mark, currency sign and side. 1234.56 also gains a space as group separator; without a
 * match, the digits become the whole part.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PriceFormatterTest {

    @Test
    public void newAmountTakesTheShapeOfTheOldPriceInTheText() {
        assertEquals("2,50 \u20ac", PriceFormatter.formatPrice(2.5f, 1.99f, "1,99 \u20ac"));
        assertEquals("$1 234.56", PriceFormatter.formatPrice(1234.56f, 999.99f, "$999.99"));
    }

    @Test
    public void withNoTemplateMatchTheDigitsAreReplacedByTheWholePart() {
        assertEquals("Only 12 gold", PriceFormatter.formatPrice(12f, 99f, "Only 7 gold"));
    }
}
