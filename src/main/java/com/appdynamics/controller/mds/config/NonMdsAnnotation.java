/*
 * Guice binding annotation, retained at runtime, used to qualify injected bindings.
 */
package com.appdynamics.controller.mds.config;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface NonMdsAnnotation {
}
