package com.fenvetra.ee.controller.api.dto.pages.eum.web;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/** Types of pages shown in the page list. */
@UiCodeGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public enum EumPageListPageType {
    /**
     * Only these four kinds exist; any other name fails Enum.valueOf.
     */
    BASE_PAGE,
    AJAX,
    VIRTUAL_PAGE,
    IFRAME
}
