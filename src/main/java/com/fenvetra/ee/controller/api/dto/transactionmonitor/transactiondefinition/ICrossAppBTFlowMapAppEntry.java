/*
 * Declares a flow map entry for a cross-application business transaction that, on top of the
 * shared identifier, visibility flag and name, carries exit point statistics and separate
 * synchronous and asynchronous transaction stats.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public interface ICrossAppBTFlowMapAppEntry extends ICrossAppFlowMapEntry {
    BTExitPointStats[] getExitPointStats();
    void setExitPointStats(BTExitPointStats[] value);

    TransactionStats getSyncStats();
    void setSyncStats(TransactionStats value);

    TransactionStats getAsyncStats();
    void setAsyncStats(TransactionStats value);
}
