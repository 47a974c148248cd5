package com.garleno.sdk.commons.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Map a field to a json object name
 * If <code>name</code> is not defined or is empty, the field's name will be used instead
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JsonName {
    // An empty name is the "unset" marker; jsonKeyOf then falls back to the field's own name.
    String name() default "";
}
