/*
 * Request body for creating a SQL data gatherer configuration: the owning application ID, the
 * configuration itself, and business transaction IDs. Unlike applicationId, the configuration and
 * ID array are private and reached through bean getters and setters.
 */
package com.appdynamics.ui.api.apm.config.dataCollector.sqlDataCollector;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class SqlDataGathererConfigCreateRequest {

    public long applicationId;

    private UiSqldcConfiguration uiSqldcConfiguration;

    /**
     * Defaults to null when the client sends no IDs, since Java leaves array fields null.
     */
    private long[] businessTransactionIds;

    public UiSqldcConfiguration getUiSqldcConfiguration() {
        return uiSqldcConfiguration;
    }

    public void setUiSqldcConfiguration(UiSqldcConfiguration uiSqldcConfiguration) {
        this.uiSqldcConfiguration = uiSqldcConfiguration;
    }

    public long[] getBusinessTransactionIds() {
        return businessTransactionIds;
    }

    public void setBusinessTransactionIds(long[] businessTransactionIds) {
        this.businessTransactionIds = businessTransactionIds;
    }
}
