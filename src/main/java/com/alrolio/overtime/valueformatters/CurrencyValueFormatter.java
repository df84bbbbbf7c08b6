/*
 * Reuses NumberValueFormatter for the number and puts the sign on one side with no space between
 * them. For example, sign "$" and value 2500 give "$2.5k" when beforeValue is true and "2.5k$"
 * when it is false. Negative values keep their minus, as in "$-2.5k".
 */
package com.alrolio.overtime.valueformatters;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Axis labels as amounts with the currency sign before or after the number.
 */
public class CurrencyValueFormatter extends ValueFormatter {
    private final String currencySign;
    private final boolean beforeValue;
    private final NumberValueFormatter numberFormatter = new NumberValueFormatter();

    public CurrencyValueFormatter(String currencySign, boolean beforeValue) {
        this.currencySign = currencySign;
        this.beforeValue = beforeValue;
    }

    @Override
    public String getFormattedValue(float value) {
        String number = numberFormatter.getFormattedValue(value);
        return beforeValue ? currencySign + number : number + currencySign;
    }
}
