/*
 * Has the same request shape as the POJO creation body, but holds the UI form of the POJO
 * configuration beside the business transaction IDs.
 */
package com.appdynamics.ui.api.apm.config.dataCollector;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public class CreatePojoDataGathererConfigRequestUi {

    private UiPojoDataGathererConfig pojoDataGathererConfig;

    private long [] businessTransactionIds;

    /**
     * Bean-style property discovery takes the property name uiPojoDataGathererConfig from these
     * accessors, not the field name pojoDataGathererConfig.
     */
    public UiPojoDataGathererConfig getUiPojoDataGathererConfig() {
        return pojoDataGathererConfig;
    }

    public void setUiPojoDataGathererConfig(UiPojoDataGathererConfig pojoDataGathererConfig) {
        this.pojoDataGathererConfig = pojoDataGathererConfig;
    }

    public long[] getBusinessTransactionIds() {
        return businessTransactionIds;
    }

    public void setBusinessTransactionIds(long[] businessTransactionIds) {
        this.businessTransactionIds = businessTransactionIds;
    }

}
