/*
 * Application view data with one extra field, the synthetic usage figures, which stays null until
 * setSyntheticUsage is called.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.api.apm.app.AAppViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMSyntheticViewData extends AAppViewData {

    private EUMSyntheticUsage syntheticUsage;

    public EUMSyntheticUsage getSyntheticUsage() {
        return syntheticUsage;
    }

    public void setSyntheticUsage(EUMSyntheticUsage syntheticUsage) {
        this.syntheticUsage = syntheticUsage;
    }
}
