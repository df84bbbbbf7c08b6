/*
 * Registers the gradient view under the JS name BVLinearGradient and passes each prop straight to
 * the matching LinearGradientView setter. React Native calls a setter when its prop is set,
 * changed or removed. On removal, array props arrive as null, which the view turns into its
 * defaults, and useAngle and angle take their declared defaults. Every setter makes the view
 * rebuild its shader.
 */
package com.selvaren;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * Makes the linear-gradient view for JS and hands its props on to it.
 */
public class LinearGradientManager extends SimpleViewManager<LinearGradientView> {
    /**
     * Must match the component name JS uses; the PROP_ strings must match the JS prop keys.
     */
    public static final String REACT_CLASS = "BVLinearGradient";
    public static final String PROP_COLORS = "colors";
    public static final String PROP_LOCATIONS = "locations";
    public static final String PROP_START_POINT = "startPoint";
    public static final String PROP_END_POINT = "endPoint";
    public static final String PROP_USE_ANGLE = "useAngle";
    public static final String PROP_ANGLE = "angle";
    public static final String PROP_ANGLE_CENTER = "angleCenter";
    public static final String PROP_BORDER_RADII = "borderRadii";

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @NonNull
    @Override
    protected LinearGradientView createViewInstance(@NonNull ThemedReactContext context) {
        // A new view per instance, drawn with the view's own defaults until props arrive.
        return new LinearGradientView(context);
    }

    @ReactProp(name = PROP_COLORS)
    public void setColors(LinearGradientView gradientView, @Nullable ReadableArray colors) {
        // One int colour per stop; fewer than two colours leaves the view with no gradient.
        gradientView.setColors(colors);
    }

    @ReactProp(name = PROP_LOCATIONS)
    public void setLocations(LinearGradientView gradientView, @Nullable ReadableArray locations) {
        // Must be null or have as many entries as colors, or the view draws no gradient.
        gradientView.setLocations(locations);
    }

    @ReactProp(name = PROP_START_POINT)
    public void setStartPosition(LinearGradientView gradientView, @Nullable ReadableArray startPos) {
        // Fractions [x, y] of the view's width and height, not pixels.
        gradientView.setStartPosition(startPos);
    }

    @ReactProp(name = PROP_END_POINT)
    public void setEndPosition(LinearGradientView gradientView, @Nullable ReadableArray endPos) {
        gradientView.setEndPosition(endPos);
    }

    @ReactProp(name = PROP_USE_ANGLE, defaultBoolean = false)
    public void setUseAngle(LinearGradientView gradientView, boolean useAngle) {
        // Turning this on makes the view ignore the start and end points in favour of angle and
        // angleCenter.
        gradientView.setUseAngle(useAngle);
    }

    @ReactProp(name = PROP_ANGLE, defaultFloat = 45.0f)
    public void setAngle(LinearGradientView gradientView, float angle) {
        // 45 applies when angle is unset, matching the view's initial value.
        gradientView.setAngle(angle);
    }

    @ReactProp(name = PROP_ANGLE_CENTER)
    public void setAngleCenter(LinearGradientView gradientView, @Nullable ReadableArray in) {
        // Fractions of the view's size, read only while useAngle is true.
        gradientView.setAngleCenter(in);
    }

    @ReactProp(name = PROP_BORDER_RADII)
    public void setBorderRadii(LinearGradientView gradientView, @Nullable ReadableArray borderRadii) {
        // Eight dp values, two per corner, which the view converts to px.
        gradientView.setBorderRadii(borderRadii);
    }
}
