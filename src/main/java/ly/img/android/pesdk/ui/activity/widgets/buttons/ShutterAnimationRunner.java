/*
 * Runnable that replays a ShutterButton's background frame animation from its start; a running
 * animation is stopped first because start leaves a running one as it is.
 */
package ly.img.android.pesdk.ui.activity.widgets.buttons;

public final class ShutterAnimationRunner implements Runnable {
  public final ShutterButton shutterButton;

  public ShutterAnimationRunner(ShutterButton shutterButton) {
    this.shutterButton = shutterButton;
  }

  @Override
  public final void run() {
    ShutterButton shutterButton = ShutterAnimationRunner.this.shutterButton;
    if (shutterButton.animation.isRunning()) {
      shutterButton.animation.stop();
    }
    shutterButton.animation.start();
  }
}
