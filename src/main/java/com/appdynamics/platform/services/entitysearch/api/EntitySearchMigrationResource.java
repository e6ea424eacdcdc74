package com.appdynamics.platform.services.entitysearch.api;

import java.util.Set;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

/**
 * Migration of the existing entities of the accounts into the search index.
 */
@Path("entitysearch/migration")
public interface EntitySearchMigrationResource {

    /**
     * Records the migration state of a module (and entity type) for the account.
     */
    @POST
    @Path("/status")
    void updateStatus(@QueryParam("accountId") String accountId, MigrationUpdateConfig migrationUpdateConfig);

    /**
     * Records the migration state of a module for every account.
     */
    @POST
    @Path("/status/module")
    void updateStatusForModule(MigrationUpdateConfig migrationUpdateConfig);

    /**
     * Whether the migration of every module is complete for the account.
     */
    @GET
    @Path("/status")
    boolean statusForAccount(@QueryParam("accountId") String accountId);

    /**
     * Registers the entity types a module migrates into the index for each account.
     */
    @POST
    @Path("/module/types")
    void registerEntityTypesForModule(@QueryParam("moduleName") String moduleName, Set<String> entityTypes);

    /**
     * Adds a module's migration to the account (for example when an account is created).
     */
    @POST
    @Path("/module")
    void addModuleForAccount(@QueryParam("accountId") String accountId, @QueryParam("moduleName") String moduleName);

    /**
     * Removes a module's migration from the account (for example when an account is deleted).
     */
    @DELETE
    @Path("/module")
    void deleteModuleForAccount(@QueryParam("accountId") String accountId, @QueryParam("moduleName") String moduleName);
}
