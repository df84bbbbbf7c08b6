package ly.img.android.pesdk.backend.model.chunk;

import org.jetbrains.annotations.Nullable;

/**
 * A RecyclableNode - a node that can be put in a recycle pool for garbage collection
 * when its no longer needed by any other object.
 */
public interface RecyclableNode {

    /**
     * This method is called when this node will returned to his pool for reusing.After this
     * call this object should be in a form that the garbage collector does not count any
     * references from this object.
     */
    void unlink();

    /**
     * Sets the next {@link RecyclableNode} node in the chain.
     * @param next the next node
     */
    void setNext(@Nullable RecyclableNode next);

    /**
     * Gets the next {@link RecyclableNode} node in the chain.
     * @return the next node
     */
    @Nullable
    RecyclableNode getNext();

    /**
     * Should recycle the {@link RecyclableNode} if its no more used
     */
    void recycle();
}
