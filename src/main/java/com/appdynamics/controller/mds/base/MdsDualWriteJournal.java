package com.appdynamics.controller.mds.base;

import com.fenvetra.ee.controller.api.constants.EntityType;

/**
 * A change to a controller entity that is still to be written to the metadata service.
 */
public class MdsDualWriteJournal {
    private final long version;
    private final String accountKey;
    private final EntityType entityType;
    private final long entityId;
    private final JournalOperationType operationType;
    private final Object dto;

    /**
     * @param version version of the changed object
     * @param accountKey key of the account in the metadata service
     * @param dto the changed object, or null for a deletion
     */
    public MdsDualWriteJournal(long version, String accountKey, EntityType entityType, long entityId,
                               JournalOperationType operationType, Object dto) {
        this.version = version;
        this.accountKey = accountKey;
        this.entityType = entityType;
        this.entityId = entityId;
        this.operationType = operationType;
        this.dto = dto;
    }

    public long getVersion() {
        return version;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public long getEntityId() {
        return entityId;
    }

    public JournalOperationType getOperationType() {
        return operationType;
    }

    public Object getDto() {
        return dto;
    }
}
