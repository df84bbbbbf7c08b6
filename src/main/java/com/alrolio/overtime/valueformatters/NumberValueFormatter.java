/*
 * Scales the value and keeps at most one decimal with the "#.#" pattern. For example, 1500000
 * gives "1.5M", 12345 gives "12.3k", 999 gives "999" and -2000 gives "-2k".
 */
package com.alrolio.overtime.valueformatters;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

/**
 * Axis labels as short numbers: thousands as "k" and millions as "M", at most one decimal.
 */
public class NumberValueFormatter extends ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("#.#");

    @Override
    public String getFormattedValue(float value) {
        float abs = Math.abs(value);
        // Thresholds are tested on the absolute value so negative numbers get suffixes too. The
        // division keeps the sign.
        if (abs >= 1_000_000f) {
            return format.format(value / 1_000_000f) + "M";
        }
        if (abs >= 1_000f) {
            return format.format(value / 1_000f) + "k";
        }
        return format.format(value);
    }
}
