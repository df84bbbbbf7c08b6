/*
 * Runtime retention keeps the annotation readable through reflection, and the target limits it to
 * fields.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ly.img.android.pesdk.backend.model.constant.RevertStrategy;

/**
 * Marks a plain field of a {@link Settings} class as part of its history, saved with the given
 * strategy.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RevertibleField {
  /**
   * A marked field without an explicit strategy uses PRIMITIVE, the same default that
   * settingsProperty uses.
   */
  RevertStrategy strategy() default RevertStrategy.PRIMITIVE;
}
