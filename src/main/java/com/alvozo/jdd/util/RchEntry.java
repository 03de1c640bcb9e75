package com.alvozo.jdd.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as relevant for processing RCH.
 *
 * To be used only inside Enums marked with {@link RchContributor}.
 * <p>
 * If a cause is needed to show a different text in the UI from the identifying
 * enum for the frontend code. Otherwise, just the enum value of the annotated
 * field is displayed.
 *
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface RchEntry {
  /**
   * Specifies the cause that can be shown to user optionally, if needed
   */
  String cause() default "";
}
