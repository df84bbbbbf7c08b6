package ly.img.android.pesdk.utils;

/**
 * Callback set used by {@link DelayedNotifier}.
 */
public final class WeakCallbackSet extends WeakCallSet {

}
