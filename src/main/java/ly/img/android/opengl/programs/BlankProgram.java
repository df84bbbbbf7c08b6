/*
 * Texture program that passes 0 to its base constructor and adds nothing.
 */
package ly.img.android.opengl.programs;

public final class BlankProgram extends TextureProgramBase {
  public BlankProgram() {
    super(0);
  }
}
