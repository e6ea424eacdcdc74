/*
 * Empty base type for UI view data, extended by AApplicationViewData and
 * AllAppPerformanceViewData.
 */
package com.appdynamics.ui.api.apm.app;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AViewData {

    public AViewData() {
    }
}
