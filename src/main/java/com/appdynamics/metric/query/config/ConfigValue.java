package com.appdynamics.metric.query.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a metric query configuration getter with the name of the configuration item it reads and
 * the value used while the item is not set.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ConfigValue {
    String key();

    String defaultValue() default "";
}
