/*
 * Runtime-retained annotation for classes and fields that pairs a global hierarchical config
 * entity class with its matching DTO class, readable through reflection.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AGlobalHierarchicalConfigObject;
import com.fenvetra.ee.controller.entity.AGlobalHierarchicalConfigEntity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({
    ElementType.TYPE,
    ElementType.FIELD
})
@Retention (RetentionPolicy.RUNTIME)
public @interface GlobalConfig 
{
    // Neither element has a default, so every use must name both classes.
    Class<? extends AGlobalHierarchicalConfigEntity> entity();
    Class<? extends AGlobalHierarchicalConfigObject> dto();
}
