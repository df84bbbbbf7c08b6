// Stand-in for React Native's ViewManager: makes a view for JS and sets its props through its @ReactProp setters.
package com.facebook.react.uimanager;

import android.view.View;
import androidx.annotation.Nullable;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.uimanager.annotations.ReactProp;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View, C extends ReactShadowNode> extends BaseJavaModule {
    @Override
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        // Sets neither the view id nor the first props, unlike React Native's createView, which
        // takes the tag and props and does both.
        T view = createViewInstance(reactContext);
        addEventEmitters(reactContext, view);
        return view;
    }

    protected void addEventEmitters(ThemedReactContext reactContext, T view) {
    }

    /** Sets each prop through the setter whose @ReactProp has its name; a null value sets the default. */
    public void updateProperties(T view, ReadableMap props) {
        ReadableMapKeySetIterator it = props.keySetIterator();
        while (it.hasNextKey()) {
            String name = it.nextKey();
            Method setter = findSetter(name);
            if (setter == null) {
                continue;
            }
            try {
                setter.setAccessible(true);
                setter.invoke(this, view, propValue(setter, props, name));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Error while updating prop " + name, e);
            }
        }
        onAfterUpdateTransaction(view);
    }

    @Nullable
    private Method findSetter(String name) {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                ReactProp prop = m.getAnnotation(ReactProp.class);
                // Only two-parameter @ReactProp setters match, searched again for each prop; React
                // Native also finds @ReactPropGroup setters and caches setters per class.
                if (prop != null && prop.name().equals(name) && m.getParameterTypes().length == 2) {
                    return m;
                }
            }
        }
        return null;
    }

    @Nullable
    private static Object propValue(Method setter, ReadableMap props, String name) {
        ReactProp prop = setter.getAnnotation(ReactProp.class);
        // customType is never read, so a Color prop reaches its setter unconverted, where React
        // Native first turns it into a color int.
        Class<?> type = setter.getParameterTypes()[1];
        boolean isNull = props.isNull(name);
        if (type == boolean.class) {
            return isNull ? prop.defaultBoolean() : props.getBoolean(name);
        } else if (type == int.class) {
            return isNull ? prop.defaultInt() : props.getInt(name);
        } else if (type == long.class) {
            return isNull ? prop.defaultLong() : props.getLong(name);
        } else if (type == float.class) {
            return isNull ? prop.defaultFloat() : (float) props.getDouble(name);
        } else if (type == double.class) {
            return isNull ? prop.defaultDouble() : props.getDouble(name);
        } else if (isNull) {
            return null;
        } else if (type == Integer.class) {
            return props.getInt(name);
        } else if (type == Boolean.class) {
            return props.getBoolean(name);
        } else if (type == Double.class) {
            return props.getDouble(name);
        } else if (type == Float.class) {
            return (float) props.getDouble(name);
        } else if (type == String.class) {
            return props.getString(name);
        } else if (type == ReadableArray.class) {
            return props.getArray(name);
        } else if (type == ReadableMap.class) {
            return props.getMap(name);
        }
        return props.getType(name) == ReadableType.Map ? props.getMap(name) : props.toHashMap().get(name);
    }

    protected void onAfterUpdateTransaction(T view) {
    }

    public void onDropViewInstance(T view) {
    }

    public void receiveCommand(T root, String commandId, @Nullable ReadableArray args) {
    }

    @Deprecated
    public void receiveCommand(T root, int commandId, @Nullable ReadableArray args) {
    }

    @Nullable
    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    @Nullable
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return null;
    }

    @Nullable
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    @Nullable
    public Map<String, Object> getExportedViewConstants() {
        return null;
    }
}
