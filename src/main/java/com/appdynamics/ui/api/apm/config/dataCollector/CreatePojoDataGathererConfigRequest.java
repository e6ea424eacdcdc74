/*
 * Carries the body of a POJO data gatherer creation call, pairing the configuration to create with
 * the IDs of the business transactions to apply it to, each held as a bean property.
 */
package com.appdynamics.ui.api.apm.config.dataCollector;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJODataGathererConfig;

@TSCodeGen(exclude = true)
@UiCodeGen
public class CreatePojoDataGathererConfigRequest {

    private POJODataGathererConfig pojoDataGathererConfig;

    /**
     * Stays null unless set, because no default array is created.
     */
    private long [] businessTransactionIds;

    public POJODataGathererConfig getPojoDataGathererConfig() {
        return pojoDataGathererConfig;
    }

    public void setPojoDataGathererConfig(POJODataGathererConfig pojoDataGathererConfig) {
        this.pojoDataGathererConfig = pojoDataGathererConfig;
    }

    public long[] getBusinessTransactionIds() {
        return businessTransactionIds;
    }

    public void setBusinessTransactionIds(long[] businessTransactionIds) {
        this.businessTransactionIds = businessTransactionIds;
    }

}
