/*
 * Describes a point to instrument: the POJO method, the data gatherers to run on it, the custom
 * metrics to record and the business transactions it covers. Coverage is given by a boolean and by
 * an id array; this class keeps both as they are set and does not relate one to the other. All
 * arrays go in and out by reference, so changing an array after calling a setter changes this
 * object.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;

public class InstrumentationPoint extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private boolean applyForAllTransactions;
    /**
     * Primitive long array; the getter returns the stored array itself, not a copy.
     */
    private long[] businessTransactionIds;
    private InfoPointMetricDefinition[] customMetricDefinitions;
    private MethodInvocationDataGathererConfig[] dataGathererConfigurations;
    private POJOMethodDefinition methodDefinition;

    public boolean isApplyForAllTransactions()
    {
        return applyForAllTransactions;
    }

    public void setApplyForAllTransactions(boolean applyForAllTransactions)
    {
        this.applyForAllTransactions = applyForAllTransactions;
    }

    public long[] getBusinessTransactionIds()
    {
        return businessTransactionIds;
    }

    public void setBusinessTransactionIds(long[] businessTransactionIds)
    {
        this.businessTransactionIds = businessTransactionIds;
    }

    public InfoPointMetricDefinition[] getCustomMetricDefinitions()
    {
        return customMetricDefinitions;
    }

    public void setCustomMetricDefinitions(InfoPointMetricDefinition[] customMetricDefinitions)
    {
        this.customMetricDefinitions = customMetricDefinitions;
    }

    public MethodInvocationDataGathererConfig[] getDataGathererConfigurations()
    {
        return dataGathererConfigurations;
    }

    public void setDataGathererConfigurations(MethodInvocationDataGathererConfig[] dataGathererConfigurations)
    {
        this.dataGathererConfigurations = dataGathererConfigurations;
    }

    public POJOMethodDefinition getMethodDefinition()
    {
        return methodDefinition;
    }

    public void setMethodDefinition(POJOMethodDefinition methodDefinition)
    {
        this.methodDefinition = methodDefinition;
    }
}
