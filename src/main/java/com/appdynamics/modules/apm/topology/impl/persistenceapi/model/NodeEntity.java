/*
 * Models a node that belongs to a tier and, when managed, to a machine. The natural key is the
 * machine id plus a digest of the lower-cased uniqueLocalId, so the name plays no part in
 * identity. setUniqueLocalId keeps that digest in step and calls isUnmanaged, a null check on
 * machineId, to decide whether an empty local id is allowed. Call setMachineId before
 * setUniqueLocalId, because the check reads machineId at the moment of the call.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.modules.apm.topology.model.NodeType;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.entitystore.model.EntityHelper;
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
import com.google.common.base.Strings;

import java.util.Objects;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class NodeEntity extends VersionedEntity<UuidEntityId, MachineIdScopedNameNaturalKey> implements Cacheable<UuidEntityId, MachineIdScopedNameNaturalKey>, PubSubSupport, Searchable<UuidEntityId, MachineIdScopedNameNaturalKey> {
  @SearchInclude
  private UuidEntityId tierId;
  @SearchInclude
  private String name;
  @SearchInclude
  private NodeType type;
  @SearchInclude
  private String uniqueLocalId;
  private String sha1OfUniqueLocalId;
  @SearchInclude
  private int numberOfLicenseUnits;
  @SearchInclude
  private UuidEntityId machineId;
  @SearchInclude
  private long createdOn;

  static {
    assert TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString().equals(NodeEntity.class.getName());
  }

  public NodeEntity(@JsonProperty("id") UuidEntityId id, @JsonProperty("tierId") UuidEntityId tierId, @JsonProperty("name") String name, @JsonProperty("accountId") UuidEntityId accountId) {
    super(id, TopologyMetadata.NODE_ENTITY_TYPE_ID, accountId);
    this.tierId = tierId;
    this.name = name;
  }

  /**
   * Takes no id; it passes UuidEntityId.class to the base constructor in place of an id.
   */
  public NodeEntity(UuidEntityId tierId, String name, UuidEntityId accountId) {
    super(UuidEntityId.class, TopologyMetadata.NODE_ENTITY_TYPE_ID, accountId);
    this.tierId = tierId;
    this.name = name;
  }

  @Override
  @JsonIgnore
  public MachineIdScopedNameNaturalKey getNaturalKey() {
    return new MachineIdScopedNameNaturalKey(machineId, sha1OfUniqueLocalId);
  }

  public UuidEntityId getTierId() {
    return tierId;
  }

  public void setTierId(UuidEntityId tierId) {
    this.tierId = tierId;
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public NodeType getType() {
    return type;
  }

  public void setType(NodeType type) {
    this.type = type;
  }

  public String getUniqueLocalId() {
    return uniqueLocalId;
  }

  public void setUniqueLocalId(String uniqueLocalId) {
    // Example: with machineId set, "" or null throws IllegalArgumentException; with machineId
    // still null the node counts as unmanaged, null is accepted, and the digest is left null.
    if (!isUnmanaged() && Strings.isNullOrEmpty(uniqueLocalId)) {
      throw new IllegalArgumentException("Application component node local id not specified");
    }
    this.uniqueLocalId = uniqueLocalId;
    // Lower-casing means "Node-1" and "node-1" give the same digest, and so the same natural key
    // on one machine.
    this.sha1OfUniqueLocalId = this.uniqueLocalId == null ? null : EntityHelper.encryptToHexStringUsingSHA1(this.uniqueLocalId.toLowerCase());
  }

  public String getSha1OfUniqueLocalId() {
    return sha1OfUniqueLocalId;
  }

  public void setSha1OfUniqueLocalId(String sha1OfUniqueLocalId) {
    // Writes the digest directly, without touching uniqueLocalId or checking the digest against
    // it.
    this.sha1OfUniqueLocalId = sha1OfUniqueLocalId;
  }

  public int getNumberOfLicenseUnits() {
    return numberOfLicenseUnits;
  }

  public void setNumberOfLicenseUnits(int numberOfLicenseUnits) {
    this.numberOfLicenseUnits = numberOfLicenseUnits;
  }

  public UuidEntityId getMachineId() {
    return machineId;
  }

  public void setMachineId(UuidEntityId machineId) {
    this.machineId = machineId;
  }

  public long getCreatedOn() {
    return createdOn;
  }

  public void setCreatedOn(long createdOn) {
    this.createdOn = createdOn;
  }

  @JsonIgnore
  public boolean isUnmanaged() {
    // @JsonIgnore keeps Jackson from writing this as a property; the value is computed from
    // machineId on every call.
    return machineId == null;
  }

  @Override
  public boolean isValueEqual(Persistable obj) {
    if (obj != null && obj.getClass().equals(NodeEntity.class)) {
      NodeEntity other = (NodeEntity)obj;
      // Requires the exact class and checks every field except createdOn, including the stored
      // digest, the version and the active flag.
      return this.equals(other) &&
             Objects.equals(name, other.name) &&
             this.getVersion() == other.getVersion() &&
             Objects.equals(type, other.type) &&
             Objects.equals(uniqueLocalId, other.uniqueLocalId) &&
             Objects.equals(sha1OfUniqueLocalId, other.sha1OfUniqueLocalId) &&
             this.isActive() == other.isActive() &&
             this.numberOfLicenseUnits == other.numberOfLicenseUnits &&
             Objects.equals(tierId, other.tierId) &&
             Objects.equals(machineId, other.machineId);
    }
    return false;
  }
}
