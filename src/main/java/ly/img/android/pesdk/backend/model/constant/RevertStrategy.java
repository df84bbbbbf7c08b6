package ly.img.android.pesdk.backend.model.constant;

/**
 * How a settings value is saved into the history and put back on undo/redo.
 */
public enum RevertStrategy {
  /**
   * Not part of the history: undo and redo leave the value as it is.
   */
  NONE,
  /**
   * The value itself is kept in the history; fit for immutable values.
   */
  PRIMITIVE,
  /**
   * A copy of the value is kept in the history, so later changes to the object don't reach it.
   */
  CLONE_REVERT,
  /**
   * A list of settings: each element's own state is kept in the history.
   */
  SETTINGS_LIST_REVERT
}
