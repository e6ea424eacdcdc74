package com.appdynamics.ui.codegen.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotations for decorating Java classes and fields for AS3 code generation.
 *
 * By default a class/field annotated with this annotation is excluded from the generated AS3 models.
 */
@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AS3EumCodeGen {
    // Defaults to true, unlike AS3CodeGen and TSCodeGen. A bare @AS3EumCodeGen excludes the
    // element, and exclude = false must be written to include it.
    boolean exclude() default true;
}
