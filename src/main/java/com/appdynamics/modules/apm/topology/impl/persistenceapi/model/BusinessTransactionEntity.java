/*
 * Models a business transaction as a versioned, account-scoped entity that Jackson can round-trip
 * through the "@class" property. The constructor fills id, type, account, name and application;
 * every other field arrives through a setter. getNaturalKey rebuilds the key from
 * originatingTierId, name and entryPointType on each call, so those three must be set before the
 * key is used. isValueEqual adds a field-by-field comparison on top of equals and the version.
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
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class BusinessTransactionEntity extends VersionedEntity<UuidEntityId, TierIdScopedNameEntryPointTypeNaturalKey> implements Cacheable<UuidEntityId, TierIdScopedNameEntryPointTypeNaturalKey>, PubSubSupport, Searchable<UuidEntityId, TierIdScopedNameEntryPointTypeNaturalKey> {
  @SearchInclude
  private String name;
  @SearchInclude
  private UuidEntityId applicationId;
  @SearchInclude
  private UuidEntityId originatingTierId;
  @SearchInclude
  private UuidEntityId createdNodeId;
  @SearchInclude
  private boolean excluded;
  @SearchInclude
  private boolean background;
  @SearchInclude
  private String entryPointType;
  @SearchInclude
  private long createdOn;

  static {
    // Runs only when assertions are enabled, and checks that the registered type id string is
    // exactly this class's fully qualified name, so renaming or moving the class breaks the match.
    assert TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID.getIdString().equals(BusinessTransactionEntity.class.getName());
  }

  /**
   * Jackson uses this constructor as the creator, binding the four named JSON properties;
   * originatingTierId, entryPointType and the other fields stay null, false or zero until their
   * setters run.
   */
  public BusinessTransactionEntity(@JsonProperty("id") UuidEntityId id, @JsonProperty("name") String name, @JsonProperty("applicationId") UuidEntityId applicationId, @JsonProperty("accountId") UuidEntityId accountId) {
    super(id, TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID, accountId);
    this.name = name;
    this.applicationId = applicationId;
  }

  @Override
  @JsonIgnore
  public TierIdScopedNameEntryPointTypeNaturalKey getNaturalKey() {
    // A new key is built on every call, so it follows later setter changes; name is used as given,
    // with no lower-casing, and a null tier or entry point type goes into the key as null.
    return new TierIdScopedNameEntryPointTypeNaturalKey(originatingTierId, name, entryPointType);
  }

  @Override
  public boolean isValueEqual(Persistable obj) {
    // Requires the exact class, so an instance of a subclass never compares equal; createdOn is
    // not compared, so two entities that differ only in createdOn still match.
    if (obj != null && obj.getClass().equals(BusinessTransactionEntity.class)) {
      BusinessTransactionEntity other = (BusinessTransactionEntity)obj;
      return this.equals(other) &&
             Objects.equals(name, other.name) &&
             Objects.equals(applicationId, other.applicationId) &&
             Objects.equals(originatingTierId, other.originatingTierId) &&
             Objects.equals(createdNodeId, other.createdNodeId) &&
             Objects.equals(excluded, other.excluded) &&
             Objects.equals(background, other.background) &&
             Objects.equals(entryPointType, other.entryPointType) &&
             this.getVersion() == other.getVersion();
    }
    return false;
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public UuidEntityId getApplicationId() {
    return applicationId;
  }

  public UuidEntityId getOriginatingTierId() {
    return originatingTierId;
  }

  public void setOriginatingTierId(UuidEntityId originatingTierId) {
    this.originatingTierId = originatingTierId;
  }

  public UuidEntityId getCreatedNodeId() {
    return createdNodeId;
  }

  public void setCreatedNodeId(UuidEntityId createdNodeId) {
    this.createdNodeId = createdNodeId;
  }

  public boolean isExcluded() {
    return excluded;
  }

  public void setExcluded(boolean excluded) {
    this.excluded = excluded;
  }

  public boolean isBackground() {
    return background;
  }

  public void setBackground(boolean background) {
    this.background = background;
  }

  public String getEntryPointType() {
    return entryPointType;
  }

  public void setEntryPointType(String entryPointType) {
    this.entryPointType = entryPointType;
  }

  public long getCreatedOn() {
    return createdOn;
  }

  public void setCreatedOn(long createdOn) {
    this.createdOn = createdOn;
  }
}
