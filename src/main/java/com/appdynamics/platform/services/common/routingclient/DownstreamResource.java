package com.appdynamics.platform.services.common.routingclient;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Qualifies the routing proxy of a resource another service serves (see
 * {@link DynamicRoutingProxyModule}). Inject {@code @DownstreamResource R} to call resource R
 * wherever it is served, without this service binding R itself.
 */
@BindingAnnotation
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DownstreamResource {
}
