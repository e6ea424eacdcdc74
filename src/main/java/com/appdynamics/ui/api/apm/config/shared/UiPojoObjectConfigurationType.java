/*
 * Lists the four object sources for UiPojoObjectConfiguration.objectType: static field, POJO
 * method, constructor or class name.
 */
package com.appdynamics.ui.api.apm.config.shared;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public enum UiPojoObjectConfigurationType {
    STATIC_FIELD_OBJECT_TYPE,
    POJO_METHOD_OBJECT_TYPE,
    CONSTRUCTOR_OBJECT_TYPE,
    CLASS_NAME_OBJECT_TYPE
}
