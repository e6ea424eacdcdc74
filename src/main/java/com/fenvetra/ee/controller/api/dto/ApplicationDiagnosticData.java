/*
 * Carries one diagnostic record: component and node ids, a type, a key, a summary, raw detail
 * bytes with a separate details id, the entity it concerns, related config entities, meta info, an
 * excluded flag and two timestamps. It extends the inherited config object and adds only storage.
 * Mutable values, meaning the Date fields and the byte and entity arrays, are stored and returned
 * by reference.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import java.util.Date;

public class ApplicationDiagnosticData extends AConfigObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Stored independently of the component and node ids; nothing here keeps this flag consistent
     * with which id is set.
     */
    private boolean applicationComponentDiagnosticData;
    private long applicationComponentId;
    private long applicationComponentNodeId;
    private EntityDefinition[] configEntities;
    /**
     * java.util.Date is mutable and kept by reference, so calling setTime on the returned value
     * also changes this record's timestamp.
     */
    private Date createdOn;
    /**
     * Kept as given, so a caller writing into the returned array alters these details, and this
     * class never interprets the bytes.
     */
    private byte[] details;
    /**
     * Primitive, so it reads 0 when unset. It is stored apart from the byte array, and setting one
     * does not update the other.
     */
    private long detailsId;
    private ApplicationDiagnosticDataType diagnosticType;
    private EntityDefinition entityDefinition;
    private boolean excluded;
    /**
     * Kept as given, with no check here for null, emptiness or uniqueness.
     */
    private String key;
    private Date lastUsedTimestamp;
    private NameValuePair[] metaInfo;
    private String summary;

    public boolean isApplicationComponentDiagnosticData()
    {
        return applicationComponentDiagnosticData;
    }

    public void setApplicationComponentDiagnosticData(boolean applicationComponentDiagnosticData)
    {
        this.applicationComponentDiagnosticData = applicationComponentDiagnosticData;
    }

    public long getApplicationComponentId()
    {
        return applicationComponentId;
    }

    public void setApplicationComponentId(long applicationComponentId)
    {
        this.applicationComponentId = applicationComponentId;
    }

    public long getApplicationComponentNodeId()
    {
        return applicationComponentNodeId;
    }

    public void setApplicationComponentNodeId(long applicationComponentNodeId)
    {
        this.applicationComponentNodeId = applicationComponentNodeId;
    }

    public EntityDefinition[] getConfigEntities()
    {
        return configEntities;
    }

    public void setConfigEntities(EntityDefinition[] configEntities)
    {
        this.configEntities = configEntities;
    }

    public Date getCreatedOn()
    {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn)
    {
        this.createdOn = createdOn;
    }

    public byte[] getDetails()
    {
        return details;
    }

    public void setDetails(byte[] details)
    {
        this.details = details;
    }

    public long getDetailsId()
    {
        return detailsId;
    }

    public void setDetailsId(long detailsId)
    {
        this.detailsId = detailsId;
    }

    public ApplicationDiagnosticDataType getDiagnosticType()
    {
        return diagnosticType;
    }

    public void setDiagnosticType(ApplicationDiagnosticDataType diagnosticType)
    {
        this.diagnosticType = diagnosticType;
    }

    public EntityDefinition getEntityDefinition()
    {
        return entityDefinition;
    }

    public void setEntityDefinition(EntityDefinition entityDefinition)
    {
        this.entityDefinition = entityDefinition;
    }

    public boolean isExcluded()
    {
        return excluded;
    }

    public void setExcluded(boolean excluded)
    {
        this.excluded = excluded;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public Date getLastUsedTimestamp()
    {
        return lastUsedTimestamp;
    }

    public void setLastUsedTimestamp(Date lastUsedTimestamp)
    {
        this.lastUsedTimestamp = lastUsedTimestamp;
    }

    public NameValuePair[] getMetaInfo()
    {
        return metaInfo;
    }

    public void setMetaInfo(NameValuePair[] metaInfo)
    {
        this.metaInfo = metaInfo;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }
}
