/*
 * Declares a Guice binding annotation, kept at runtime, for fields, parameters or methods, visible
 * only inside its package.
 */
package com.appdynamics.platform.services.common.resources;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@interface RestResource {

}
