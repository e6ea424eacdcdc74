/*
 * Adds an account id, a config id and an application id to the inherited type conversion fields.
 * The five-argument constructor sets each value through its setter, inherited setters included.
 */
package com.fenvetra.ee.controller.api.dto;

public class AnalyticsBTTypeConversionPersistenceConfig extends AnalyticsBTTypeConversionConfig
{
    private static final long serialVersionUID = 1L;

    private long accountId;
    private String apmConfigId;
    private Long applicationId;

    public AnalyticsBTTypeConversionPersistenceConfig()
    {
    }

    /**
     * Sets every field except accountId, which therefore stays 0 until setAccountId runs.
     * applicationId is a Long, so null is accepted here, while the primitive accountId can never
     * be null.
     */
    public AnalyticsBTTypeConversionPersistenceConfig(String fieldName, String fieldType, Long applicationId, String configType, String apmConfigId)
    {
        setFieldName(fieldName);
        setFieldType(fieldType);
        setApplicationId(applicationId);
        setConfigType(configType);
        setApmConfigId(apmConfigId);
    }

    public long getAccountId()
    {
        return accountId;
    }

    public void setAccountId(long accountId)
    {
        this.accountId = accountId;
    }

    public String getApmConfigId()
    {
        return apmConfigId;
    }

    public void setApmConfigId(String apmConfigId)
    {
        this.apmConfigId = apmConfigId;
    }

    public Long getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(Long applicationId)
    {
        this.applicationId = applicationId;
    }
}
