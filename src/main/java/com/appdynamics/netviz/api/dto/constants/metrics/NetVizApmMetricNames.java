/*
 * Holds readable APM counter labels as public string constants, with no logic. Because each value
 * is a literal, code elsewhere that reads one gets the text compiled in. A change here reaches
 * other classes only once they are recompiled.
 */
package com.appdynamics.netviz.api.dto.constants.metrics;

import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * This file is interpreted by the UI codegen, do not change the formatting
 */
@UiCodeGen
@TypeScriptConstantClass
public class NetVizApmMetricNames {
    public static final String APM_NUM_OF_SLOW_TRANSACTIONS_COUNTER_NAME
            = "Number of Slow Calls"; //$NON-NLS$
    public static final String APM_NUM_OF_VERY_SLOW_TRANSACTIONS_COUNTER_NAME
            = "Number of Very Slow Calls"; //$NON-NLS$
    public static final String APM_STALL_COUNT_COUNTER_NAME
            = "Stall Count"; //$NON-NLS$
    public static final String APM_ERRORS_PER_MIN_COUNTER_NAME
            = "Errors per Minute"; //$NON-NLS$
    public static final String APM_HTTP_ERROR_CODES_PER_MINUTE_COUNTER_NAME
            = "HTTP Error Codes per Minute"; //$NON-NLS$
    public static final String APM_NUM_OF_ERROR_TRANSACTIONS_COUNTER_NAME
            = "Number of Errors"; //$NON-NLS$

}
