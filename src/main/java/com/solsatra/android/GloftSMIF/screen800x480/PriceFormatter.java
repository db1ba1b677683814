/*
 * Rewrites a localized price string so it shows a new amount in the same number layout.
 * formatPrice tries each template until formatAmount's rendering of amountB is found in the text,
 * then swaps in amountA rendered with that template; with no match it replaces the span from the
 * first to the last digit. formatAmount fills Xn placeholders with digits taken from the right.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

final class PriceFormatter {
    private static char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    private static String[] placeholders = {"X1", "X2", "X3", "X4", "X5", "X6", "X7", "X8", "X9"};
    private static String[] templates = {
        "X9.X8X7X6.X5X4X3,X2X1",   // 0
        "X8X7X6,X5X4X3.X2X1",      // 1
        "X8X7X6 X5X4X3.X2X1",      // 2
        "X8X7X6.X5X4X3.X2X1",      // 3
        "X5X4X3,X2X1",             // 4
        "X5X4X3.X2X1",             // 5
        "X8X7X6,X5X4X3",           // 6
        "X8X7X6 X5X4X3",           // 7
        "X8X7X6.X5X4X3"            // 8
    };

    /**
     * Literal, non-regex replacement scanning left to right without overlap; text with no match
     * comes back unchanged.
     */
    private static String replaceAll(String text, String search, String replace) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int pos;
        while ((pos = text.indexOf(search, start)) >= 0) {
            result.append(text.substring(start, pos));
            result.append(replace);
            start = pos + search.length();
        }
        if (start < text.length()) {
            result.append(text.substring(start));
        }
        return result.toString();
    }

    /**
     * Example: 1234.5 becomes "1234.50". Template "X5X4X3.X2X1" gets 0,5,4,3,2 for X1..X5; X6 is
     * absent so '1' is skipped, i is 5, and the unused prefix "1" is put in front, giving
     * "1234.50". Template "X8X7X6,X5X4X3" gives "1,234": X1 and X2 are counted though absent, so
     * the cents vanish.
     */
    private static String formatAmount(float amount, String template) {
        String text = Float.toString(amount);
        // Forces two fraction digits: longer fractions are cut, not rounded ("1.239" becomes
        // "1.23"); a single digit gets a trailing 0.
        if (text.indexOf(".") != -1 && text.length() - text.indexOf(".") > 2) {
            text = text.substring(0, text.indexOf(".") + 3);
        } else if (text.indexOf(".") != -1 && text.length() - text.indexOf(".") > 1) {
            text += "0";
        } else {
            text += "00";
        }

        String result = template;
        int i = 0;
        int digitIdx = 0;

        for (int charIdx = text.length() - 1; charIdx >= 0; charIdx--) {
            if (text.charAt(charIdx) != '.') {
                if (digitIdx < placeholders.length && (result.indexOf(placeholders[digitIdx]) != -1 || placeholders[digitIdx].equals("X1") || placeholders[digitIdx].equals("X2"))) {
                    result = replaceAll(result, placeholders[digitIdx], "" + text.charAt(charIdx));
                    i++;
                }
                digitIdx++;
            }
        }

        for (int k = 0; k < placeholders.length; k++) {
            result = replaceAll(result, placeholders[k], "");
        }

        // Digits with no placeholder are prepended unformatted: the text minus the i digits used
        // and the dot.
        if (i < text.length() - 1) {
            result = text.substring(0, text.length() - i - 1) + result;
        }

        return result.trim();
    }

    public static String formatPrice(float amountA, float amountB, String template) {
        try {
            int i;
            // Order matters, as the first template whose rendering of amountB appears wins; any
            // exception skips to the digit-span fallback.
            for (i = 0; i < templates.length; i++) {
                String formattedB = formatAmount(amountB, templates[i]);
                if (template.indexOf(formattedB) != -1) {
                    String formattedA = formatAmount(amountA, templates[i]);
                    return replaceAll(template, formattedB, formattedA);
                }
            }
        } catch (Exception e) {
        }

        // Fallback example: in "4,99 EUR" the span is "4,99"; amountA 2.5 through "X5X4X3" gives
        // "2", so the cents are dropped.
        int firstDigit = -1;
        int lastDigit = -1;
        for (int d = 0; d < digits.length; d++) {
            int pos = template.indexOf(digits[d]);
            if (firstDigit == -1 || (pos != -1 && pos < firstDigit)) {
                firstDigit = pos;
            }
            int lastPos = template.lastIndexOf(digits[d]);
            if (lastDigit == -1 || (lastPos != -1 && lastPos > lastDigit)) {
                lastDigit = lastPos;
            }
        }

        // Text with no digits is returned unchanged.
        if (firstDigit == -1) return template;
        String formattedA = formatAmount(amountA, "X5X4X3");
        return replaceAll(template, template.substring(firstDigit, lastDigit + 1), formattedA);
    }
}
