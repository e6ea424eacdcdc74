/*
 * Models a machine entity whose natural key comes from its name. setName stores the name and, in
 * the same step, the string EntityHelper derives from the lower-cased name; getNaturalKey wraps
 * that string. No other method writes nameSha1, so the key stays in step with the name.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.entitystore.model.EntityHelper;
import com.appdynamics.platform.services.entitystore.model.entity.VersionedEntity;
import com.appdynamics.platform.services.entitystore.model.features.Cacheable;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.features.PubSubSupport;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class MachineEntity extends VersionedEntity<UuidEntityId, NameNaturalKey> implements Cacheable<UuidEntityId, NameNaturalKey>, PubSubSupport {
  private String name;
  private String nameSha1;

  static {
    assert TopologyMetadata.MACHINE_ENTITY_TYPE_ID.getIdString().equals(MachineEntity.class.getName());
  }

  /**
   * The name goes through setName, so a null name throws NullPointerException from toLowerCase;
   * active is set through the base class setter.
   */
  public MachineEntity(@JsonProperty("id") UuidEntityId id, @JsonProperty("active") boolean active, @JsonProperty("name") String name, @JsonProperty("accountId") UuidEntityId accountId) {
    super(id, TopologyMetadata.MACHINE_ENTITY_TYPE_ID, accountId);
    this.setName(name);
    this.setActive(active);
  }

  @Override
  @JsonIgnore
  public NameNaturalKey getNaturalKey() {
    return new NameNaturalKey(nameSha1);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
    // Because the name is lower-cased first, "Host-A" and "host-a" give the same string and so the
    // same natural key.
    this.nameSha1 = EntityHelper.encryptToHexStringUsingSHA1(name.toLowerCase());
  }

  public String getNameSha1() {
    return nameSha1;
  }

  @Override
  public boolean isValueEqual(Persistable other) {
    // Compares id, account, type id and name only; active and version are not checked, and
    // nameSha1 need not be, since setName derives it from the name. The two name checks make a
    // null name equal only to null.
    if (other == null || !other.getClass().equals(MachineEntity.class)) {
      return false;
    }
    MachineEntity otherMachine=(MachineEntity) other;
    if (!getId().equals(otherMachine.getId())) {
      return false;
    }
    if (!getAccountId().equals(otherMachine.getAccountId())) {
      return false;
    }
    if (!getTypeId().equals(otherMachine.getTypeId())) {
      return false;
    }
    if (name == null && otherMachine.getName() != null) {
      return false;
    }
    if (name != null && !name.equals(otherMachine.getName())) {
      return false;
    }
    return true;
  }
}
