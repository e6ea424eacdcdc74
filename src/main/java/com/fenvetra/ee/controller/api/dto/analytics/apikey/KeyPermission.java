/*
 * Three permission constants, QUERY, PUBLISH and MANAGE_SCHEMA; reordering them changes their
 * ordinal values.
 */
package com.fenvetra.ee.controller.api.dto.analytics.apikey;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public enum KeyPermission {
    QUERY, PUBLISH, MANAGE_SCHEMA
}
