/*
 * Holds the two choice lists a synthetic run can draw from, browsers as a ChildSelectListParameter
 * and locations as a plain SelectListParameter, and is carried inside EUMSyntheticData next to the
 * run query.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.filter.ChildSelectListParameter;
import com.appdynamics.ui.controllerWeb.dto.filter.SelectListParameter;

/**
 * Browsers and locations that a synthetic run can use.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMSyntheticOptionsData {

    /**
     * Kept as passed with no copy; both references are null until their setters run.
     */
    private ChildSelectListParameter browser;
    private SelectListParameter location;

    public EUMSyntheticOptionsData() {
    }

    public ChildSelectListParameter getBrowser() {
        return browser;
    }

    public void setBrowser(ChildSelectListParameter browser) {
        this.browser = browser;
    }

    public SelectListParameter getLocation() {
        return location;
    }

    public void setLocation(SelectListParameter location) {
        this.location = location;
    }
}
