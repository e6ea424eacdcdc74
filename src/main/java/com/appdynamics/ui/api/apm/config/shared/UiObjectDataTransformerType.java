/*
 * Lists six transformer modes for UiObjectDataTransformer: toString, getter methods, field name,
 * simple class name, user-defined name and regex. Every mode except simple class name has a
 * similarly named field there.
 */
package com.appdynamics.ui.api.apm.config.shared;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum UiObjectDataTransformerType {
    TO_STRING_OBJECT_DATA_TRANSFORMER_TYPE,
    GETTER_METHODS_OBJECT_DATA_TRANSFORMER_TYPE,
    FIELD_NAME_OBJECT_DATA_TRANSFORMER_TYPE,
    SIMPLE_CLASS_NAME_OBJECT_DATA_TRANSFORMER_TYPE,
    USER_DEFINED_NAME_OBJECT_DATA_TRANSFORMER_TYPE,
    REGEX_OBJECT_DATA_TRANSFORMER_TYPE
}
