/*
 * Enumerates PHP web service naming schemes; the single constant pairs service name with operation
 * name.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.php.webservices;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum PHPWebServiceNamingSchemeType {
    SERVICE_NAME_AND_OPERATION_NAME
}
