/*
 * Holds a pair of provider objects and a process-wide INSTANCE. INSTANCE is built reflectively
 * from AndroidComponentsImpl's no-argument constructor, but only when a main looper is available.
 */
package org.greenrobot.eventbus.android;

import androidx.media3.common.text.g;

import com.th3rdwave.safeareacontext.e;

public abstract class AndroidComponents {

    /**
     * INSTANCE is null both when no main looper exists and when construction fails.
     */
    public static final AndroidComponents INSTANCE = MainLooperChecker.isMainLooperAvailable()
            ? tryLoadAndroidComponentsImpl()
            : null;

    public final e provider;
    public final g mediaProvider;

    public AndroidComponents(e provider, g mediaProvider) {
        this.provider = provider;
        this.mediaProvider = mediaProvider;
    }

    private static AndroidComponents tryLoadAndroidComponentsImpl() {
        try {
            return (AndroidComponents) AndroidComponentsImpl.class.getConstructor().newInstance();
        } catch (Throwable e) {
            return null;
        }
    }
}
