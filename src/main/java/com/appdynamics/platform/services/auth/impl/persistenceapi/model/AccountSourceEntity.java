/*
 * Holds one account source record: a name, descriptive fields, a URL and a kind taken from
 * AccountSourceType. Jackson rebuilds it through the JsonCreator constructor and the setters,
 * using the @class property written by @JsonTypeInfo. The natural key comes from the name alone,
 * and isValueEqual compares two copies field by field, tags included. Every field other than name
 * stays null until its setter is called.
 */
package com.appdynamics.platform.services.auth.impl.persistenceapi.model;

import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.VersionedEntity;
import com.appdynamics.platform.services.entitystore.model.features.Auditable;
import com.appdynamics.platform.services.entitystore.model.features.Cacheable;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.features.PubSubSupport;
import com.appdynamics.platform.services.entitystore.model.features.SearchInclude;
import com.appdynamics.platform.services.entitystore.model.features.Searchable;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * A source accounts come from, such as a controller. Names are unique across the store.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class AccountSourceEntity extends VersionedEntity<UuidEntityId, NameNaturalKey> implements Cacheable<UuidEntityId, NameNaturalKey>, Searchable<UuidEntityId, NameNaturalKey>, PubSubSupport, Auditable {

    @SearchInclude private String name;
    @SearchInclude private String displayName;
    @SearchInclude private String description;
    @SearchInclude private String url;
    /**
     * Null until setType is called, otherwise CONTROLLER or EXTERNAL.
     */
    private AccountSourceType type;

    /**
     * Creates an account source with a new random id.
     */
    public AccountSourceEntity(String name, UuidEntityId accountId) {
        // The entity type id constant marks every instance as an account source, and accountId is
        // handed to the base class as the owner.
        super(UuidEntityId.class, AuthMetadata.AccountSource_ENTITY_TYPE_ID, accountId);
        this.name = name;
    }

    /**
     * Jackson uses this constructor on reads and then applies the setters for url, type and the
     * descriptive fields.
     */
    @JsonCreator
    public AccountSourceEntity(@JsonProperty("id") UuidEntityId id, @JsonProperty("name") String name,
                               @JsonProperty("accountId") UuidEntityId accountId) {
        super(id, AuthMetadata.AccountSource_ENTITY_TYPE_ID, accountId);
        this.name = name;
    }

    /**
     * Derived from the current name on each call, so renaming through setName changes the key.
     */
    @Override
    @JsonIgnore
    public NameNaturalKey getNaturalKey() {
        return new NameNaturalKey(name);
    }

    public String getName() {
        return name;
    }

    /**
     * Renaming changes the natural key returned by getNaturalKey.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public AccountSourceType getType() {
        return type;
    }

    public void setType(AccountSourceType type) {
        this.type = type;
    }


    /**
     * Same class, same reference, and equal values in every field, the active flag, the version and the tags.
     * The modification time is not compared, since storing an entity touches it.
     */
    @Override
    public boolean isValueEqual(Persistable obj) {
        // An exact class match is needed, so subclasses never compare equal; a null argument
        // returns false.
        if (obj == null || obj.getClass() != AccountSourceEntity.class) {
            return false;
        }
        AccountSourceEntity other = (AccountSourceEntity) obj;
        // tagsMatch is inherited. Placing it before the field checks means entities whose tags
        // differ return false without comparing the fields. Objects.equals on type compares the
        // enum constants and accepts both being null.
        return this.equals(other)
            && this.isActive() == other.isActive()
            && this.getVersion() == other.getVersion()
            && tagsMatch(other)
            && Objects.equals(this.name, other.name)
            && Objects.equals(this.displayName, other.displayName)
            && Objects.equals(this.description, other.description)
            && Objects.equals(this.url, other.url)
            && Objects.equals(this.type, other.type);
    }
}
