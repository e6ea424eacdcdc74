/*
 * JSON body naming one data gatherer configuration and the business transaction IDs it is applied
 * to or removed from.
 */
package com.appdynamics.ui.api.apm.config.dataCollector.sqlDataCollector;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplyDataGatherConfigToBTsRequest {
    public long configId;
    public long[] businessTransactionIds;
}
