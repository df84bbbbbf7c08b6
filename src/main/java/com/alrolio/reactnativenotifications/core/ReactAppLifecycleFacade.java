/*
 * Turns the React context's host lifecycle events into visibility state and visibility callbacks.
 * init must run with the running context first; until then getRunningReactContext returns null and
 * isReactInitialized returns false. Resume marks the app visible and not destroyed, pause marks it
 * invisible, and destroy marks it invisible and destroyed. Listeners are told only when the state
 * actually changes, so repeated resumes or pauses raise no second event.
 */
package com.alrolio.reactnativenotifications.core;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Follows the React context's host lifecycle: resumed means visible, destroyed means the app's
 * activity is gone until React starts again.
 */
public class ReactAppLifecycleFacade implements AppLifecycleFacade {

    private ReactContext mReactContext;
    private boolean mIsVisible;
    private boolean mIsDestroyed;
    /**
     * Copy-on-write lets a listener remove itself while it is being notified, as
     * PushNotification's one-shot listener does, without breaking the loop; a listener added twice
     * is kept once.
     */
    private final Set<AppVisibilityListener> mListeners = new CopyOnWriteArraySet<>();

    public void init(ReactContext reactContext) {
        mReactContext = reactContext;
        reactContext.addLifecycleEventListener(new LifecycleEventListener() {
            @Override
            public void onHostResume() {
                switchToVisible();
            }

            @Override
            public void onHostPause() {
                switchToInvisible();
            }

            @Override
            public void onHostDestroy() {
                switchToInvisible();
                // Set after switchToInvisible, and the flag stays true until the next resume
                // clears it in switchToVisible.
                mIsDestroyed = true;
            }
        });
    }

    @Override
    public boolean isReactInitialized() {
        // Needs both a context from init and an active React instance inside it.
        return mReactContext != null && mReactContext.hasActiveReactInstance();
    }

    @Override
    public ReactContext getRunningReactContext() {
        return mReactContext;
    }

    @Override
    public boolean isAppVisible() {
        return mIsVisible;
    }

    @Override
    public boolean isAppDestroyed() {
        return mIsDestroyed;
    }

    @Override
    public void addVisibilityListener(AppVisibilityListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeVisibilityListener(AppVisibilityListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The check and the update run under the object's lock, so two threads cannot both see the old
     * state and notify twice.
     */
    private synchronized void switchToVisible() {
        if (!mIsVisible) {
            mIsVisible = true;
            mIsDestroyed = false;
            for (AppVisibilityListener listener : mListeners) {
                listener.onAppVisible();
            }
        }
    }

    private synchronized void switchToInvisible() {
        if (mIsVisible) {
            mIsVisible = false;
            for (AppVisibilityListener listener : mListeners) {
                listener.onAppNotVisible();
            }
        }
    }
}
