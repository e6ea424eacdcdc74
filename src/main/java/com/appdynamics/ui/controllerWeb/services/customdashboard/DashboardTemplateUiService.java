/*
 * Exposes REST endpoints under templates for listing, creating, copying, updating, deleting and
 * attaching custom dashboard templates. Reads go through getDashboardsForQuery2 with
 * setReturnTemplates(true), sometimes narrowed to one tier. Their results are split into tier
 * templates and node templates by comparing each template's entity type with APPLICATION_COMPONENT
 * or APPLICATION_COMPONENT_NODE. A tier's association list holds both kinds at once, so
 * setAssociatedDashboards reads the current list and keeps the kind not being edited before it
 * writes. Create, copy and update first write the dashboard and then attach entities using the id
 * that write returns; every call delegates to the custom dashboard service from the UI service
 * locator.
 */
package com.appdynamics.ui.controllerWeb.services.customdashboard;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.dashboardtemplates.v2.DashboardTemplateManageViewDataV2;
import com.appdynamics.ui.controllerWeb.dto.dashboardtemplates.v2.DashboardTemplateV2;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardQuery;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.ArrayUtils;

@Path("templates")
@UiCodeGen
public class DashboardTemplateUiService extends AUiService{
    
    /**
     * Returns the custom dashboards filtered by entity type.
     * @param componentId
     * @param isTierDashboard
     * @return
     * @throws ServerException
     */
    @GET
    @Path("getAllDashboardTemplatesByTier/{componentId}")
    @Produces("application/json")
    public CustomDashboardV2[] getAllDashboardTemplatesByTier(@PathParam("componentId") long componentId, @QueryParam("isTierDashboard") boolean isTierDashboard) throws ServerException {
        // Restricts the query to templates associated with this tier, which is the
        // APPLICATION_COMPONENT entity with id componentId.
        CustomDashboardQuery cdQuery=new CustomDashboardQuery();
        EntityDefinition entity = new EntityDefinition(EntityType.APPLICATION_COMPONENT, componentId);
        EntityDefinition[] entityDefinitions = new EntityDefinition[] {entity};
        cdQuery.setAssociatedEntityDefinitions(entityDefinitions);
        cdQuery.setReturnTemplates(true);
        CustomDashboardV2[] customDashboards = getUIServiceLocator().getCustomDashboardService().getDashboardsForQuery2(cdQuery);

        // Get dashboards filtered by entity type
        ArrayList<CustomDashboardV2> customDashboardsFilteredByEntityType = new ArrayList<CustomDashboardV2>(); 
        // isTierDashboard picks which kind survives: true keeps tier templates and false keeps
        // node templates, while null entries and templates of any other entity type are dropped
        // either way.
        for (CustomDashboardV2 customDashboard : customDashboards) {
            if (isTierDashboard && isTierTemplate(customDashboard)) {
                customDashboardsFilteredByEntityType.add(customDashboard);
            } else if (!isTierDashboard && isNodeTemplate(customDashboard)) {
                customDashboardsFilteredByEntityType.add(customDashboard);
            }
        }

        // The array is presized so toArray fills it directly; when nothing matches, the result is
        // an empty array rather than null.
        return customDashboardsFilteredByEntityType.toArray(new CustomDashboardV2[customDashboardsFilteredByEntityType.size()]);
    }
    

