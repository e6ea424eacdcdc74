package com.fenvetra.ee.controller.api.dto.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gives the field number a field takes in the generated protobuf message.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldPosition {
    /**
     * The protobuf field number.
     */
    int value();

    /**
     * True when the field is a map and is generated as a list of key/value entries.
     */
    boolean isMap() default false;
}
