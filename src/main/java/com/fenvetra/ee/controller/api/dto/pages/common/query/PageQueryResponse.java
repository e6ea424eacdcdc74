package com.fenvetra.ee.controller.api.dto.pages.common.query;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

/** Represents a general paged query response for a table. */
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class PageQueryResponse implements SingularitySerializable {

    /**
     * Holds no state; subclasses such as PageQueryKeyResponse add the fields.
     */
    public PageQueryResponse() {
    }
}
