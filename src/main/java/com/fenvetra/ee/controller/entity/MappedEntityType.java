/*
 * Runtime-visible annotation that tags an entity class with one EntityType, as
 * MachineInstanceEntity does with MACHINE_INSTANCE.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.EntityType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MappedEntityType {

	EntityType value();
}
