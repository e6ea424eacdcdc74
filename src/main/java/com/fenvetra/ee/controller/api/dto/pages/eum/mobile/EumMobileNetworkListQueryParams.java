package com.fenvetra.ee.controller.api.dto.pages.eum.mobile;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/** Collections of query parameters passed into the paged query table **/
@UiCodeGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class EumMobileNetworkListQueryParams {
    /**
     * Public primitive fields default to 0 when never set, never null.
     */
    public long applicationId;
    public long mobileApplicationId;
}
