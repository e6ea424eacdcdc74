/*
 * Runtime-retained annotation for types or fields that pairs one GlobalConfig with an array of
 * SubConfig entries, readable through reflection.
 */
package com.fenvetra.ee.controller.beans.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.TYPE, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface HierarchicalConfig {

	GlobalConfig globalConfig();

	SubConfig[] subConfig();
}
