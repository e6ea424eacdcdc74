/*
 * Match modes for message properties, with the same constants as ParameterMatchType but as a
 * separate type.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum PropertyMatchType {
    CHECK_FOR_EXISTENCE,
    COMPARE_VALUE
}
