/*
 * Holds the one filter for paged app agent queries: which application association to include.
 */
package com.fenvetra.ee.controller.api.dto.pages.agents;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public class AppAgentPaginationDetails {

    /**
     * Stays null until set, because no ALL default is applied here, so readers must handle a
     * missing value.
     */
    private ApplicationAssociationType applicationAssociationType;

    public ApplicationAssociationType getApplicationAssociationType() {
        return applicationAssociationType;
    }

    public void setApplicationAssociationType(ApplicationAssociationType applicationAssociationType) {
        this.applicationAssociationType = applicationAssociationType;
    }
}
