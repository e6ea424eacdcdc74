package com.fenvetra.ee.controller.api.dto.pages.eum.mobile;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * List of supported columns for the end user experience's network request list screen in the Controller UI.  This
 * specifies the domain-specific details of a {@link com.fenvetra.ee.controller.api.dto.pages.common.PageField} for
 * this page.
 */
@UiCodeGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public enum EumMobileNetworkRequestListFields {
    /**
     * Each constant's flag marks whether the column is a metric; the name and health columns are
     * false, and the counts, rates and times are true.
     */
    NETWORK_REQUEST_NAME(false),
    NETWORK_REQUEST_ORIGINAL_NAME(false),
    HEALTH(false),
    TOTAL_REQUESTS(true),
    REQUESTS_PER_MINUTE(true),
    NETWORK_REQUEST_TIME(true),
    HTTP_ERRORS_PER_MINUTE(true),
    NETWORK_ERRORS_PER_MINUTE(true);

    private final boolean isMetricField;

    EumMobileNetworkRequestListFields(boolean isMetricField) {
        this.isMetricField = isMetricField;
    }

    public boolean isMetricField() {
        return isMetricField;
    }
}
