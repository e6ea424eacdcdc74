/*
 * Declares the JAX-RS resource under backendConfig, which has two groups of calls. The first group
 * works on UI-model backend configs: match point configs read by application and discovery configs
 * read by id or by hierarchical key, with create, update, copy, override and delete. The second
 * group works on BackendConfig records that are always scoped by an account id plus an application
 * id, a tier id or scope id strings. The calls share no state here, since each request carries its
 * own keys.
 */
package com.appdynamics.ui.api.apm.config.backend;

import com.appdynamics.platform.services.config.ui.model.BackendConfig;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.config.UiHierarchicalConfigKey;
import com.appdynamics.ui.common.api.config.UiHierarchicalConfigKeysDto;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

@UiCodeGen
@Path("backendConfig")
public interface BackendConfigUiService {

    /**
     * Returns summary match point configs for one application as a JSON list.
     */
    @GET
    @Path("getAllSummaryBackendMatchPointConfigsUnderApplication/{applicationId}")
    @Produces(APPLICATION_JSON)
    List<UiBackendMatchPointConfig> getAllSummaryBackendMatchPointConfigsUnderApplication(@PathParam("applicationId") long applicationId) throws ServerException;

    @POST
    @Path("createBackendMatchPointConfig")
    @Consumes(APPLICATION_JSON)
    @Produces(APPLICATION_JSON)
    UiBackendMatchPointConfig createBackendMatchPointConfig(UiBackendMatchPointConfig config) throws ServerException;

    @POST
    @Path("updateBackendMatchPointConfig")
    @Consumes(APPLICATION_JSON)
    @Produces(APPLICATION_JSON)
    UiBackendMatchPointConfig updateBackendMatchPointConfig(UiBackendMatchPointConfig config) throws ServerException;

    /**
     * The body holds a UiHierarchicalConfigKeysDto naming the keys for the copy; nothing is
     * returned.
     */
    @POST
    @Path("copyBackendMatchPointConfig")
    @Consumes(APPLICATION_JSON)
    void copyBackendMatchPointConfig(UiHierarchicalConfigKeysDto keys) throws ServerException;

    /**
     * A single hierarchical key selects where the override applies; there is no response body.
     */
    @POST
    @Path("overrideBackendMatchPointConfig")
    @Consumes(APPLICATION_JSON)
    void overrideBackendMatchPointConfig(UiHierarchicalConfigKey key) throws ServerException;

    /**
     * Although this only reads, it is a POST because the lookup key is sent as a JSON body rather
     * than in the URL.
     */
    @POST
    @Path("getBackendDiscoveryConfigs")
    @Consumes(APPLICATION_JSON)
    @Produces(APPLICATION_JSON)
    List<UiBackendDiscoveryConfig> getBackendDiscoveryConfigs(UiHierarchicalConfigKey key) throws ServerException;

    /**
     * Looks up a single discovery config by the numeric id in the path.
     */
    @GET
    @Path("getBackendDiscoveryConfigById/{id}")
    @Produces(APPLICATION_JSON)
    UiBackendDiscoveryConfig getBackendDiscoveryConfigById(@PathParam("id") long id) throws ServerException;

    @POST
    @Path("updateBackendDiscoveryConfig")
    @Consumes(APPLICATION_JSON)
    @Produces(APPLICATION_JSON)
    UiBackendDiscoveryConfig updateBackendDiscoveryConfig(UiBackendDiscoveryConfig config) throws ServerException;

    @POST
    @Path("createBackendDiscoveryConfig")
    @Consumes(APPLICATION_JSON)
    @Produces(APPLICATION_JSON)
    UiBackendDiscoveryConfig createBackendDiscoveryConfig(UiBackendDiscoveryConfig config) throws ServerException;

    @DELETE
    @Path("deleteBackendDiscoveryConfigById/{configId}")
    @Consumes(APPLICATION_JSON)
    void deleteBackendDiscoveryConfigById(@PathParam("configId") long id) throws ServerException;

    /**
     * The map's keys are Strings and each one maps to a collection of String values; no
     * application or account key is taken.
     */
    @GET
    @Path("allBackendProperties")
    @Produces(APPLICATION_JSON)
    Map<String, Collection<String>> getAllBackendProperties() throws ServerException;

    /**
     * Both the application id and the account id are path segments, in that order.
     */
    @GET
    @Path("getByApplication/{applicationId}/{accountId}")
    @Produces(APPLICATION_JSON)
    Collection<BackendConfig> getBackendConfigsByApplicationId(@PathParam("applicationId") long applicationId, @PathParam("accountId") long accountId) throws ServerException;

    /**
     * Same shape as getByApplication, but the first segment is a tier id.
     */
    @GET
    @Path("getByTier/{tierId}/{accountId}")
    @Produces(APPLICATION_JSON)
    public Collection<BackendConfig> getBackendConfigsByTierId(@PathParam("tierId") long tierId, @PathParam("accountId") long accountId) throws ServerException;

    /**
     * A POST because the scope ids travel as a collection in the request body, while the account
     * id stays in the path.
     */
    @POST
    @Path("getByScopes/{accountId}")
    @Produces(APPLICATION_JSON)
    public Collection<BackendConfig> getBackendConfigsByScopeIds(Collection<String> scopeIds, @PathParam("accountId") long accountId) throws ServerException;

    /**
     * The config arrives as the body; account id and application id are path segments, in that
     * order, and nothing is returned.
     */
    @POST
    @Path("createOrUpdate/{accountId}/{applicationId}")
    public void createOrUpdateBackendConfig(BackendConfig backendConfig, @PathParam("accountId") long accountId, @PathParam("applicationId") long applicationId) throws ServerException;

    /**
     * Scope ids are sent in the body; unlike the other calls this one declares
     * IllegalAccessException, so callers must handle that checked exception.
     */
    @POST
    @Path("delete/{accountId}")
    public void deleteBackendConfigs(Collection<String> scopeIds, @PathParam("accountId") long accountId) throws IllegalAccessException;

}
