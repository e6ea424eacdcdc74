/*
 * Carries the body of an HTTP request data gatherer creation call: the configuration to create,
 * paired with the IDs of the business transactions to apply it to, both exposed as bean
 * properties.
 */
package com.appdynamics.ui.api.apm.config.dataCollector;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestDataGathererConfig;

@TSCodeGen(exclude = true)
@UiCodeGen
public class CreateHttpRequestDataGathererConfigRequest {

    private HTTPRequestDataGathererConfig httpRequestDataGathererConfig;

    /**
     * Nothing initialises this primitive long array, so it stays null when a request body leaves
     * it out.
     */
    private long [] businessTransactionIds;

    public HTTPRequestDataGathererConfig getHttpRequestDataGathererConfig() {
        return httpRequestDataGathererConfig;
    }

    public void setHttpRequestDataGathererConfig(HTTPRequestDataGathererConfig httpRequestDataGathererConfig) {
        this.httpRequestDataGathererConfig = httpRequestDataGathererConfig;
    }

    public long[] getBusinessTransactionIds() {
        return businessTransactionIds;
    }

    public void setBusinessTransactionIds(long[] businessTransactionIds) {
        this.businessTransactionIds = businessTransactionIds;
    }
}
