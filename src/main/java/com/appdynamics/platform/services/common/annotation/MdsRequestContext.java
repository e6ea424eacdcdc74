package com.appdynamics.platform.services.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that must run inside an MDS request context; the MdsRequestContextInterceptor sets
 * the context up around the call.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MdsRequestContext {

    /**
     * Whether a call made as the system user runs with root rights.
     */
    boolean elevateToRootIfSystem() default false;

    /**
     * Whether the call impersonates the current controller user automatically.
     */
    boolean autoImpersonate() default false;
}
