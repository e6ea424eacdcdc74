package com.appdynamics.dbmon.api;

import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.dbmon.api.dtos.DBServerType;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * JSON REST contract for DB monitor configs. Literal paths such as 'all', 'count' and 'ping' sit
 * beside the '{id}' template; JAX-RS prefers the literal match, so a new literal segment is never
 * read as an ID.
 */
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("/dbmon/dbmonitorconfig")
public interface DBMonitorConfigStore {

    /**
     * Creates a new {@link DBMonitorConfig}.
     *
     * @param config  The entity to persist.
     * @return ID of the created entity.
     */
    @POST
    long create(@NotNull @Valid DBMonitorConfig config);

    /**
     * Returns the entity with the given ID.
     *
     * @param id  ID to look for.
     * @return  Entity if found.
     */
    @GET
    @Path("{id}")
    DBMonitorConfig getById(@Min(1) @PathParam("id") long id);

    /**
     * Returns a map of entities with the given IDs.
     *
     * @param ids  IDs to look for.
     * @return  Entities matching the search. These may be less than the number of IDs provided, if not all can be found.
     */
    @Path("ids")
    @POST
    Map<Long, DBMonitorConfig> getByIds(Collection<Long> ids);

    /**
     * Returns all entities.
     *
     * @return  All entities in the store.
     */
    @GET
    @Path("all")
    List<DBMonitorConfig> getAll();

    /**
     * Returns the number of entities in the store.
     *
     * @return Number of entities in store.
     */
    @GET
    @Path("count")
    int count();

    /**
     * Returns all entities.
     *
     * @return  All entities in the store.
     */
    @GET
    @Path("all/name/{ascending}")
    List<DBMonitorConfig> getAllByName(@PathParam("ascending") Boolean ascending);

    /**
     * Returns all entities.
     *
     * @return  All entities in the store.
     */
    @GET
    @Path("all/type/{ascending}")
    List<DBMonitorConfig> getAllByType(@PathParam("ascending") Boolean ascending);

    /**
     * Return all the entities filtered by name and/or DB Server type
     */
    @POST
    @Path("all/filteredbynameandtype/{name}")
    List<DBMonitorConfig> getAllFilteredByNameAndType(@NotNull @PathParam("name") String configName
                                                    , @NotNull @Size(min = 1) List<DBServerType> serverTypes);

    /**
     * Returns an entities with a given name.
     *
     * @param name  Name to look for.
     * @return  Entity if found. A result of {@code null} should be interpreted as no entity with the name exists.
     */
    @GET
    @Path("name/{name}")
    DBMonitorConfig getByName(@PathParam("name") @NotNull String name);

    /**
     * Returns all entities with the given names.
     *
     * @param names  Names to look for.
     * @return  Entities matching the provided names.
     */
    @POST
    @Path("names")
    Map<String, DBMonitorConfig> getByNames(Collection<String> names);

    // ----------------
    // Modification methods.
    // ----------------
    @PUT
    DBMonitorConfig replace(@Valid DBMonitorConfig config);

    /**
     * Enables or disables every listed config in one call. The flag comes from the query string
     * and the ID list from the body, which must be non-null.
     */
    @PUT
    @Path("updateStatusByIds")
    int updateStatusByIds(@Valid @NotNull List<Long> ids, @QueryParam("enabled") boolean enabled);

    /**
     * IDs below 1 fail validation before deletion.
     */
    @DELETE
    @Path("{id}")
    boolean deleteById(@Min(1) @PathParam("id") long id);

    /**
     * IDs arrive as repeated 'id' query parameters, e.g. ?id=3&id=7, because this DELETE takes no
     * body; at least one ID is required.
     */
    @DELETE
    int deleteByIds(@NotNull @Size(min = 1) @QueryParam("id") List<Long> ids);

    /**
     * The literal 'all' path is matched ahead of deleteById's '{id}', so it wipes every config
     * rather than being parsed as an ID.
     */
    @DELETE
    @Path("all")
    int deleteAll();


    /**
     * Returns IDs only, not the config entities.
     */
    @GET
    @Path("find/all")
    List<Long> findAll();

    /**
     * A POST so the ID list rides in the body; the list must be non-null and non-empty.
     */
    @POST
    @Path("find/by-ids")
    List<Long> findByIds(@NotNull @Size(min = 1) List<Long> ids);

    /**
     * Ping the database to make sure it's still connected.
     *
     * @return  The current time on the database machine in milliseconds.
     */
    @GET
    @Path("ping")
    long ping();

    /**
     * Returns current time of the database server along with account IDs that have updates since {@code timestamp}.
     *
     * @param timestamp  Unix timestamp in milliseconds.
     */
    @GET
    @Path("time-and-account-ids-modified-after/{timestamp}")
    List<Long> getCurrentTimeAndAccountIdsModifiedAfter(@PathParam("timestamp") long timestamp);
}
