/*
 * Versioned entity-store record for a backend reached from an application, also declared Cacheable
 * and PubSubSupport. Its natural key comes from the application id, the exit point type and
 * subtype, a SHA-1 hex digest of the identifier properties, and the discovered value.
 * setIdentifierProperties is the only way to set the digest, so the key's identifier part stays in
 * step with the raw properties.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.entitystore.model.EntityHelper;
import com.appdynamics.platform.services.entitystore.model.entity.VersionedEntity;
import com.appdynamics.platform.services.entitystore.model.features.Cacheable;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.features.PubSubSupport;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class BackendEntity extends VersionedEntity<UuidEntityId, AppIdExitTypeIdNaturalKey> implements Cacheable<UuidEntityId, AppIdExitTypeIdNaturalKey>, PubSubSupport {
    static {
        // Checked once at class load, and only with assertions enabled: the registered type id
        // string must equal this class's name.
        assert TopologyMetadata.BACKEND_ENTITY_TYPE_ID.getIdString().equals(BackendEntity.class.getName());
    }

    private String name;
    private UuidEntityId applicationId;
    private UuidEntityId tierId;
    private UuidEntityId nodeId;
    private String exitPointType;
    private String exitPointSubtype;
    private String identifierProperties;
    /**
     * Digest of identifierProperties after lowercasing; it has no setter of its own.
     */
    private String sha1OfIdentifierProperties;
    private String discovered;

    /**
     * Only id, application and account are set here; name, tier, node, the exit point fields and
     * the identifier properties stay null until set.
     */
    public BackendEntity(@JsonProperty("id") UuidEntityId id,
                         @JsonProperty("applicationId") UuidEntityId applicationId,
                         @JsonProperty("accountId") UuidEntityId accountId) {
        super(id, TopologyMetadata.BACKEND_ENTITY_TYPE_ID, accountId);
        this.applicationId = applicationId;
    }

    @JsonIgnore
    public AppIdExitTypeIdNaturalKey getNaturalKey() {
        // Uses the digest rather than the raw properties, so properties that differ only in letter
        // case yield the same key. AppIdExitTypeIdNaturalKey's equals and hashCode dereference
        // every field but discovered, so the application id, exit point type, subtype and
        // identifier properties must be set before the key is compared or hashed.
        return new AppIdExitTypeIdNaturalKey(applicationId, exitPointType, exitPointSubtype, sha1OfIdentifierProperties, discovered);
    }

    public boolean isValueEqual(Persistable obj) {
        // Requires the exact class, so subclasses and null give false; after that, every field,
        // raw and derived, must match.
        if (null == obj || !obj.getClass().equals(BackendEntity.class)) return false;

        BackendEntity other = (BackendEntity) obj;
        return this.equals(other)
                && Objects.equals(this.name, other.name)
                && Objects.equals(this.applicationId, other.applicationId)
                && Objects.equals(this.tierId, other.tierId)
                && Objects.equals(this.nodeId, other.nodeId)
                && Objects.equals(this.exitPointType, other.exitPointType)
                && Objects.equals(this.exitPointSubtype, other.exitPointSubtype)
                && Objects.equals(this.identifierProperties, other.identifierProperties)
                && Objects.equals(this.sha1OfIdentifierProperties, other.sha1OfIdentifierProperties)
                && Objects.equals(this.discovered, other.discovered);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UuidEntityId getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(UuidEntityId applicationId) {
        this.applicationId = applicationId;
    }

    public UuidEntityId getTierId() {
        return tierId;
    }

    public void setTierId(UuidEntityId tierId) {
        this.tierId = tierId;
    }

    public UuidEntityId getNodeId() {
        return nodeId;
    }

    public void setNodeId(UuidEntityId nodeId) {
        this.nodeId = nodeId;
    }

    public String getExitPointSubtype() {
        return exitPointSubtype;
    }

    public String getIdentifierProperties() {
        return identifierProperties;
    }

    public String getSha1OfIdentifierProperties() {
        return sha1OfIdentifierProperties;
    }

    public String getDiscovered() {
        return discovered;
    }

    public void setExitPointType(String exitPointType) {
        this.exitPointType = exitPointType;
    }

    public void setExitPointSubtype(String exitPointSubtype) {
        this.exitPointSubtype = exitPointSubtype;
    }

    public void setIdentifierProperties(String identifierProperties) {
        this.identifierProperties = identifierProperties;
        // Lowercases before hashing, so Host=A and host=a share one digest. A null argument throws
        // NullPointerException from toLowerCase after the raw field has already been assigned.
        this.sha1OfIdentifierProperties = EntityHelper.encryptToHexStringUsingSHA1(identifierProperties.toLowerCase());
    }

    public void setDiscovered(String discovered) {
        this.discovered = discovered;
    }

    public String getExitPointType() {
        return exitPointType;
    }
}
