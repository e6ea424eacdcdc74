/*
 * Carries three values for a page list view beyond what AAppViewData holds: a boolean flag and two
 * long limits. Each has a plain getter and setter with no checks, so values left unset read as
 * false and 0.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.api.apm.app.AAppViewData;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMPageListViewData extends AAppViewData
{
    private boolean syntheticEnabled;
    /**
     * Both limits are stored exactly as given; no range is enforced, so zero or negative values
     * pass through.
     */
    private long pageIFrameLimit;
    private long ajaxLimit;

    public EUMPageListViewData()
    {
    }

    public boolean isSyntheticEnabled() {
        return syntheticEnabled;
    }

    public void setSyntheticEnabled(boolean syntheticEnabled) {
        this.syntheticEnabled = syntheticEnabled;
    }

    public void setPageIFrameLimit(long pageIFrameLimit)
    {
        this.pageIFrameLimit = pageIFrameLimit;
    }
    public long getPageIFrameLimit()
    {
        return pageIFrameLimit;
    }

    public void setAjaxLimit(long ajaxLimit)
    {
        this.ajaxLimit = ajaxLimit;
    }
    public long getAjaxLimit()
    {
        return ajaxLimit;
    }
}
