package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/*
* The data types supported by the JMS provider.
*/

@UiCodeGen
@TSCodeGen(exclude = true)
public enum MessagePropertyType {
    /**
     * Every constant needs an id entry in MessagePropertyTypeHelper.
     */
    BOOLEAN,
    BYTE,
    SHORT,
    CHARACTER,
    INTEGER,
    LONG,
    FLOAT,
    DOUBLE,
    STRING
}
