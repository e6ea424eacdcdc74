package com.fenvetra.ee.controller.api.dto.pages.eum.web;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/** Collections of query parameters passed into the paged query table **/
@UiCodeGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class EumPageListQueryParams {
    public long applicationId;
    /**
     * The array defaults to null, unlike the primitive fields, which default to 0 and false.
     */
    public long[] addIds;
    public boolean fetchSyntheticData;
}
