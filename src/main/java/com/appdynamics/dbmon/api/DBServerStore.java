package com.appdynamics.dbmon.api;

import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.dbmon.api.dtos.DBServerType;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * JSON REST contract for DB servers, looked up by server ID, node ID, config, name or backend. A
 * node ID and a server ID are distinct numbers and must not be swapped. The literal paths 'all'
 * and 'allForUpdatableConfigs' are matched ahead of '{id}'. In getByNameAndConfigName both names
 * are path segments, so a slash in either must be encoded.
 */
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("/dbmon/dbserver")
public interface DBServerStore {
    /**
     * Creates a new {@link DBServer} entity.
     *
     * @param dbmonServer Entity to persist.
     * @return  Newly assigned ID for the entity.
     */
    @POST
    long create(DBServer dbmonServer);

    /**
     * Returns an {@link DBServer} entity by the given ID.
     *
     * @param id  ID to look for.
     * @return  Entity if one was found.
     */
    @GET
    @Path("{id}")
    DBServer getById(@PathParam("id") long id);

    /**
     * Returns an array of {@link DBServer} entities matching the given IDs.
     *
     * @param ids  IDs to get entities for.
     * @return  Entities that were found.
     */
    @POST
    @Path("ids")
    Collection<DBServer> getByIds(Collection<Long> ids);

    /**
     * Returns the {@link DBServer} entities matching the given IDs that are of the provided {@link DBServerType}.
     *
     * @param type  The specified {@link DBServerType}.
     * @param serverIds  IDs of servers for servers restricted to the specified {@link DBServerType}.
     * @return  Collection of {@link DBServer} entities that have the provided {@link DBServerType}.
     */
    @POST
    @Path("ids/fortype/{type}")
    Collection<DBServer> getByTypeAndIds(@PathParam("type") DBServerType type, Collection<Long> serverIds);

    /**
     * Returns an array of {@link DBServer} entities of the given type.
     *
     * @return  Entities that were found.
     */
    @GET
    @Path("fortype/{type}")
    Collection<DBServer> getByType(@PathParam("type") DBServerType type);

    /**
     * Returns an array of all  {@link DBServer} entities.
     *
     * @return  Entities in the store.
     */

    @GET
    @Path("all")
    Collection<DBServer> getAll();

    /**
     * Returns an array of {@link DBServer} entities that have configs assigned to them.
     *
     * @return  Entities with assigned configs.
     */
    @GET
    @Path("allForUpdatableConfigs")
    Collection<DBServer> getAllByUpdatableConfigs();

    /**
     * Returns the {@link DBServer} assigned to the given node ID, if any.
     *
     * @param id  Node ID to look for.  NOTE: THIS IS NOT THE SAME AS THE SERVER ID PASSED TO
     *            {@link DBServerStore#getById(long)} FOR EXAMPLE.
     * @return  Entity if the node is assigned to one, {@code null} otherwise.
     */
    @GET
    @Path("fornode/{id}")
    DBServer getByNode(@PathParam("id") long id);


    /**
     * Returns the {@link DBServer} for list of node ids
     */
    @POST
    @Path("nodeIds")
    Map<Long, DBServer> getByNodeIds(List<Long> nodeIds);


    /**
     * Returns an array of {@link DBServer} entities assigned to the given config.
     *
     * @param id  ID of the config to look for.
     * @return  Entities assigned to the config.
     */
    @GET
    @Path("forconfig/{id}")
    Collection<DBServer> getByConfig(@PathParam("id") long id);

    /**
     * Returns the {@link DBServer} entities assigned to the given configs.
     *
     * @param ids  IDs of the configs to look for.
     * @return Map of id -> entities assigned to that config.
     */
    @POST
    @Path("forconfig")
    Map<Long, Collection<DBServer>> getByConfigs(Collection<Long> ids);

    /**
     * Returns a {@link DBServer} entity assigned to the given name.
     *
     * @param name  Node name to look for.
     * @return  Entity if the node is assigned to one, {@code null} otherwise.
     */
    @GET
    @Path("fornames/{name}/{configName}")
    DBServer getByNameAndConfigName(@PathParam("name") String name, @PathParam("configName") String configName);

    /**
     * Returns a {@link DBServer} entity assigned to the given backend ID.
     * @param backendId BackendID
     * @return entity
     */
    @GET
    @Path("forbackend/{backendId}")
    DBServer getByBackendId(@PathParam("backendId") long backendId);

    /**
     * IDs arrive as repeated 'id' query parameters, since this DELETE takes no body; the list must
     * be non-null with at least one entry.
     */
    @DELETE
    @Path("deleteByIds")
    int deleteByIds(@NotNull @Size(min = 1) @QueryParam("id")List<Long> ids);
}
