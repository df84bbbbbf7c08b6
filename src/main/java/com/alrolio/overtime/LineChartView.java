/*
 * Turns MPAndroidChart's LineChart into a React Native view that is configured from two maps sent
 * from JavaScript, one for grid and axis settings and one for data and styling. setDataProps fills
 * a single LineDataSet that the constructor creates once and keeps, and setGridProps hands that
 * same instance to the date formatter. After each data change, notifyDataSetChanged reports the
 * chart's content margins to JavaScript. Selection and drag callbacks share currentIndex to send
 * the selected position as events. Every event casts getContext() to ReactContext, so the view
 * must be created with one.
 */
package com.alrolio.overtime;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.alrolio.overtime.valueformatters.CurrencyValueFormatter;
import com.alrolio.overtime.valueformatters.DateValueFormatter;
import com.alrolio.overtime.valueformatters.NumberValueFormatter;

import java.util.ArrayList;
import java.util.Locale;

public class LineChartView extends LineChart implements OnChartValueSelectedListener, OnChartGestureListener {

    /**
     * Converts pixel values to density-independent units before they are sent to JavaScript; for
     * example, a 300 px width at density 2.0 is reported as 150.
     */
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /**
     * The only data set this chart holds; it is reused across setDataProps calls, and the date
     * axis formatter is given this same instance.
     */
    private LineDataSet dataSet;
    /**
     * Index of the last selected entry, or -1 before any selection or when the chart has no data
     * set; onValueSelected writes it and the gesture callbacks read it.
     */
    private int currentIndex = -1;
    /**
     * Whether a selection triggers haptic feedback; it stays on until setGridProps receives
     * feedbackVibration.
     */
    private boolean feedback = true;

    public LineChartView(Context context) {
        super(context);
        // Starts with no values and no label, so the set exists before any props arrive.
        dataSet = new LineDataSet(null,null);
        setup();
    }

    /**
     * Registers this view as both the value-selection listener and the gesture listener; dragging
     * is enabled while scaling and pinch zoom are off.
     */
    private void setup() {
        setBackgroundColor(Color.WHITE);
        getDescription().setEnabled(false);
        setTouchEnabled(true);

        setOnChartValueSelectedListener(this);
        setOnChartGestureListener(this);

        setDragEnabled(true);
        setScaleEnabled(false);
        setPinchZoom(false);

        // Legend form NONE hides the colored key box beside the data set label.
        getLegend().setForm(Legend.LegendForm.NONE);
    }

    /**
     * Only keys present in args change their settings, except for fixed choices such as a bottom x
     * axis and a disabled right axis, and the y minimum, which falls back to 0 when yAxis has no
     * min.
     */
    public void setGridProps(ReadableMap args) {
        if (args.hasKey("feedbackVibration"))
            feedback = args.getBoolean("feedbackVibration");

        XAxis x = getXAxis();
        YAxis y = getAxisLeft();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        y.setXOffset(8);
        getAxisRight().setEnabled(false);

        if (args.hasKey("gridColor")) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
            // bad color fails the whole prop update.
            int c = Color.parseColor(args.getString("gridColor"));
            x.setGridColor(c);
            y.setGridColor(c);
        }
        if (args.hasKey("labelsColor")) {
            int c = Color.parseColor(args.getString("labelsColor"));
            x.setTextColor(c);
            y.setTextColor(c);
        }

