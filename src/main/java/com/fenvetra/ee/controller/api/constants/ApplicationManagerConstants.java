package com.fenvetra.ee.controller.api.constants;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The default retention of 0 hours is below the 24-hour minimum, so a plain lower-bound check
 * against the minimum would reject the default.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationManagerConstants
{

    /** Default business transaction retention period in hours */
    public static final int DEFAULT_BUSINESS_TRANSACTION_RETENTION_PERIOD_IN_HOURS = 0;

    /** Minimum value for business transaction retention period in hours */
    public static final int MIN_BUSINESS_TRANSACTION_RETENTION_PERIOD_IN_HOURS = 24;

    /** Default business transaction clean up call count threshold */
    public static final int DEFAULT_BUSINESS_TRANSACTION_CLEANUP_CALL_COUNT_THRESHOLD = 1;

    /** Default business transaction clean up timeframe in minutes */
    public static final int DEFAULT_BUSINESS_TRANSACTION_CLEANUP_TIMEFRAME_IN_MINUTES = 15;

}