    /**
     * Returns the dashboard templates filtered by entity type
     * @param isTierDashboard
     * @return
     * @throws ServerException
     */
    @GET
    @Path("getAllDashboardTemplatesByType")
    @Produces("application/json")
    public CustomDashboardV2[] getAllDashboardTemplatesByType(@QueryParam("isTierDashboard") boolean isTierDashboard) throws ServerException {
        // Unlike the tier variant, no associated-entity filter is set, so every template reaches
        // the same tier/node type filter below.
        CustomDashboardQuery cdQuery=new CustomDashboardQuery();
        cdQuery.setReturnTemplates(true);
        CustomDashboardV2[] customDashboards = getUIServiceLocator().getCustomDashboardService().getDashboardsForQuery2(cdQuery);
        
        // Get dashboards filtered by entity type
        ArrayList<CustomDashboardV2> customDashboardsFilteredByEntityType = new ArrayList<CustomDashboardV2>(); 
        for (CustomDashboardV2 customDashboard : customDashboards) {
            if (isTierDashboard && isTierTemplate(customDashboard)) {
                customDashboardsFilteredByEntityType.add(customDashboard);
            } else if (!isTierDashboard && isNodeTemplate(customDashboard)) {
                customDashboardsFilteredByEntityType.add(customDashboard);
            }
        }

        return customDashboardsFilteredByEntityType.toArray(new CustomDashboardV2[customDashboardsFilteredByEntityType.size()]);
    }

    
    /**
     *  Returns the associated entities for a dashboard. 
     * @param dashboardId
     * @param applicationId
     * @return
     * @throws ServerException
     */
    @GET
    @Path("getDashboardAssociatedEntities/{dashboardId}/{applicationId}")
    @Produces("application/json")
    public EntityDefinition[] getDashboardAssociatedEntities(@PathParam("dashboardId") long dashboardId,
            @PathParam("applicationId") long applicationId) throws ServerException {
        // Delegates directly to the service; how applicationId narrows the result is decided
        // there.
        return getUIServiceLocator().getCustomDashboardService().getAssociatedEntitiesForDashboardAndApplication(dashboardId, applicationId);
    }
    
    
    /**
     * Updates the list of dashboards associated with the tier given by componentId.
     * When adding the new list of custom dashboard IDs we need to merge those for the other entity type so that they aren't overwritten.
     * @param dashboardIds
     * @param componentId
     * @param isTierDashboard
     * @throws ServerException 
     */
    @POST
    @Path("setAssociatedDashboards/{componentId}")
    public void setAssociatedDashboards(long[] dashboardIds, @PathParam("componentId") long componentId, @QueryParam("isTierDashboard") boolean isTierDashboard)  throws ServerException {
        // This is the tier whose association list is read here and then fully overwritten at the
        // end.
        EntityDefinition entity = new EntityDefinition(EntityType.APPLICATION_COMPONENT, componentId);
        CustomDashboardQuery cdQuery=new CustomDashboardQuery();
        EntityDefinition[] entityDefinitions = new EntityDefinition[] {entity};
        cdQuery.setAssociatedEntityDefinitions(entityDefinitions);
        cdQuery.setReturnTemplates(true);
        CustomDashboardV2[] customDashboards = getUIServiceLocator().getCustomDashboardService().getDashboardsForQuery2(cdQuery);

        // The current associations are split by kind so that the kind not being edited can be
        // carried over.
        ArrayList<Long> tierDashboardIdsForThisEntity = new ArrayList<Long>();
        ArrayList<Long> nodeDashboardIdsForThisEntity = new ArrayList<Long>(); 
        // Get node and tier dashboards for the same entity
        for (CustomDashboardV2 customDashboard : customDashboards) {
            if (isTierTemplate(customDashboard)) {
                tierDashboardIdsForThisEntity.add(new Long(customDashboard.getId()));
            } else if (isNodeTemplate(customDashboard)) {
                nodeDashboardIdsForThisEntity.add(new Long(customDashboard.getId()));
            }
        }
        
        ArrayList<Long> newAssociatedDashboardIdList = new ArrayList<Long>();
        // Example: tier templates 1 and 2 and node template 7 are attached; a call with
        // isTierDashboard=true and ids {3} writes [7, 3], so 1 and 2 are detached and 7 stays. An
        // empty dashboardIds clears only the kind being edited.
        if (isTierDashboard) {
            // Save new tier dashboard information and append the previously chosen node dashboards
            newAssociatedDashboardIdList.addAll(nodeDashboardIdsForThisEntity);
        } else {
         // Save new node dashboard information and append the previously chosen tier dashboards
            newAssociatedDashboardIdList.addAll(tierDashboardIdsForThisEntity);
        }
        
        // ArrayUtils.toObject boxes the long[] so it can be appended to the list; toPrimitive
        // unboxes the merged list for the service call.
        newAssociatedDashboardIdList.addAll(Arrays.asList(ArrayUtils.toObject(dashboardIds)));
        Long[] newAssociatedDashboardIds = newAssociatedDashboardIdList.toArray(new Long[newAssociatedDashboardIdList.size()]);
        // Replaces the tier's whole association list with the merged ids.
        getUIServiceLocator().getCustomDashboardService().setAssociatedCustomDashboardsForEntity(entity, ArrayUtils.toPrimitive(newAssociatedDashboardIds));
    }
            

