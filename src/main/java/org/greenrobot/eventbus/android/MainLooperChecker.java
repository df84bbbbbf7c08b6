package org.greenrobot.eventbus.android;

import java.lang.reflect.InvocationTargetException;

public final class MainLooperChecker {

    /**
     * Returns false when the Looper class or method is absent, or when getMainLooper returns null.
     */
    public static boolean isMainLooperAvailable() {
        try {
            // Looked up by reflection so this also runs where Android classes are absent
            Class<?> androidMainLooperClz = Class.forName("android.os.Looper");
            return androidMainLooperClz.getDeclaredMethod("getMainLooper")
                    .invoke(null) != null;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return false;
        }
    }
}
