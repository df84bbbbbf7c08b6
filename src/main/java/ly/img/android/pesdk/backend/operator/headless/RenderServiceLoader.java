/*
 * Checks once, during class initialisation, whether the RenderService class can be loaded by name,
 * and keeps either that class or null, plus a flag that is true only when loading succeeded.
 */
package ly.img.android.pesdk.backend.operator.headless;

import org.jetbrains.annotations.Nullable;

public final class RenderServiceLoader {
    // Forward reference to RenderService
    public static @Nullable final Class<?> renderServiceClass;
    public static final boolean renderServiceAvailable;

    static {
        Class<?> renderServiceClass1;
        try {
            renderServiceClass1 = Class.forName("ly.img.android.pesdk.backend.operator.headless.RenderService");
        } catch (ClassNotFoundException e) {
            renderServiceClass1 = null;
        }
        renderServiceClass = renderServiceClass1;
        renderServiceAvailable = renderServiceClass != null;
    }
}
