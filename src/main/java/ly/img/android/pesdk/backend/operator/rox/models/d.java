/*
 * Extends the chunk interface c with integer width and height getters, a boolean from a(), a float
 * from d(), and non-null j and b values from m() and s().
 */
package ly.img.android.pesdk.backend.operator.rox.models;

import ly.img.android.pesdk.backend.model.chunk.j;

import org.jetbrains.annotations.NotNull;

public interface d extends ly.img.android.pesdk.backend.model.chunk.c {
    boolean a();

    float d();

    int getHeight();

    int getWidth();

    @NotNull
    j m();

    @NotNull
    ly.img.android.pesdk.backend.model.chunk.b s();

}
