/*
 * Models a stored application record in the entity store: id, account and versioning come from the
 * VersionedEntity base, while name, type, creation and modification data, description, EUM
 * properties and an environment-properties string are held here. Jackson builds it from id, name
 * and accountId through the annotated constructor and fills the rest through setters.
 * getNaturalKey ties account and current name together as the lookup key, and isValueEqual
 * compares the full stored state of two instances.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.VersionedEntity;
import com.appdynamics.platform.services.entitystore.model.features.Cacheable;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.features.PubSubSupport;
import com.appdynamics.platform.services.entitystore.model.features.SearchInclude;
import com.appdynamics.platform.services.entitystore.model.features.Searchable;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.AccountAndNameNaturalKey;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class ApplicationEntity extends VersionedEntity<UuidEntityId, AccountAndNameNaturalKey> implements Cacheable<UuidEntityId, AccountAndNameNaturalKey>, PubSubSupport, Searchable<UuidEntityId, AccountAndNameNaturalKey> {
    static {
        // Checked only with assertions enabled: the application type id string must equal this
        // class's fully qualified name.
        assert TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString().equals(ApplicationEntity.class.getName());
    }

    @SearchInclude private String type;
    @SearchInclude private String name;
    @SearchInclude private long createdOn;
    @SearchInclude private UuidEntityId createdBy;
    @SearchInclude private UuidEntityId modifiedBy;
    @SearchInclude private String description;

    /**
     * Compared through its own equals in isValueEqual, so that equals must stay field-based.
     */
    private ApplicationEumProperties eumProperties;
    /**
     * Kept as one opaque string; nothing here parses it.
     */
    private String environmentProperties;

    /**
     * type, createdOn, createdBy, modifiedBy, description and both property holders start unset
     * (null or 0) until their setters run.
     */
    public ApplicationEntity(@JsonProperty("id") UuidEntityId id,
                             @JsonProperty("name") String name,
                             @JsonProperty("accountId") UuidEntityId accountId) {
        // Every instance gets the application type id, the one the static block checks against
        // this class name.
        super(id, TopologyMetadata.APPLICATION_ENTITY_TYPE_ID, accountId);
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Renaming changes the natural key too, since getNaturalKey reads the current name on each
     * call.
     */
    public void setName(String name) {
        this.name = name;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public UuidEntityId getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(UuidEntityId createdBy) {
        this.createdBy = createdBy;
    }

    public UuidEntityId getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(UuidEntityId modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEnvironmentProperties() {
        return environmentProperties;
    }

    public void setEnvironmentProperties(String environmentProperties) {
        this.environmentProperties = environmentProperties;
    }

    /**
     * Derived on each call rather than stored, and excluded from JSON so it is not written as a
     * property.
     */
    @JsonIgnore
    public AccountAndNameNaturalKey getNaturalKey() {
        return new AccountAndNameNaturalKey(getAccountId(), name);
    }

    /**
     * Matches the exact class only. Version and modifiedOn from the base class are compared
     * alongside the fields declared here, and eumProperties is compared through its own equals,
     * where two nulls match.
     */
    public boolean isValueEqual(Persistable obj) {
        // Subclass instances fail the exact-class check even when every field matches; null
        // returns false.
        if (null == obj || !obj.getClass().equals(ApplicationEntity.class)) return false;

        ApplicationEntity other = (ApplicationEntity) obj;
        // The inherited equals runs first and the field checks follow only when it holds. Example:
        // two copies differing only in description, or only in version after an update, return
        // false.
        return this.equals(other)
                && Objects.equals(this.name, other.name)
                && Objects.equals(this.type, other.type)
                && this.getVersion() == other.getVersion()
                && this.getModifiedOn() == other.getModifiedOn()
                && this.getCreatedOn() == other.getCreatedOn()
                && Objects.equals(this.modifiedBy, other.modifiedBy)
                && Objects.equals(this.createdBy, other.createdBy)
                && Objects.equals(this.description, other.description)
                && Objects.equals(this.environmentProperties, other.environmentProperties)
                && Objects.equals(this.eumProperties, other.eumProperties);
    }

    public ApplicationEumProperties getEumProperties() {
        return eumProperties;
    }

    /**
     * Keeps the object as given, so later changes to it show in this entity and in isValueEqual.
     */
    public void setEumProperties(final ApplicationEumProperties eumProperties) {
        this.eumProperties = eumProperties;
    }
}
