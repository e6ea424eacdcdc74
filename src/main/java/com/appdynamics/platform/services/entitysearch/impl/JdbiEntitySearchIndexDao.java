package com.appdynamics.platform.services.entitysearch.impl;

import com.appdynamics.analytics.shared.rest.dto.entitysearch.GenericEntity;

import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.util.IntegerColumnMapper;

/**
 * The entity search index kept in the controller database: one row per (account, entity type,
 * entity id) with the name, the active flag, the version and the attributes (tags and searchable
 * properties, as JSON) of the entity.
 */
public class JdbiEntitySearchIndexDao {

    static final String TABLE_NAME = "entity_search_index";

    /**
     * A change applies only when it is not older than the stored one: a lower version leaves the
     * row as it is, so changes that arrive out of order cannot undo a later one.
     */
    private static final String UPSERT_STATEMENT = "INSERT INTO " + TABLE_NAME +
            " (account_id, entity_type, entity_id, name, active, version, modified_on, attributes)" +
            " VALUES (:account_id, :entity_type, :entity_id, :name, :active, :version, :modified_on, :attributes)" +
            " ON DUPLICATE KEY UPDATE" +
            " name = IF(VALUES(version) >= version, VALUES(name), name)," +
            " active = IF(VALUES(version) >= version, VALUES(active), active)," +
            " attributes = IF(VALUES(version) >= version, VALUES(attributes), attributes)," +
            " modified_on = IF(VALUES(version) >= version, VALUES(modified_on), modified_on)," +
            " version = GREATEST(VALUES(version), version)";

    private static final String DELETE_STATEMENT = "DELETE FROM " + TABLE_NAME +
            " WHERE account_id = :account_id AND entity_type = :entity_type AND entity_id = :entity_id";

    private static final String PROBE_QUERY = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE 1 = 0";

    public void upsert(Handle handle, GenericEntity entity, String attributesJson, long timestamp) {
        handle.createStatement(UPSERT_STATEMENT)
                .bind("account_id", entity.getAccountId())
                .bind("entity_type", entity.getType())
                .bind("entity_id", entity.getId())
                .bind("name", entity.getName())
                .bind("active", entity.isActive())
                .bind("version", entity.getVersion())
                .bind("modified_on", timestamp)
                .bind("attributes", attributesJson)
                .execute();
    }

    public int delete(Handle handle, GenericEntity entity) {
        return handle.createStatement(DELETE_STATEMENT)
                .bind("account_id", entity.getAccountId())
                .bind("entity_type", entity.getType())
                .bind("entity_id", entity.getId())
                .execute();
    }

    /**
     * Runs a statement on the index table that reads no rows; it fails when the table cannot be
     * reached.
     */
    public void probe(Handle handle) {
        handle.createQuery(PROBE_QUERY).map(IntegerColumnMapper.PRIMITIVE).first();
    }
}
