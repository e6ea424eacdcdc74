/*
 * Stores, lists, reads, changes and removes the HTTP availability targets of the calling account
 * through JDBI. Each public method opens its own handle in try-with-resources. Every statement
 * binds the current account id next to any target id, so a target of another account behaves like
 * one that does not exist. Registration inserts the row and then reads it back through
 * getSamTarget. Failures leave as WebApplicationException: 400 for incomplete input, 404 for an
 * unknown target on read or update, and 401 when no account id can be resolved.
 */
package com.appdynamics.sim.controller.rest.impl.sam;

import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.sim.common.rest.sam.SamTargetHttpFullDto;
import com.appdynamics.sim.controller.rest.sam.SamTargetHttpInputDto;
import com.appdynamics.sim.controller.rest.sam.SamTargetHttpMinimalDto;
import com.appdynamics.sim.controller.rest.sam.SamTargetsHttpUserService;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.util.LongMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The HTTP targets of service availability monitoring of the current account, kept in the
 * sam_target_http table.
 */
@Singleton
public class SamTargetsHttpUserResource implements SamTargetsHttpUserService {

    /**
     * Ordering by id keeps the listing stable between calls; only id and name of the selected
     * columns are copied into the minimal DTOs.
     */
    private static final String FIND_TARGETS = "SELECT id, name, url, method, last_updated_timestamp FROM sam_target_http"
            + " WHERE account_id = :accountId ORDER BY id";
    private static final String FIND_TARGET = "SELECT id, name, url, method, last_updated_timestamp FROM sam_target_http"
            + " WHERE account_id = :accountId AND id = :id";
    /**
     * The database assigns the id, which is read back as a generated key; the timestamp is the
     * server clock in epoch milliseconds at insert time.
     */
    private static final String INSERT_TARGET = "INSERT INTO sam_target_http (account_id, name, url, method,"
            + " last_updated_timestamp) VALUES (:accountId, :name, :url, :method, :now)";
    private static final String UPDATE_TARGET = "UPDATE sam_target_http SET name = :name, url = :url, method = :method,"
            + " last_updated_timestamp = :now WHERE account_id = :accountId AND id = :id";
    /**
     * The affected row count of this delete is ignored, so an unknown id, or one owned by another
     * account, still returns normally.
     */
    private static final String DELETE_TARGET = "DELETE FROM sam_target_http WHERE account_id = :accountId AND id = :id";

    private final DBI dbi;
    private final IControllerRequestContextService requestContextService;

    @Inject
    public SamTargetsHttpUserResource(DBI dbi, IControllerRequestContextService requestContextService) {
        this.dbi = dbi;
        this.requestContextService = requestContextService;
    }

    @Override
    public List<SamTargetHttpMinimalDto> getSamTargets() {
        List<SamTargetHttpMinimalDto> targets = new ArrayList<>();
        try (Handle handle = dbi.open()) {
            for (Map<String, Object> row : handle.createQuery(FIND_TARGETS).bind("accountId", currentAccountId()).list()) {
                SamTargetHttpMinimalDto target = new SamTargetHttpMinimalDto();
                // Rows come as column-name maps; ids are read through Number so any integral type
                // the driver returns for the column is accepted.
                target.setId(((Number) row.get("id")).longValue());
                target.setName((String) row.get("name"));
                targets.add(target);
            }
        }
        return targets;
    }

    /**
     * 404 when the account has no such target.
     */
    @Override
    public SamTargetHttpFullDto getSamTarget(long id) {
        try (Handle handle = dbi.open()) {
            Map<String, Object> row = handle.createQuery(FIND_TARGET).bind("accountId", currentAccountId()).bind("id", id)
                    .first();
            // first() yields null when no row matches both the account and the id; the exception
            // thrown here still lets try-with-resources close the handle.
            if (row == null) {
                throw status(Response.Status.NOT_FOUND, "No target " + id);
            }
            SamTargetHttpFullDto target = new SamTargetHttpFullDto();
            target.setId(((Number) row.get("id")).longValue());
            target.setName((String) row.get("name"));
            target.setUrl((String) row.get("url"));
            target.setMethod((String) row.get("method"));
            target.setLastUpdatedTimestamp(((Number) row.get("last_updated_timestamp")).longValue());
            return target;
        }
    }

    @Override
    public SamTargetHttpFullDto registerSamTarget(SamTargetHttpInputDto samTargetHttpInputDto) {
        // Validation runs before a handle is opened, so incomplete input never reaches the
        // database.
        validate(samTargetHttpInputDto);
        long id;
        try (Handle handle = dbi.open()) {
            id = handle.createStatement(INSERT_TARGET).bind("accountId", currentAccountId())
                    .bind("name", samTargetHttpInputDto.getName()).bind("url", samTargetHttpInputDto.getUrl())
                    .bind("method", samTargetHttpInputDto.getMethod()).bind("now", System.currentTimeMillis())
                    .executeAndReturnGeneratedKeys(LongMapper.FIRST).first();
        }
        // The read-back uses a second handle and resolves the account id again; the returned
        // timestamp is the one just bound as :now.
        return getSamTarget(id);
    }

    /**
     * 404 when the account has no such target.
     */
    @Override
    public void updateSamTarget(long id, SamTargetHttpInputDto samTargetHttpInputDto) {
        validate(samTargetHttpInputDto);
        try (Handle handle = dbi.open()) {
            int updated = handle.createStatement(UPDATE_TARGET).bind("accountId", currentAccountId()).bind("id", id)
                    .bind("name", samTargetHttpInputDto.getName()).bind("url", samTargetHttpInputDto.getUrl())
                    .bind("method", samTargetHttpInputDto.getMethod()).bind("now", System.currentTimeMillis())
                    .execute();
            // Zero affected rows means no row has this id for this account, e.g. id 42 owned by
            // account 2 when account 1 calls.
            if (updated == 0) {
                throw status(Response.Status.NOT_FOUND, "No target " + id);
            }
        }
    }

    @Override
    public void deleteSamTarget(long id) {
        try (Handle handle = dbi.open()) {
            handle.createStatement(DELETE_TARGET).bind("accountId", currentAccountId()).bind("id", id).execute();
        }
    }

    private static void validate(SamTargetHttpInputDto target) {
        // Only null is rejected, so any non-null method string is stored as given.
        if (target == null || target.getName() == null || target.getUrl() == null || target.getMethod() == null) {
            throw status(Response.Status.BAD_REQUEST, "A target needs a name, a url and a method");
        }
    }

    private long currentAccountId() {
        try {
            return requestContextService.getCurrentAccountId();
        } catch (Exception e) {
            // Any failure to resolve the account, of whatever type, is reported as 401 with the
            // cause attached.
            throw new WebApplicationException(e, 401);
        }
    }

    /**
     * Builds the exception without throwing it; callers throw the result, which carries the
     * message as a plain-text body.
     */
    private static WebApplicationException status(Response.Status status, String message) {
        return new WebApplicationException(Response.status(status).entity(message).type(MediaType.TEXT_PLAIN).build());
    }
}
