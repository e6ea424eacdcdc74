package com.appdynamics.ui.codegen.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotations for decorating Java classes and methods, so that they can be converted to a corresponding AS3 class
 * and method.
 */
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AS3CodeGen {
    // False by default, so an annotated element takes part in generation unless exclude is set.
    boolean exclude() default false;
    // An opt-in flag that stays false unless set explicitly on the annotation.
    boolean allowEnumArray() default false;
}
