package com.fenvetra.ee.controller.beans.shared;

import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the contextual logging type of a request handler class; read at run time by the handler
 * base class.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MappedContextualLoggingType {

    ContextualLoggingType value();
}
