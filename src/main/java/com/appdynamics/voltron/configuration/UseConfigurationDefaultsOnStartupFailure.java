package com.appdynamics.voltron.configuration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a configuration class: when its configuration cannot be read at startup, the class defaults
 * are used instead of failing.
 */
@Documented
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface UseConfigurationDefaultsOnStartupFailure {
}
