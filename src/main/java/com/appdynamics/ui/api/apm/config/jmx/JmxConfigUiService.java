/*
 * JAX-RS REST interface under the jmxConfiguration path for managing an application's JMX metric
 * rule collections and the rules inside them. Collections and rules travel as
 * UiJmxMetricRuleCollection and UiJmxMetricRule JSON objects; create, update and copy return the
 * resulting object, while the delete calls take bare id lists and return nothing. Further calls
 * import an uploaded config for an application and answer two yes-or-no questions. Every method
 * declares plain Exception.
 */
package com.appdynamics.ui.api.apm.config.jmx;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("jmxConfiguration")
@UiCodeGen
public interface JmxConfigUiService {
    @GET
    @Path("getRuleCollectionsForApplication/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public List<UiJmxMetricRuleCollection> getRuleCollectionsForApplication(@PathParam("applicationId") long applicationId) throws Exception;
    
    @POST
    @Path("ruleCollection/create")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public UiJmxMetricRuleCollection createRuleCollection(UiJmxMetricRuleCollection jmxMetricRuleCollection) throws Exception;
    
    @POST
    @Path("ruleCollection/update")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public UiJmxMetricRuleCollection updateRuleCollection(UiJmxMetricRuleCollection jmxMetricRuleCollection) throws Exception;
    
    /**
     * Both the source collection id and the new name come from query parameters rather than the
     * body; the new collection is returned.
     */
    @POST
    @Path("ruleCollection/copy")
    @Produces(MediaType.APPLICATION_JSON)
    public UiJmxMetricRuleCollection copyRuleCollection(@QueryParam("jmxMetricRuleCollectionId")long jmxMetricRuleCollectionId,
    		@QueryParam("newName")String newName) throws Exception;
    
    /**
     * The varargs ids are read from the request body; the signature also accepts an empty array.
     */
    @POST
    @Path("ruleCollections/delete")
    @Produces(MediaType.APPLICATION_JSON)
    public void deleteRuleCollections(long... ruleCollectionIds) throws Exception;
    
    @POST
    @Path("rules/delete")
    @Produces(MediaType.APPLICATION_JSON)
    public void deleteRules(long... ruleIds) throws Exception;
    
    @POST
    @Path("rule/create")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public UiJmxMetricRule createRule(UiJmxMetricRule rule) throws Exception;
    
    @POST
    @Path("rule/update")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public UiJmxMetricRule updateRule(UiJmxMetricRule rule) throws Exception;
    
    /**
     * The uploaded config arrives as an unannotated string body, while the target application id
     * comes from the path.
     */
    @POST
    @Path("jmxConfig/import/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public void importUploadedConfig(String uploadedConfig,  @PathParam("applicationId") long applicationId) throws Exception;
    
    @GET
    @Path("isEUM10DataPresent/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public boolean isEUM10DataPresent(@PathParam("applicationId") long applicationId) throws Exception;
    
    @GET
    @Path("isMobileEumEnabled")
    @Produces(MediaType.APPLICATION_JSON)
    public boolean isMobileEumEnabled() throws Exception;
}
