package com.fenvetra.ee.controller.api.dto.pages.common.filter;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/** Exposes operators that can be used in filter criteria for page queries. */
@UiCodeGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public enum PageFilterCriteriaOperator {
    /**
     * EQUAL_TO is the only operator picked by default, by the two-argument PageFilterCriteria
     * constructor.
     */
    LESS_THAN,
    LESS_THAN_EQUAL_TO,
    EQUAL_TO,
    GREATER_THAN,
    GREATER_THAN_EQUAL_TO,
    IN
}
