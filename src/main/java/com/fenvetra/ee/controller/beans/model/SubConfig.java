/*
 * A runtime-retained annotation for types and fields that pairs a sub-hierarchical config entity
 * class with its persistent DTO class, so reflection can read the pair.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.entity.ASubHierarchicalConfigEntity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SubConfig {
    Class<? extends ASubHierarchicalConfigEntity> entity();

    Class<? extends APersistentObject> dto();
}
