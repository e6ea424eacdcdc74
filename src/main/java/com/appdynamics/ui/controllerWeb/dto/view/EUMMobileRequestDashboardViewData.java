/*
 * Carries a page name and a second name string for a mobile request dashboard view, on top of the
 * state it inherits from AMobileViewData.
 */
package com.appdynamics.ui.controllerWeb.dto.view;

import com.appdynamics.ui.api.eum.mobile.AMobileViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileRequestDashboardViewData extends AMobileViewData {

    /**
     * Both fields are public, so code can read or write them directly as well as through the
     * accessors below.
     */
    public String pageName;
    public String originalName;

    public String getPageName() {
        return pageName;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }
}