    /**
     * Gets all the dashboard templates and associated data to populate the dashboard templates management view.
     * @param applicationId
     * @return
     * @throws ServerException
     */
    @GET
    @Path("getDashboardTemplateManageViewData/{applicationId}")
    @Produces("application/json")
    public DashboardTemplateManageViewDataV2 getDashboardTemplateManageViewData(@PathParam("applicationId") long applicationId) throws ServerException {
        
        DashboardTemplateManageViewDataV2 dtmViewData = new DashboardTemplateManageViewDataV2();
        List<DashboardTemplateV2> dashTemplateList = new ArrayList<DashboardTemplateV2>();
        
        CustomDashboardQuery cdQuery=new CustomDashboardQuery();
        cdQuery.setReturnTemplates(true);
        // Fetches all templates, with no filtering by entity type or association.
        CustomDashboardV2[] cdList = getUIServiceLocator().getCustomDashboardService().getDashboardsForQuery2(cdQuery);
       
        for (CustomDashboardV2 customdashboard : cdList) {
            DashboardTemplateV2 dashboardTemplate = new DashboardTemplateV2();
            // One association lookup is made per template, so the number of service calls grows
            // with the number of templates.
            EntityDefinition[] entities =  getUIServiceLocator().getCustomDashboardService().getAssociatedEntitiesForDashboardAndApplication(customdashboard.getId(), applicationId);
            dashboardTemplate.setCustomDashboard(customdashboard);
            dashboardTemplate.setAssociatedEntities(entities);

            dashTemplateList.add(dashboardTemplate);
        }
        
        DashboardTemplateV2[] dashTemplateArray = new DashboardTemplateV2[dashTemplateList.size()];
        dtmViewData.setDashboardTemplates(dashTemplateList.toArray(dashTemplateArray));
        // The application is fetched once through the inherited getApplicationById and returned
        // alongside the templates.
        dtmViewData.setApplication(this.getApplicationById(applicationId));
        return dtmViewData;
    }
    
    
    /**
     * Saves a new dashboard template.
     * @param dashboardTemplateData
     * @return
     * @throws ServerException
     */
    @POST
    @Path("createDashboardTemplate")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces(MediaType.APPLICATION_JSON)
    public DashboardTemplateV2 createDashboardTemplate(DashboardTemplateV2 dashboardTemplateData) throws ServerException {

        // A fresh response object is built; only the associated entities come from the input, and
        // the dashboard is replaced by the stored one below.
        DashboardTemplateV2 dashboardTemplate = new DashboardTemplateV2();
        dashboardTemplate.setAssociatedEntities(dashboardTemplateData.getAssociatedEntities());

        // Create dashboard template.
        CustomDashboardV2 customDashboard = getUIServiceLocator().getCustomDashboardService().createDashboard2(dashboardTemplateData.getCustomDashboard());

        // Associated entities
        getUIServiceLocator().getCustomDashboardService().associateTemplateCustomDashboardWithEntities(customDashboard.getId(),
                dashboardTemplate.getAssociatedEntities());
        // Returns the dashboard as created, so the client gets its server-assigned id; the
        // association step above also needed that id, which is why creation comes first.
        dashboardTemplate.setCustomDashboard(customDashboard);
        return dashboardTemplate;
    }
    
    
    /**
     * Copy a dashboard template.
     * @param dashboardTemplateData
     * @return
     * @throws ServerException
     */
    @POST
    @Path("copyDashboardTemplate")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces(MediaType.APPLICATION_JSON)
    public DashboardTemplateV2 copyDashboardTemplate(DashboardTemplateV2 dashboardTemplateData) throws ServerException {

        DashboardTemplateV2 dashboardTemplate = new DashboardTemplateV2();
        // The entities are attached to the new copy's id, not to the id of the template that was
        // copied.
        dashboardTemplate.setAssociatedEntities(dashboardTemplateData.getAssociatedEntities());

        // Copy dashboard template.
        CustomDashboardV2 customDashboard = getUIServiceLocator().getCustomDashboardService().copyDashboard2(dashboardTemplateData.getCustomDashboard());

        // Associated entities
        getUIServiceLocator().getCustomDashboardService().associateTemplateCustomDashboardWithEntities(customDashboard.getId(),
                dashboardTemplate.getAssociatedEntities());
        dashboardTemplate.setCustomDashboard(customDashboard);
        return dashboardTemplate;
    }
    
    
    /**
     * Updates a dashboard template.
     * @param dashboardTemplateData
     * @param applicationId
     * @return
     * @throws ServerException
     */
    @POST
    @Path("updateDashboardTemplate/{applicationId}")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces(MediaType.APPLICATION_JSON)
    public DashboardTemplateV2 updateDashboardTemplate(DashboardTemplateV2 dashboardTemplateData, @PathParam("applicationId") long applicationId) throws ServerException {

        DashboardTemplateV2 dashboardTemplate = new DashboardTemplateV2();
        dashboardTemplate.setAssociatedEntities(dashboardTemplateData.getAssociatedEntities());

        // The dashboard is written first because its returned id drives the association step.
        CustomDashboardV2 customDashboard = getUIServiceLocator().getCustomDashboardService().updateDashboard2(dashboardTemplateData.getCustomDashboard());
            
        // A null or empty entity list detaches everything for this dashboard within applicationId
        // only; a non-empty list goes to the same associate call used by create and copy.
        if (dashboardTemplate.getAssociatedEntities() != null && dashboardTemplate.getAssociatedEntities().length > 0) {
            // Updates associated entities.
            getUIServiceLocator().getCustomDashboardService().associateTemplateCustomDashboardWithEntities(customDashboard.getId(),
                    dashboardTemplate.getAssociatedEntities());
        } else {
            // Removes all associated entities.
            getUIServiceLocator().getCustomDashboardService().removeAllAssociatedObjectsForDashboardAndApplication(customDashboard.getId(), applicationId);
        }
        
        dashboardTemplate.setCustomDashboard(customDashboard);
        return dashboardTemplate;
    }
    
    
    /**
     * Deletes a template.
     * @param dashboardTemplateId
     * @throws ServerException
     */
    @POST
    @Path("deleteDashboardTemplate")
    @Consumes({MediaType.APPLICATION_JSON})
    public void deleteDashboardTemplate(long dashboardTemplateId) throws ServerException {
        // The template id arrives as a bare JSON number in the request body rather than in the
        // path.
        getUIServiceLocator().getCustomDashboardService().deleteDashboard(dashboardTemplateId);
    }
    
    private boolean isTierTemplate(CustomDashboardV2 customDashboard) {
        return isEntityTemplate(customDashboard, EntityType.APPLICATION_COMPONENT);
    }
    
    private boolean isNodeTemplate(CustomDashboardV2 customDashboard) {
        return isEntityTemplate(customDashboard, EntityType.APPLICATION_COMPONENT_NODE);
    }
    
    /**
     * Enum constants are compared by identity. A null dashboard counts as no match, and a null
     * entityType is rejected, though both callers pass fixed constants.
     */
    private boolean isEntityTemplate(CustomDashboardV2 customDashboard, EntityType entityType) {
        if (entityType == null) {
            throw new IllegalArgumentException("entityType cannot be null.");
        }
        if (customDashboard == null) {
            return false;
        }
        
        return customDashboard.getTemplateEntityType() == entityType;
    }
}
