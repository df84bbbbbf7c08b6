package ly.img.internal.sdk_init;

/**
 * Empty placeholder class.
 */
public final class EmptySdkInitH {
}
