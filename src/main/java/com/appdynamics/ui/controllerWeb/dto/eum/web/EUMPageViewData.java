/*
 * Extends AAppViewData with a page name and a flag saying whether synthetic monitoring is enabled.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.api.apm.app.AAppViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMPageViewData extends AAppViewData {
    private String pageName;
    /**
     * Defaults to false until setSyntheticEnabled is called.
     */
    private boolean syntheticEnabled;

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public boolean isSyntheticEnabled() {
        return syntheticEnabled;
    }

    public void setSyntheticEnabled(boolean syntheticEnabled) {
        this.syntheticEnabled = syntheticEnabled;
    }
}
