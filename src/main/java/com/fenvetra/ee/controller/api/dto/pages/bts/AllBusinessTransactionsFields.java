/*
 * Lists the fields a business-transactions page can request, grouped as identity, timing, call and
 * error counts, slow/stalled counts and resource use; each constant serves as a PageField whose
 * name is its own constant name.
 */
package com.fenvetra.ee.controller.api.dto.pages.bts;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.pages.common.PageField;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public enum AllBusinessTransactionsFields implements PageField {
    NAME,
    ORIGINAL_NAME,
    TIER,
    TYPE,

    BT_HEALTH,
    TRANSACTION_SCORE,
    AVERAGE_RESPONSE_TIME,
    RESPONSE_TIME_TREND,
    PEARSON_COEFFICIENT,
    END_TO_END_LATENCY_TIME,
    END_TO_END_LATENCY_TREND,
    MAX_RESPONSE_TIME,
    MIN_RESPONSE_TIME,

    CALLS,
    CALL_PER_MIN,
    CALL_PER_MIN_TREND,
    ERRORS_PER_MIN,
    ERRORS_PER_MIN_TREND,
    PERCENTAGE_ERROR,
    TOTAL_ERRORS,

    SLOW_TRANSACTIONS,
    PERCENTAGE_SLOW_TRANSACTIONS,

    VERY_SLOW_TRANSACTIONS,
    PERCENTAGE_VERY_SLOW_TRANSACTIONS,

    STALLED_TRANSACTIONS,
    PERCENTAGE_STALLED_TRANSACTIONS,

    CPU_USED,
    BLOCK_TIME,
    WAIT_TIME;


    @Override
    public String getName() throws ValidationException {
        // The returned string is exactly the constant's name, so CALL_PER_MIN yields
        // "CALL_PER_MIN"; renaming a constant changes that string, and this body never throws the
        // declared ValidationException.
        return name();
    }
}
