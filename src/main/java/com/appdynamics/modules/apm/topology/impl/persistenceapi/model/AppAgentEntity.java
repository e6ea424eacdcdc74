/*
 * Entity-store record for an app agent, identified by a UUID and scoped to an account, whose
 * natural key pairs its tier id with its name. Jackson builds it through the annotated
 * constructor, and isValueEqual compares it field by field against another stored copy.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * App Agent model
 * <p>
 * Also used on the wire as JSON
 */
public class AppAgentEntity extends Entity<UuidEntityId, TierIdScopedNameNaturalKey> {
    static {
        // Runs once at class initialisation, and only when assertions are enabled; it checks that
        // the registered type id string equals this class's fully qualified name.
        assert TopologyMetadata.APP_AGENT_ENTITY_TYPE_ID.getIdString().equals(AppAgentEntity.class.getName());
    }

    private String name;
    private UuidEntityId tierId;
    private String description;

    /**
     * Description is not a constructor argument, so it stays null until setDescription is called.
     */
    public AppAgentEntity(@JsonProperty("id") UuidEntityId id,
                          @JsonProperty("tierId") UuidEntityId tierId,
                          @JsonProperty("name") String name,
                          @JsonProperty("accountId") UuidEntityId accountId) {
        super(id, TopologyMetadata.APP_AGENT_ENTITY_TYPE_ID, accountId);
        this.name = name;
        this.tierId = tierId;
    }

    @Override
    @JsonIgnore
    public TierIdScopedNameNaturalKey getNaturalKey() {
        // Built anew on each call, so setName or setTierId changes the key the store sees.
        return new TierIdScopedNameNaturalKey(tierId, name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UuidEntityId getTierId() {
        return tierId;
    }

    public void setTierId(UuidEntityId tierId) {
        this.tierId = tierId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isValueEqual(Persistable obj) {
        // Requires the exact class, so a subclass instance or null yields false before the cast.
        if (null == obj || !obj.getClass().equals(AppAgentEntity.class)) return false;

        AppAgentEntity other = (AppAgentEntity) obj;
        return this.equals(other)
                && Objects.equals(this.name, other.name)
                && Objects.equals(this.tierId, other.tierId)
                && Objects.equals(this.description, other.description);
    }
}
