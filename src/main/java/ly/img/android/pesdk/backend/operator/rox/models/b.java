/*
 * Extends the chunk interface c with one accessor, r(), which returns a non-null a.
 */
package ly.img.android.pesdk.backend.operator.rox.models;

import org.jetbrains.annotations.NotNull;

public interface b extends ly.img.android.pesdk.backend.model.chunk.c {
    @NotNull
    a r();
}
