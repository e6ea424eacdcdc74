/*
 * Test-only versioned entity with a UUID id and name natural key, holding plain node-like fields
 * behind getters and setters. Jackson builds it through the annotated constructor, which fills
 * only the id, type and account, and the remaining properties go through the setters.
 */
package com.appdynamics.platform.services.common;

import com.appdynamics.platform.services.entitystore.model.entity.VersionedEntity;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TestNodeEntity extends VersionedEntity<UuidEntityId, NameNaturalKey>
{

    private String       name;

    private String       uniqueLocalId;

    private boolean      historical;

    private int          numberOfLicenseUnits;

    private long         creationTimestamp;

    /**
     * Not covered by the constructor or JSON creator; it stays null until setTierId is called.
     */
    private UuidEntityId tierId;
    private double       percent;

    /**
     * Stays null until setMachineId is called.
     */
    private UuidEntityId machineId;

    public TestNodeEntity(@JsonProperty("id") UuidEntityId id,
            @JsonProperty("typeId") NameEntityId typeId,
            @JsonProperty("accountId") UuidEntityId accountId)
    {
        super(id, typeId, accountId);
    }

    /**
     * Has no natural key: callers always get null.
     */
    @Override
    public NameNaturalKey getNaturalKey()
    {
        return null;
    }

    /**
     * Reports every comparison as unequal, including against itself.
     */
    @Override
    public boolean isValueEqual(Persistable other)
    {
        return false;
    }

    public UuidEntityId getMachineId()
    {
        return machineId;
    }

    public void setMachineId(UuidEntityId machineId)
    {
        this.machineId = machineId;
    }

    public double getPercent()
    {
        return percent;
    }

    public void setPercent(double percent)
    {
        this.percent = percent;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getUniqueLocalId()
    {
        return uniqueLocalId;
    }

    public void setUniqueLocalId(String uniqueLocalId)
    {
        this.uniqueLocalId = uniqueLocalId;
    }

    public boolean isHistorical()
    {
        return historical;
    }

    public void setHistorical(boolean historical)
    {
        this.historical = historical;
    }

    public int getNumberOfLicenseUnits()
    {
        return numberOfLicenseUnits;
    }

    public void setNumberOfLicenseUnits(int numberOfLicenseUnits)
    {
        this.numberOfLicenseUnits = numberOfLicenseUnits;
    }

    public long getCreationTimestamp()
    {
        return creationTimestamp;
    }

    public void setCreationTimestamp(long creationTimestamp)
    {
        this.creationTimestamp = creationTimestamp;
    }

    public UuidEntityId getTierId()
    {
        return tierId;
    }

    public void setTierId(UuidEntityId tierId)
    {
        this.tierId = tierId;
    }
}
