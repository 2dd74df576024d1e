/*
 * Formats an amount with the device default locale's currency symbol and digits, building a new
 * formatter on every call.
 */
package com.dalvano.utils;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class PriceFormat {
    public static String format(BigDecimal price) {
        NumberFormat currency = NumberFormat.getCurrencyInstance();
        return currency.format(price);
    }
}
