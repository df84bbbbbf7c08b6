/*
 * Holds one eagerly created instance, exposed through the static INSTANCE field.
 */
package ly.img.android.pesdk.utils;

import org.jetbrains.annotations.NotNull;

/**
 * Simple static shared instance.
 */
public final class SharedInstance {
    @NotNull
    public static final SharedInstance INSTANCE = new SharedInstance();
}
