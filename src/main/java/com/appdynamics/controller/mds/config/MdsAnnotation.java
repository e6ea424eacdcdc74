package com.appdynamics.controller.mds.config;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Mds environment marker annotation.  On injection, the MDS-backed
 * implementation of the underlying interface is used.
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface MdsAnnotation {
}
