/*
 * Deprecated abstract callback whose subclasses supply onStart and onStop hooks.
 */
package ly.img.android.acs;

@Deprecated
public abstract class CameraCallback {

    public abstract void onStart();

    public abstract void onStop();
}
