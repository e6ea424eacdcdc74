package com.fenvetra.ee.controller.api.dto.pages.eum.web;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * List of supported columns for the end user experience's page list screen in the Controller UI.  This specifies the
 * domain-specific details of a {@link com.fenvetra.ee.controller.api.dto.pages.common.PageField} for this page.
 */
@UiCodeGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public enum EumPageListFields {
    /**
     * Only the first three, the type and name columns, are non-metric; every other column is
     * flagged as a metric.
     */
    PAGE_TYPE(false),
    PAGE_NAME(false),
    PAGE_ORIGINAL_NAME(false),
    /**
     * This constant is distinct from the same-named one in the mobile enum; comparing constants
     * across the two enums is always false.
     */
    TOTAL_REQUESTS(true),
    REQUESTS_PER_MINUTE(true),
    END_USER_RESPONSE_TIME(true),
    VISUALLY_COMPLETE_TIME(true),
    PAGE_COMPLETE_TIME(true),
    DOM_READY_TIME(true),
    FIRST_BYTE_TIME(true),
    TOTAL_JAVASCRIPT_ERRORS(true),
    TOTAL_JAVASCRIPT_ERRORS_PER_MINUTE(true),
    SERVER_CONNECTION_TIME(true),
    RESPONSE_AVAILABLE_TIME(true),
    FRONT_END_TIME(true),
    HTML_DOWNLOAD_TIME(true),
    DOM_BUILDING_TIME(true),
    HTML_DOWNLOAD_AND_DOM_BUILDING_TIME(true),
    RESOURCE_FETCH_TIME(true),
    AJAX_RESPONSE_DOWNLOAD_TIME(true),
    AJAX_CALLBACK_EXECUTION_TIME(true),
    AJAX_REQUEST_ERRORS_PER_MINUTE(true),
    OUTLIER_REQUESTS(true);

    private final boolean isMetricField;

    EumPageListFields(boolean isMetricField) {
        this.isMetricField = isMetricField;
    }

    public boolean isMetricField() {
        return isMetricField;
    }
}
