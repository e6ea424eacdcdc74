package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class AnalyticsBTTypeConversionPersistenceConfig implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long accountId;
    private String apmConfigId;
    private Long applicationId;
    private String configType;
    private String fieldName;
    private String fieldType;
    private long id;

    public AnalyticsBTTypeConversionPersistenceConfig()
    {
    }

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

    public String getConfigType()
    {
        return configType;
    }

    public void setConfigType(String configType)
    {
        this.configType = configType;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    public String getFieldType()
    {
        return fieldType;
    }

    public void setFieldType(String fieldType)
    {
        this.fieldType = fieldType;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }
}
