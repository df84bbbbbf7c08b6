// Stand-in for React Native's NativeViewHierarchyManager: the native views of the running app by React tag.
package com.facebook.react.uimanager;

import android.util.SparseArray;
import android.view.View;

public class NativeViewHierarchyManager {
    private final SparseArray<View> mTagsToViews = new SparseArray<>();

    /** Called as the host creates a view for JS (here: by whoever makes a view for a tag). */
    public synchronized void addView(int tag, View view) {
        view.setId(tag);
        mTagsToViews.put(tag, view);
    }


    public synchronized View resolveView(int tag) {
        View view = mTagsToViews.get(tag);
        if (view == null) {
            throw new IllegalViewOperationException("Trying to resolve view with tag " + tag + " which doesn't exist");
        }
        return view;
    }
}
