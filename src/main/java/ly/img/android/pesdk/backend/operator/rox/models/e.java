/*
 * Extends the chunk interface c with f() and h(texture), both returning a non-null c, and n, which
 * takes a boolean.
 */
package ly.img.android.pesdk.backend.operator.rox.models;

import ly.img.android.opengl.textures.f;

import org.jetbrains.annotations.NotNull;

public interface e extends ly.img.android.pesdk.backend.model.chunk.c {

    @NotNull
    c f();

    @NotNull
    c h(@NotNull f texture);

    void n(boolean dirty);

}
