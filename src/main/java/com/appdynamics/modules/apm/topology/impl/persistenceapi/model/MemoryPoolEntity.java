/*
 * Models a memory pool as a versioned, account-scoped entity keyed by account plus name, so a
 * given pool name can occur once per account. Jackson round-trips it through "@class" and the
 * three-argument constructor; createdOn is set afterwards through its setter.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.VersionedEntity;
import com.appdynamics.platform.services.entitystore.model.features.Cacheable;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.features.PubSubSupport;
import com.appdynamics.platform.services.entitystore.model.features.Searchable;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.AccountAndNameNaturalKey;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class MemoryPoolEntity extends VersionedEntity<UuidEntityId, AccountAndNameNaturalKey> implements Cacheable<UuidEntityId, AccountAndNameNaturalKey>, PubSubSupport, Searchable<UuidEntityId, AccountAndNameNaturalKey> {
  private String name;
  private long createdOn;

  static {
    // Active only with assertions enabled; it fails if the registered type id string differs from
    // this class's fully qualified name.
    assert TopologyMetadata.MEMORY_POOL_ENTITY_TYPE_ID.getIdString().equals(MemoryPoolEntity.class.getName());
  }

  public MemoryPoolEntity(@JsonProperty("id") UuidEntityId id, @JsonProperty("name") String name, @JsonProperty("accountId") UuidEntityId accountId) {
    super(id, TopologyMetadata.MEMORY_POOL_ENTITY_TYPE_ID, accountId);
    this.name = name;
  }

  @Override
  @JsonIgnore
  public AccountAndNameNaturalKey getNaturalKey() {
    // Reads accountId from the base class on each call; the name is used as given, so names that
    // differ only in case form different keys.
    return new AccountAndNameNaturalKey(getAccountId(), name);
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public long getCreatedOn() {
    return createdOn;
  }

  public void setCreatedOn(long createdOn) {
    this.createdOn = createdOn;
  }

  @Override
  public boolean isValueEqual(Persistable obj) {
    // Requires the exact class; beyond equals it checks name, version, account and the active
    // flag. createdOn is left out, so entities that differ only in creation time still match.
    if (obj != null && obj.getClass().equals(MemoryPoolEntity.class)) {
      MemoryPoolEntity other = (MemoryPoolEntity)obj;
      return this.equals(other) &&
             Objects.equals(name, other.name) &&
             this.getVersion() == other.getVersion() &&
             Objects.equals(this.getAccountId(), other.getAccountId()) &&
             this.isActive() == other.isActive();
    }
    return false;
  }
}
