// Stand-in for MPAndroidChart 3.1 (not served): a line's entries and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    private List<Entry> mEntries;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private float mLineWidth = 2.5f;
    private int mCircleColor = Color.rgb(140, 234, 255);
    private float mCircleRadius = 8f;
    private int mCircleHoleColor = Color.WHITE;
    private float mCircleHoleRadius = 4f;
    private int mHighLightColor = Color.rgb(255, 187, 115);
    private float mHighlightLineWidth = 0.5f;
    private boolean mDrawValues = true;
    private boolean mDrawIcons = true;
    private boolean mDrawFilled;
    private boolean mDrawHorizontalHighlightIndicator = true;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;

    public LineDataSet(List<Entry> yVals, String label) {
        mEntries = yVals == null ? new ArrayList<>() : yVals;
        mLabel = label;
    }

    public void setValues(List<Entry> values) {
        mEntries = values == null ? new ArrayList<>() : values;
    }

    public List<Entry> getValues() {
        return mEntries;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    @Override
    public int getEntryIndex(Entry e) {
        return mEntries.indexOf(e);
    }

    /**
     * Circle, fill, value, icon and highlight settings are only stored; this stub's chart never
     * reads them, unlike MPAndroidChart, which draws with them.
     */
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public void setDrawIcons(boolean enabled) { mDrawIcons = enabled; }
    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }
    public void setDrawHorizontalHighlightIndicator(boolean enabled) { mDrawHorizontalHighlightIndicator = enabled; }
    public void setColor(int color) { mColor = color; }
    public int getColor() { return mColor; }
    public void setLineWidth(float width) { mLineWidth = width; }
    public float getLineWidth() { return mLineWidth; }
    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }
    public void setDrawCircleHole(boolean enabled) { mDrawCircleHole = enabled; }
    public void setCircleColor(int color) { mCircleColor = color; }
    public void setCircleRadius(float radius) { mCircleRadius = radius; }
    public void setCircleHoleColor(int color) { mCircleHoleColor = color; }
    public void setCircleHoleRadius(float radius) { mCircleHoleRadius = radius; }
    public void setHighLightColor(int color) { mHighLightColor = color; }
    public void setHighlightLineWidth(float width) { mHighlightLineWidth = width; }
}
