package com.fenvetra.ee.controller.api.dto.pages.common.query;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;

/** An enum depicting the type of sorting desired for the query */
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public enum PageQueryDirection {
    /**
     * Sort direction for the sortedField a PageQueryKeyResponse echoes back.
     */
    ASC,
    DESC
}
