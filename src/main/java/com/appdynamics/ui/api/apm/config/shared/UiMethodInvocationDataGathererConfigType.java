/*
 * Lists six gatherer kinds for UiMethodInvocationDataGathererConfig: invoked object, return value,
 * position, thread name, thread pool name or user-defined name.
 */
package com.appdynamics.ui.api.apm.config.shared;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum UiMethodInvocationDataGathererConfigType {
    INVOKED_OBJECT_GATHERER_TYPE,
    RETURN_VALUE_GATHERER_TYPE,
    POSITION_GATHERER_TYPE,
    THREAD_NAME_TYPE,
    THREAD_POOL_NAME_TYPE,
    USER_DEFINED_NAME_TYPE
}