        // Swaps in the renderer that draws two-line labels and the top and bottom frame lines,
        // built from the chart's current view port, x axis and left-axis transformer.
        setXAxisRenderer(new RNChartsXAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer));

        if (args.hasKey("yAxis")) {
            ReadableMap axis = args.getMap("yAxis");
            if (axis != null) {
                if (axis.hasKey("min")) {
                    y.setAxisMinimum((float)axis.getDouble("min"));
                } else
                    y.setAxisMinimum(0);
                if (axis.hasKey("max"))
                    y.setAxisMaximum((float)axis.getDouble("max"));
                if (axis.hasKey("count"))
                    y.setLabelCount(axis.getInt("count"), true);
            }
        }
        // Only the label count comes from xAxis here; its formatter is chosen by setValueFormatter
        // below.
        ReadableMap axis = args.getMap("xAxis");
        if (axis != null && axis.hasKey("count"))
            x.setLabelCount(axis.getInt("count"), true);


        setValueFormatter(args, "yAxis");
        setValueFormatter(args, "xAxis");
    }

    /**
     * Replaces the values and styling of the shared data set and then sets a new LineData, and
     * setData in turn calls notifyDataSetChanged, which sends chartLayout.
     */
    public void setDataProps(ReadableMap args) {
        dataSet.setValues(getDataList(args));
        dataSet.setDrawValues(false);
        dataSet.setDrawIcons(false);
        dataSet.setDrawFilled(false);
        // On selection, only the vertical highlight line is drawn.
        dataSet.setDrawHorizontalHighlightIndicator(false);

        if (args.hasKey("dataLine")) {
            ReadableMap line = args.getMap("dataLine");
            if (line != null) {
                if (line.hasKey("color"))
                    dataSet.setColor(Color.parseColor(line.getString("color")));
                if (line.hasKey("width"))
                    dataSet.setLineWidth((float)line.getDouble("width"));
            }
        }
        // Circles and holes are drawn only when a dataPoint map is present; otherwise both are
        // switched off.
        if (args.hasKey("dataPoint")) {
            dataSet.setDrawCircles(true);
            dataSet.setDrawCircleHole(true);
            ReadableMap p = args.getMap("dataPoint");
            if (p != null) {
                if (p.hasKey("color"))
                    dataSet.setCircleColor(Color.parseColor(p.getString("color")));
                if (p.hasKey("radius"))
                    dataSet.setCircleRadius((float)p.getDouble("radius"));
                if (p.hasKey("holeColor"))
                    dataSet.setCircleHoleColor(Color.parseColor(p.getString("holeColor")));
                if (p.hasKey("holeRadius")) {
                    dataSet.setDrawCircleHole(true);
                    dataSet.setCircleHoleRadius((float)p.getDouble("holeRadius"));
                }
            }
        } else {
            dataSet.setDrawCircles(false);
            dataSet.setDrawCircleHole(false);
        }

        if (args.hasKey("selectionLine")) {
            ReadableMap line = args.getMap("selectionLine");
            if (line != null) {
                if (line.hasKey("color"))
                    dataSet.setHighLightColor(Color.parseColor(line.getString("color")));
                if (line.hasKey("width"))
                    dataSet.setHighlightLineWidth((float)line.getDouble("width"));
            }
        }

        // The animation value is in seconds and is converted to milliseconds; for example, 0.5
        // becomes a 500 ms y-axis animation with ease-out-sine.
        if (args.hasKey("animation"))
            animateY((int)(args.getDouble("animation") * 1000), Easing.EaseOutSine);

        LineData data = new LineData(dataSet);
        setData(data);
    }

    /**
     * Each non-null item gives a value and an EntryData built from its label and optional
     * metaData. The x value is the item's array position, so a null item leaves a gap: items [a,
     * null, b] get x values 0 and 2. A missing data array gives an empty list.
     */
    static ArrayList<Entry> getDataList(ReadableMap args) {
        ArrayList<Entry> values = new ArrayList<>();
        ReadableArray list = args.getArray("data");
        if (list == null)
            return values;

        for (int i = 0; i < list.size(); i++) {
            ReadableMap item = list.getMap(i);
            if (item != null) {
                String metadata = null;
                if (item.hasKey("metaData"))
                    metadata = item.getString("metaData");
                EntryData data = new EntryData(item.getString("label"), metadata);
                float value = (float)item.getDouble("value");
                values.add(new Entry(i, value, data));
            }
        }
        return values;
    }

    /**
     * The key "xAxis" selects the x axis and any other key selects the left y axis. Nothing
     * changes when the map or its valueFormat is missing. For "currency" without a currency map or
     * with an empty sign, the axis keeps its previous formatter, and any unknown format gets
     * NumberValueFormatter.
     */
    private void setValueFormatter(ReadableMap root, String key) {
        ReadableMap map = root.getMap(key);
        if (map == null)
            return;
        String type = map.getString("valueFormat");
        if (type == null)
            return;

        AxisBase axis = key.equalsIgnoreCase("xAxis") ? getXAxis() : getAxisLeft();

        // Lowercasing with Locale.ENGLISH keeps format matching independent of the device locale.
        switch (type.toLowerCase(Locale.ENGLISH)) {
            case "date":
                axis.setValueFormatter(new DateValueFormatter(dataSet));
                break;
            case "currency":
                ReadableMap currencyData = map.getMap("currency");
                if (currencyData != null) {
                    String currencySign = currencyData.getString("sign");
                    boolean beforeValue = currencyData.getBoolean("beforeValue");
                    if (!TextUtils.isEmpty(currencySign)) {
                        CurrencyValueFormatter formatter = new CurrencyValueFormatter(currencySign, beforeValue);
                        axis.setValueFormatter(formatter);
                    }
                }
                break;
            default:
                axis.setValueFormatter(new NumberValueFormatter());
        }
    }

    /**
     * Once the library has recomputed offsets for the new data, the resulting margins are reported
     * to JavaScript.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        onChartLayout();
    }

    /**
     * Margins are the distances from the view edges to the content rectangle, converted to dp. For
     * example, width 1080, content left 120 and content right 1040 at density 3 give leftMargin
     * 40, rightMargin about 13.33 and width 360. Nothing is sent while the chart width is still 0.
     */
    private void onChartLayout() {
        ViewPortHandler port = getViewPortHandler();
        float width = port.getChartWidth();
        if (width > 0) {
            float left = port.getContentRect().left / DENSITY;
            float right = (width - port.getContentRect().right) / DENSITY;
            WritableMap map = Arguments.createMap();
            map.putDouble("rightMargin", right);
            map.putDouble("leftMargin", left);
            map.putDouble("width", width / DENSITY);
            ReactContext ctx = (ReactContext)getContext();
            ctx.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "chartLayout", map);
        }
    }

    /**
     * Finds the entry's position in the first data set, stores it in currentIndex, and sends it
     * with the highlight's x pixel position in dp as valueSelection, vibrating only if feedback is
     * on.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        WritableMap event = Arguments.createMap();

        ILineDataSet set = getData().getDataSetByIndex(0);
        if (set == null) {
            currentIndex = -1;
            return;
        }

        int idx = currentIndex = set.getEntryIndex(e);
        event.putInt("index", idx);
        event.putDouble("x", h.getXPx() / DENSITY);

        ReactContext ctx = (ReactContext)getContext();
        ctx.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "valueSelection", event);
        if (feedback)
            performHapticFeedback(1);
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Sends the index selected before this gesture, or -1 if nothing has been selected yet.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        WritableMap event = Arguments.createMap();
        event.putInt("index", currentIndex);

        ReactContext ctx = (ReactContext)getContext();
        ctx.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "dragStarted", event);
    }

    /**
     * Sends the index reached during the gesture; it is skipped while currentIndex is -1.
     */
    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        if (currentIndex == -1)
            return;
        WritableMap event = Arguments.createMap();
        event.putInt("index", currentIndex);

        ReactContext ctx = (ReactContext)getContext();
        ctx.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "dragEnded", event);
    }

    /**
     * The remaining gesture callbacks are required by the interface but send no events.
     */
    @Override
    public void onChartLongPressed(MotionEvent me) { }

    @Override
    public void onChartDoubleTapped(MotionEvent me) { }

    @Override
    public void onChartSingleTapped(MotionEvent me) { }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) { }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) { }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) { }

}
