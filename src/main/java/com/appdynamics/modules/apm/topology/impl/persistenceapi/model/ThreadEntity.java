/*
 * Models a thread entity identified by its tier and name and built through the constructor;
 * afterwards only the name can change, because tierId has no setter. Unlike the other entities
 * here it is neither Cacheable nor Searchable and carries no @JsonTypeInfo.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.VersionedEntity;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.features.PubSubSupport;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class ThreadEntity extends VersionedEntity<UuidEntityId, TierIdScopedNameNaturalKey> implements PubSubSupport {
  private String name;
  private UuidEntityId tierId;

  static {
    assert TopologyMetadata.THREAD_ENTITY_TYPE_ID.getIdString().equals(ThreadEntity.class.getName());
  }

  public ThreadEntity(@JsonProperty("id") UuidEntityId id, @JsonProperty("name") String name, @JsonProperty("tierId") UuidEntityId tierId, @JsonProperty("accountId") UuidEntityId accountId) {
    super(id, TopologyMetadata.THREAD_ENTITY_TYPE_ID, accountId);
    this.name = name;
    this.tierId = tierId;
  }

  @Override
  @JsonIgnore
  public TierIdScopedNameNaturalKey getNaturalKey() {
    // The key is rebuilt from tierId and the current name on each call, so a later setName changes
    // the key.
    return new TierIdScopedNameNaturalKey(tierId, name);
  }

  @Override
  public boolean isValueEqual(Persistable obj) {
    // Requires the exact class; beyond equals only name and tierId are compared, so the version
    // and the active flag do not affect the result.
    if (obj != null && obj.getClass().equals(ThreadEntity.class)) {
      ThreadEntity other = (ThreadEntity)obj;
      return this.equals(other) &&
             Objects.equals(name, other.name) &&
             Objects.equals(tierId, other.tierId);
    }
    return false;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public UuidEntityId getTierId() {
    return tierId;
  }
}
