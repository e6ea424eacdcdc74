package com.appdynamics.platform.services.entitysearch.impl;

import com.appdynamics.analytics.shared.rest.dto.entitysearch.ChangeSet;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.services.entitysearch.api.EntitySearchResource;
import com.appdynamics.platform.services.entitysearch.api.SyncResponse;
import com.appdynamics.platform.services.entitysearch.api.SyncResponseCode;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import javax.sql.DataSource;

import org.skife.jdbi.v2.DBI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The entity search index of the controller, kept in the controller database. The journal sync of
 * the metadata services and their migration handlers send the entity changes here: an upsert
 * stores the entity's name, flags, version and attributes, a delete removes it from the index.
 */
@Singleton
public class EntitySearchResourceImpl implements EntitySearchResource {

    private static final Logger log = LoggerFactory.getLogger("com.appdynamics.ENTITY.SEARCH");

    private final DBI dbi;
    private final JdbiEntitySearchIndexDao indexDao = new JdbiEntitySearchIndexDao();
    private final ObjectMapper objectMapper = new ObjectMapper();

    @Inject
    public EntitySearchResourceImpl(@ControllerDataSource DataSource dataSource) {
        this.dbi = new DBI(dataSource);
    }

    /**
     * Applies the changes in their order; a failing change fails the whole call, and changes
     * applied before it stay applied (each is an upsert or delete that can be sent again).
     */
    @Override
    public SyncResponse sync(ChangeSet changeSet) {
        if (changeSet == null || changeSet.getChanges() == null || changeSet.getChanges().isEmpty()) {
            return new SyncResponse(SyncResponseCode.OK);
        }
        dbi.withHandle(handle -> {
            for (ChangeSet.EntityChange change : changeSet.getChanges()) {
                if (change.getType() == ChangeSet.Type.DELETE) {
                    indexDao.delete(handle, change.getEntity());
                } else {
                    indexDao.upsert(handle, change.getEntity(), toJson(change), change.getTimestamp());
                }
            }
            return null;
        });
        log.debug("Applied {} entity changes to the search index", changeSet.getChanges().size());
        return new SyncResponse(SyncResponseCode.OK);
    }

    /**
     * The index is active when its table answers.
     */
    @Override
    public boolean isActive() {
        try {
            dbi.withHandle(handle -> {
                indexDao.probe(handle);
                return null;
            });
            return true;
        } catch (RuntimeException e) {
            log.debug("The entity search index is not available", e);
            return false;
        }
    }

    private String toJson(ChangeSet.EntityChange change) {
        try {
            return objectMapper.writeValueAsString(change.getEntity().getAttributes());
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Attributes of entity " + change.getEntity().getId()
                    + " cannot be written to the search index", e);
        }
    }
}
