/*
 * Registers LineChartView with React Native under the name "LineChartView" and creates one view
 * per JavaScript component. The chartDataProps and chartGridProps maps pass unchanged to the
 * view's setters, and the exported event table links the event names the view sends to JavaScript
 * handler props.
 */
package com.alrolio.overtime;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class LineChartViewManager extends SimpleViewManager<LineChartView> {

    private static final String REACT_CLASS = "LineChartView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public LineChartView createViewInstance(ThemedReactContext context) {
        return new LineChartView(context);
    }

    /**
     * Each native name passed to receiveEvent maps to a bubbled JavaScript prop, so valueSelection
     * reaches JavaScript as onSelection; these keys must match the strings LineChartView sends
     * exactly.
     */
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.builder()
                .put("valueSelection", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onSelection")))
                .put("chartLayout", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onChartLayout")))
                .put("dragEnded", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onDragEnded")))
                .put("dragStarted", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onDragStarted")))
                .build();
    }

    /**
     * Each new chartDataProps map rebuilds the chart's data and leads to a chartLayout event.
     */
    @ReactProp(name = "chartDataProps")
    public void setChartData(LineChartView view, ReadableMap args) {
        view.setDataProps(args);
    }

    @ReactProp(name = "chartGridProps")
    public void setChartGrid(LineChartView view, ReadableMap args) {
        view.setGridProps(args);
    }
}
