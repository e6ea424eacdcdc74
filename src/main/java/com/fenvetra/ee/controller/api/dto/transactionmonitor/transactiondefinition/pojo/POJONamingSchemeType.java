/*
 * Enumerates POJO naming schemes; the only constant names transactions by fully qualified class
 * name.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum POJONamingSchemeType {
    FULLY_QUALIFIED_CLASS_NAME
}
