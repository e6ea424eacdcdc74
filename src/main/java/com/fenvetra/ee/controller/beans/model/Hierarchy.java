/*
 * Runtime-retained annotation for types or fields that carries an array of EntityType values,
 * which reflection code can read at runtime.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.constants.EntityType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.TYPE, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Hierarchy {

	EntityType[] value();
}
