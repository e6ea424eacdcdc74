/*
 * REST interface under frequently-visited for reading, recording and clearing a user's frequently
 * visited entities, read back either grouped or filtered by entity type and subtype.
 */
package com.appdynamics.ui.common.api.frequentlyvisited.entities;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;

import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("frequently-visited")
public interface FrequentlyVisitedEntityUiService {
    /**
     * Returns every stored list at once, each keyed by a string.
     */
    @GET
    @Path("get/all")
    @Produces({ MediaType.APPLICATION_JSON })
    Map<String, List<UiFrequentlyVisitedEntity>> getAllFrequentlyVisitedEntities() throws UiServiceException;

    /**
     * JAX-RS prefers the literal get/all route over this template, so an entityType of all never
     * reaches this method.
     */
    @GET
    @Path("get/{entityType}")
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    List<UiFrequentlyVisitedEntity> getByEntityType(@PathParam("entityType") String entityType) throws UiServiceException;

    /**
     * Both path segments are required, so this route never matches a request with only an entity
     * type.
     */
    @GET
    @Path("getByEntityAndSubType/{entityType}/{subType}")
    @Produces({ MediaType.APPLICATION_JSON })
    List<UiFrequentlyVisitedEntity> getByEntityTypeAndSubType(@PathParam("entityType") String entityType,
                                                              @PathParam("subType") final String subType) throws UiServiceException;

    /**
     * The visited entity arrives as a JSON body.
     */
    @POST
    @Path("update")
    @Consumes({ MediaType.APPLICATION_JSON })
    void update(final UiFrequentlyVisitedEntity newlyVisitedEntity) throws UiServiceException;


    /**
     * For the same reason as the get routes, delete/all goes to removeAll rather than here with
     * entityType all.
     */
    @DELETE
    @Path("delete/{entityType}")
    @Consumes({ MediaType.APPLICATION_JSON })
    void remove(@PathParam("entityType") final String entityType) throws UiServiceException;

    @DELETE
    @Path("delete/all")
    void removeAll() throws UiServiceException;
}
