/*
 * Package-private Guice binding annotation kept at runtime, used on a field, parameter or method
 * so its binding is distinct from unqualified bindings of the same type.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
@interface ApplicationDiagnosticDataCreateEntityLockHelper {
}
