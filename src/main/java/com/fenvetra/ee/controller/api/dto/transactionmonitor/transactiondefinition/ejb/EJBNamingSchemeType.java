/*
 * Enumerates EJB naming schemes; the only constant pairs the EJB name with the method name.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ejb;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum EJBNamingSchemeType {
    EJB_NAME_AND_METHOD_NAME
}
