/*
 * Runtime-retained Guice binding annotation for fields and parameters, selecting the binding
 * qualified as the controller data source.
 */
package com.appdynamics.platform;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@BindingAnnotation
public @interface ControllerDataSource {
}
