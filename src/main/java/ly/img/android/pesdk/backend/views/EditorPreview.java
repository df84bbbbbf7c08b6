/*
 * Gives code that holds the preview view a way to reach the editor's show state.
 */
package ly.img.android.pesdk.backend.views;

import ly.img.android.pesdk.backend.model.state.EditorShowState;

/**
 * The editor's preview view (the GL surface, {@link GlGround}): the editor screen finds it in its
 * view tree and reaches the show state through it.
 */
public interface EditorPreview {

  EditorShowState getShowState();

}
