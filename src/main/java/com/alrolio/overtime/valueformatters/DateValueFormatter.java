/*
 * Maps an axis position back to the point at that index in the LineDataSet given to the
 * constructor and returns its label. This assumes the x values are point indices. Positions out of
 * range, points without EntryData and points with a null label all give an empty string.
 */
package com.alrolio.overtime.valueformatters;

import com.alrolio.overtime.EntryData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * X-axis labels for date series: the label of the point at that index, as JS formatted it.
 */
public class DateValueFormatter extends ValueFormatter {
    private final LineDataSet dataSet;

    public DateValueFormatter(LineDataSet dataSet) {
        this.dataSet = dataSet;
    }

    @Override
    public String getFormattedValue(float value) {
        // Rounds to the nearest point: 2.4 gives index 2, while 2.5 and 2.6 give index 3.
        int index = Math.round(value);
        if (index < 0 || index >= dataSet.getEntryCount()) {
            return "";
        }
        Entry entry = dataSet.getEntryForIndex(index);
        Object data = entry.getData();
        return data instanceof EntryData && ((EntryData) data).label != null ? ((EntryData) data).label : "";
    }
}
