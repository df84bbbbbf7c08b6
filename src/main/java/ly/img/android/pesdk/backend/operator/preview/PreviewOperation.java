package ly.img.android.pesdk.backend.operator.preview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.opengl.canvas.GlObject;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public abstract class PreviewOperation extends GlObject {

    /**
     * Current width of this {@link PreviewOperation}
     */
    public int width;

    /**
     * Current height of this {@link PreviewOperation}
     */
    public int height;

    public OperationManager outputTexture;
    public volatile boolean dirty = true;
    public boolean needsSetup = true;


    public int lastInputId = -1;
    public long lastInputTextureUID = -1L;

    /**
     * This binds the current instance to a {@link StateHandler}.
     *
     * @param stateHandler The current instance on {@link StateHandler}
     */
    public abstract void bindStateHandler(StateHandler stateHandler);

    /**
     * This should initialize all objects and gl buffers for later use
     */
    public abstract void init();

    /**
     * Renders the input.
     *
     * @return the output texture
     */
    @Nullable
    public abstract GlTexture render(@Nullable GlTexture input);

    /**
     * Runs setup lazily on first use and again after release. The operation is marked dirty when
     * the input texture id or uid changes.
     */
    public final GlTexture run(@Nullable GlTexture input) {
        if (needsSetup) {
            init();
            needsSetup = false;
        }

        // A null input is keyed as id 0 and uid 0, which differ from the initial -1 sentinels, so
        // the first null run still marks dirty.
        int inputKey = input == null ? 0 : input.getTextureId();
        long inputTextureUID = input == null ? 0L : input.uid;

        if (lastInputTextureUID != inputTextureUID || lastInputId != inputKey) {
            dirty = true;
        }

        lastInputId = inputKey;
        lastInputTextureUID = inputTextureUID;

        return render(input);
    }

    /**
     * Forces init to run again on the next run, since GL objects may be gone.
     */
    @Override
    public final void onRelease() {
        outputTexture = null;
        needsSetup = true;
    }

    @NonNull
    @Override
    public final String toString() {
        return "GlOperation{" +
                "id=" + getClass().getName() +
                "}";
    }

}
