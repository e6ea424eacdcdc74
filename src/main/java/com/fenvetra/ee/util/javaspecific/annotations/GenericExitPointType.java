package com.fenvetra.ee.util.javaspecific.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an exit point type constant handled by a generic exit point delegate: the delegate class,
 * whether calls are synchronous and the first agent version supporting it.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface GenericExitPointType
{
    String delegateClassName();

    boolean isSynchronous() default true;

    String supportedVersion() default "";
}
