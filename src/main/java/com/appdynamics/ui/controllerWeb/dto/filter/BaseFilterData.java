package com.appdynamics.ui.controllerWeb.dto.filter;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Base of the filter sets of the list views. The concrete class is carried in JSON under BaseFilterDataConstants.JSON_TYPE_INFO_PROPERTY.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY,
        property = BaseFilterDataConstants.JSON_TYPE_INFO_PROPERTY)
public abstract class BaseFilterData {
}
