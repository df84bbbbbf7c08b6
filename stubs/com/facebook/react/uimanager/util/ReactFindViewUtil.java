// Stand-in for React Native's ReactFindViewUtil: tells listeners when a view with a given nativeID is rendered.
package com.facebook.react.uimanager.util;

import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ReactFindViewUtil {
    public interface OnViewFoundListener {
        String getNativeId();

        void onViewFound(View view);
    }

    private static final List<OnViewFoundListener> mOnViewFoundListeners = new ArrayList<>();
    /** The nativeID prop of each view (RN keeps it in a view tag). */
    private static final Map<View, String> nativeIds = new WeakHashMap<>();

    /** What RN's view managers do for the nativeID prop: tag the view, then notify the listeners. */
    public static void setNativeId(View view, @Nullable String nativeId) {
        synchronized (nativeIds) {
            nativeIds.put(view, nativeId);
        }
        notifyViewRendered(view);
    }

    @Nullable
    public static String getNativeId(View view) {
        synchronized (nativeIds) {
            return nativeIds.get(view);
        }
    }

    @Nullable
    public static View findView(View root, String nativeId) {
        if (nativeId.equals(getNativeId(root))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findView(group.getChildAt(i), nativeId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static synchronized void addViewListener(OnViewFoundListener listener) {
        mOnViewFoundListeners.add(listener);
    }

    public static synchronized void removeViewListener(OnViewFoundListener listener) {
        mOnViewFoundListeners.remove(listener);
    }

    public static void notifyViewRendered(View view) {
        String nativeId = getNativeId(view);
        if (nativeId == null) {
            return;
        }
        List<OnViewFoundListener> found = new ArrayList<>();
        synchronized (ReactFindViewUtil.class) {
            for (OnViewFoundListener listener : mOnViewFoundListeners) {
                if (nativeId.equals(listener.getNativeId())) {
                    found.add(listener);
                }
            }
            mOnViewFoundListeners.removeAll(found);
        }
        for (OnViewFoundListener listener : found) {
            listener.onViewFound(view);
        }
    }
}
