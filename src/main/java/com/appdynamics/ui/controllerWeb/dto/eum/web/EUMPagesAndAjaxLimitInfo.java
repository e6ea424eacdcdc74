/*
 * Page-limit state held in two public fields, read and written without accessors.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMPagesAndAjaxLimitInfo {
    public boolean pageLimitReached;
    public int pageLimit;
}
