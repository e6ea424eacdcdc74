/*
 * Extends a business transaction with an account id. The copy constructor copies a set of
 * properties from a BusinessTransaction one setter at a time and leaves accountId null until set.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;

/**
 * Use this class internally, when you want the accountId. But when passing information to the client,
 * use the class BusinessTransaction
 */
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
public class BusinessTransactionInternal extends BusinessTransaction {

    /**
     * A Long rather than a long, so an unset account id stays null.
     */
    @FieldPosition(14)
    private Long accountId;


    /**
     * Takes only the properties set below from bt, so a property added to BusinessTransaction
     * needs its own line here to be carried over. accountId is not set here, and bt must not be
     * null.
     */
    public BusinessTransactionInternal(BusinessTransaction bt)
    {
        this.setEntryPointType(bt.getEntryPointType());
        this.setInternalName(bt.getInternalName());
        this.setComponentId(bt.getComponentId());
        this.setApplicationComponentName(bt.getApplicationComponentName());
        this.setExcluded(bt.isExcluded());
        this.setMatchCriteria(bt.getMatchCriteria());
        this.setDataGathererConfigIds(bt.getDataGathererConfigIds());
        this.setCreatedOn(bt.getCreatedOn());
        this.setBackground(bt.isBackground());
        this.setConfiguration(bt.getConfiguration());
        this.setAnalyticsDataCollectionEnabled(bt.isAnalyticsDataCollectionEnabled());
        this.setAsync2ConfigurationIds(bt.getAsync2ConfigurationIds());
        this.setPermanent(bt.isPermanent());
        this.setCreatedNodeId(bt.getCreatedNodeId());
        this.setDiscovered(bt.isDiscovered());
        this.setEnabledForEUM(bt.isEnabledForEUM());
        this.setEumAutoEnablePossible(bt.getEumAutoEnablePossible());
        this.setEntryPointTypeString(bt.getEntryPointTypeString());
        this.setApplicationId(bt.getApplicationId());
        // Id and name are copied too, so the new object keeps bt's identity.
        this.setId(bt.getId());
        this.setName(bt.getName());
    }

    public BusinessTransactionInternal() {
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }
}
