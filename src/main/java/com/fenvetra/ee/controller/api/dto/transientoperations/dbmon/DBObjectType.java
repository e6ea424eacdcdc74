package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Types of database objects that can be searched for and inspected. Names are matched exactly.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public enum DBObjectType {
    DATABASE,
    SCHEMA,
    TABLE,
    VIEW,
    INDEX,
    PROCEDURE,
    FUNCTION,
    TRIGGER,
    PACKAGE,
    SEQUENCE,
    SYNONYM;
}
