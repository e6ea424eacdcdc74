/*
 * Stores a named query as a versioned entity under the predicate type id, identified by a UUID and
 * keyed naturally by its name. The query text either arrives as a string or is rendered from an
 * EntityPredicate tree by a PrettyPrintVisitor walk. isValueEqual compares identity and then the
 * name and query text.
 */
package com.appdynamics.platform.services.entitystore.model.entity;

import com.appdynamics.platform.services.common.query.EntityPredicate;
import com.appdynamics.platform.services.common.query.visitors.PrettyPrintVisitor;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;

import java.util.Objects;

/**
 * An entity which wraps an ADQL predicate.
 */
public class EntityPredicateEntity extends VersionedEntity<UuidEntityId, NameNaturalKey> {

    private String adqlQuery;
    private String name;

    public EntityPredicateEntity(UuidEntityId id, String name, String adqlQuery, UuidEntityId accountId) {
        super(id, MdsMetadata.EntityPredicate_ENTITY_TYPE_ID, accountId);
        this.name = name;
        this.adqlQuery = adqlQuery;
    }

    /**
     * Draws a fresh random UUID, so each call creates a distinct entity even when given the same
     * name.
     */
    public EntityPredicateEntity(String name, String adqlQuery, UuidEntityId accountId) {
        super(EntityId.createRandomEntityId(UuidEntityId.class), MdsMetadata.EntityPredicate_ENTITY_TYPE_ID, accountId);
        this.name = name;
        this.adqlQuery = adqlQuery;
    }

    public EntityPredicateEntity(String name, EntityPredicate predicate, UuidEntityId accountId) {
        super(EntityId.createRandomEntityId(UuidEntityId.class), MdsMetadata.EntityPredicate_ENTITY_TYPE_ID, accountId);
        this.name = name;
        // The visitor walks the predicate via accept and builds up its text; with a null predicate
        // adqlQuery stays null.
        PrettyPrintVisitor visitor = new PrettyPrintVisitor();
        if (predicate != null) {
            predicate.accept(visitor);
            this.adqlQuery = visitor.getQueryString();
        }
    }

    @Override
    public NameNaturalKey getNaturalKey() {
        // The key is rebuilt from the current name on each call, so setName changes it.
        return new NameNaturalKey(name);
    }

    public String getAdqlQuery() {
        return adqlQuery;
    }

    public void setAdqlQuery(String adqlQuery) {
        this.adqlQuery = adqlQuery;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isValueEqual(Persistable obj) {
        // Requires an exact class match, so a subclass instance is never value-equal; equals first
        // demands the same reference, then name and query are compared null-safely.
        if (obj != null && obj.getClass().equals(EntityPredicateEntity.class)) {
            EntityPredicateEntity other = (EntityPredicateEntity) obj;
            return equals(other) && Objects.equals(name, other.name) && Objects.equals(adqlQuery, other.adqlQuery);
        } else
            return false;
    }
}
