/*
 * Camera maps each value to a platform flash mode and skips modes that the camera does not list.
 */
package ly.img.android.acs.constants;

/**
 * Flash light mode of the camera.
 */
public enum FlashMode {
  OFF,
  ON,
  AUTO
}
