package com.appdynamics.platform.services.entitysearch.api;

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
}
