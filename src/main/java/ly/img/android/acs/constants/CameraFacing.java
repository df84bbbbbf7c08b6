/*
 * Chooses the side that Camera looks for; any value other than FRONT means a back camera.
 */
package ly.img.android.acs.constants;

/**
 * Which camera of the device takes the picture.
 */
public enum CameraFacing {
  BACK,
  FRONT
}
