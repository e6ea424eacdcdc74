/*
 * Serves the flow-map REST endpoints under "flowMapUiService". Node lists for a tier or an
 * application are built from the component manager, with tier type fields, agent state and
 * incident severity added to each node. The other endpoints read, edit, copy, create and delete
 * "HTML_FLOW_VIEW" user preferences. Each edit fetches the preference through the UI manager,
 * changes it in place and saves it through the user preference manager. updateFlexFlowmaps imports
 * "FLOW_VIEW" maps: it renames clashing names, then converts each owned map with
 * convertOldMapToHTML, which creates a new HTML preference through createNewFlowMapPreference and
 * fills it from the old value.
 */
package com.appdynamics.ui.controllerWeb.services.apm.dashboards;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.dto.UserPreferenceListData;
import com.appdynamics.ui.controllerWeb.dto.d3.FlowMapGraphProperties;
import com.appdynamics.ui.controllerWeb.dto.d3.FlowViewPreferenceItem;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardNode;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreferenceKey;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowItemFilter;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewBackendMember;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewComponentMember;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewGroup;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewMember;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewPreferenceValue;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.HTMLFlowViewPreferenceValue;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.Position3D;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("flowMapUiService")
@UiCodeGen
@TSCodeGen(exclude = true)
public class FlowMapUiService extends AFlowMapUiService {
    public static Logger logger = Logger.getLogger(FlowMapUiService.class.getName());

    @GET
    @Path("getNodesForTier/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public MainDashboardNode[] getNodesForTier(@PathParam("applicationId") long applicationId, @QueryParam("tierId") long tierId,
                                               @QueryParam("time-range") String timeRangeString) throws ServerException {
        // Tier-wide type fields start as empty strings, so nodes still get non-null values when
        // the tier has no component or no component type.
        String agentType = "";
        String componentType = "";
        String productType = "";
        String platform = "";
        String language = "";

        IApplicationComponentManager applicationComponentManager = getUIServiceLocator().getApplicationComponentManager();
        ApplicationComponentNode[] nodes = applicationComponentManager.getApplicationComponentNodesByComponentId(tierId);
        ArrayList<MainDashboardNode> graphNodes = new ArrayList<MainDashboardNode>();
        ApplicationComponent component = applicationComponentManager.getApplicationComponentById(tierId);
        // All nodes here belong to one tier, so its type fields are read once and copied onto
        // every node below.
        if(component != null && component.getComponentType() != null) {
            // Agent type is null-checked because toString() is called on it; the other getters are
            // copied as they come.
            if(component.getComponentType().getAgentType() != null) {
                agentType = component.getComponentType().getAgentType().toString();
            }
            componentType = component.getComponentType().getName();
            productType = component.getComponentType().getProductType();
            platform = component.getComponentType().getPlatform();
            language = component.getComponentType().getLanguage();
        }

        // The range is parsed once and reused for each node's agent check.
        TimeRangeSpecifier trs = getTimeRangeFromUrlParam(timeRangeString);

        for (ApplicationComponentNode node : nodes) {
            EntityDefinition entityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, node.getId());
            MainDashboardNode graphNode = new MainDashboardNode(entityDef);
            graphNode.setName(node.getName());
            graphNode.setAgentType(agentType);
            graphNode.setComponentType(componentType);
            graphNode.setProductType(productType);
            graphNode.setPlatform(platform);
            graphNode.setLanguage(language);
            // Makes one health-metric query per node that has an agent present; see
            // isAppAgentUpForNode.
            graphNode.setIsAgentUp(isAppAgentUpForNode(node, trs));

            // Incidents are fetched with the raw time-range string, not the parsed range.
            Incident[] nodeIncidents = getNodeIncidents(applicationId, node.getId(), timeRangeString);
            // A null array leaves the overall state unset. An empty array, or a first incident
            // without a severity, gives "". Only element 0 counts, so the order the incidents come
            // back in decides the state.
            if (nodeIncidents != null) {
                graphNode.setOverallState(nodeIncidents.length > 0 && nodeIncidents[0].getSeverity() != null ? nodeIncidents[0].getSeverity().toString() : "");
            }
            graphNodes.add(graphNode);
        }
        MainDashboardNode[] d3Nodes = graphNodes.toArray(new MainDashboardNode[0]);
        return d3Nodes;
    }


    @GET
    @Path("getNodesForApp/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public MainDashboardNode[] getNodesForApp(@PathParam("applicationId") long applicationId,
                                              @QueryParam("time-range") String timeRangeString) throws ServerException {
        IApplicationComponentManager applicationComponentManager = getUIServiceLocator().getApplicationComponentManager();
        // Nodes span every tier of the application. Per-node details come from setupNodeNode
        // rather than from tier type fields, and no agent check is made here.
        ApplicationComponentNode[] nodes = applicationComponentManager.getApplicationComponentNodesByApplicationId(applicationId);
        ArrayList<MainDashboardNode> graphNodes = new ArrayList<MainDashboardNode>();

        for (ApplicationComponentNode node : nodes) {
            EntityDefinition entityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, node.getId());
            MainDashboardNode graphNode = new MainDashboardNode(entityDef);
            setupNodeNode(node, graphNode);
            Incident[] nodeIncidents = getNodeIncidents(applicationId, node.getId(), timeRangeString);
            // Uses the same first-incident rule as for tiers: the severity of element 0, or ""
            // when the array is empty.
            graphNode.setOverallState(nodeIncidents.length > 0 ? nodeIncidents[0].getSeverity().toString() : "");
            graphNodes.add(graphNode);
        }
        MainDashboardNode[] d3Nodes = graphNodes.toArray(new MainDashboardNode[graphNodes.size()]);
        return d3Nodes;
    }

    @POST
    @Path("setEntityLocation")
    public void setEntityLocation(FlowViewPreferenceItem flowViewPreferenceItem) throws ServerException {
        // The parent entity and map id pick the preference to edit, and the uid names the member
        // being moved.
        EntityDefinition parentEntityDefinition = flowViewPreferenceItem.getParentEntity();
        String movedEntityId = flowViewPreferenceItem.getPreferenceValue().getUid();

        IUIManager manager = getUIServiceLocator().getUIManager();
        UserPreference flowPreference = manager.getHTMLFlowViewPreferenceForEntity(parentEntityDefinition, false, flowViewPreferenceItem.getMapId());
        // A missing preference is logged and the move is dropped without saving or throwing.
        if (flowPreference == null) {
            logger.log(Level.SEVERE, "Entity flowPreference null");
            return;
        }
        // The cast expects an HTML flow-view value; any other value type throws
        // ClassCastException.
        HTMLFlowViewPreferenceValue appFlowPrefs = (HTMLFlowViewPreferenceValue) flowPreference.getValue();

        FlowViewMember[] members = appFlowPrefs.getMembers();
        // Members are looked up by uid, so the moved one can be found; a uid not yet on the map
        // gets a new member below.
        HashMap<String, FlowViewMember> locations = getFlowmapNodeLocations(members);

        //alter the one node that moved
        FlowViewMember newMember = locations.get(movedEntityId);
        if (newMember == null) {
            newMember = new FlowViewMember();
        }
        newMember.setPosition(flowViewPreferenceItem.getPreferenceValue().getPosition());
        newMember.setUid(movedEntityId);
        // Putting under the moved uid replaces any earlier entry for it.
        locations.put(newMember.getUid(), newMember);

        //set modified list back in the appFlowPrefs and flowPreference and update
        appFlowPrefs.setMembers(locations.values().toArray(new FlowViewMember[0]));
        // Members are written back in HashMap iteration order, so their stored order can change on
        // each move. The value was changed in place, so saving flowPreference persists the new
        // position.
        getUIServiceLocator().getUserPreferenceManager().updateUserPreference(flowPreference);
    }
    
    @POST
    @Path("setFlowmapProperties")
    public UserPreference setFlowmapProperties(FlowMapGraphProperties preferences) throws ServerException {
    	// Null input and a missing preference both return null after a warning, and nothing is
    	// saved.
    	if (preferences == null) {
    		logger.log(Level.WARNING, "setFlowmapProperties: FlowMapGraphProperties preferences null");
    		return null;
    	}

    	IUIManager manager = getUIServiceLocator().getUIManager();
        UserPreference flowPreference = manager.getHTMLFlowViewPreferenceForEntity(preferences.getDefinition(), false, preferences.getMapId());
        if (flowPreference == null) {
            logger.log(Level.WARNING, "setFlowmapProperties: UserPreference flowPreference null");
            return null;
        }
        
		// The value, name and shared flag are all overwritten from the request, and the preference
		// returned by the save is passed back.
		flowPreference.setValue(preferences.getPreference());
		flowPreference.setName(preferences.getName());
		flowPreference.setShared(preferences.getShared());
        return getUIServiceLocator().getUserPreferenceManager().updateUserPreference(flowPreference);
    }
    
    @GET
    @Path("getFlowmapProperties")
    @Produces(MediaType.APPLICATION_JSON)
    public FlowMapGraphProperties getFlowmapProperties(@QueryParam("entityId") long entityId,
    		@QueryParam("entityType") String entityType, @QueryParam("mapId") long mapId) throws ServerException {

		// EntityType.valueOf throws IllegalArgumentException for an unknown type name and
		// NullPointerException when entityType is absent.
		EntityDefinition entityDefinition = new EntityDefinition(EntityType.valueOf(entityType), entityId);
    	IUIManager manager = getUIServiceLocator().getUIManager();
    	UserPreference flowPreference = manager.getHTMLFlowViewPreferenceForEntity(entityDefinition, false, mapId);
		FlowMapGraphProperties properties = new FlowMapGraphProperties(entityDefinition, flowPreference, getCurrentUser());
    	return properties;
    }

    @GET
    @Path("flowmaps/{entityType}/{entityId}")
    @Produces(MediaType.APPLICATION_JSON)
    public UserPreferenceListData[] getFlowMapsForEntity(@PathParam("entityType") EntityType entityType, @PathParam("entityId") long entityId) throws ServerException {
        // Lists only "HTML_FLOW_VIEW" preferences; updateFlexFlowmaps uses the same helper with
        // "FLOW_VIEW" as well.
        return getFlowMapsForEntityInternal("HTML_FLOW_VIEW", new EntityDefinition(entityType, entityId));
    }

    @POST
    @Path("updateSelectedFlowMap")
    public void setFlowMapPreference(long mapId) throws ServerException {
        getUIServiceLocator().getUserPreferenceManager().changeSelectedPreferenceTo(mapId);
    }

    @POST
    @Path("deleteFlowMapPreference")
    public void deleteFlowMapPreference(long mapId) throws ServerException {
        getUIServiceLocator().getUserPreferenceManager().deleteUserPreference(new long[]{mapId});
    }

    @POST
    @Path("copyFlowMapPreference")
    @Produces(MediaType.APPLICATION_JSON)
    public UserPreference copyFlowMapPreference(long mapId) throws ServerException {
        // The source preference supplies the key, entity, name, shared flag and value; the new
        // preference is created under the same key and entity.
        UserPreference prefToCopy = getUIServiceLocator().getUserPreferenceManager().getUserPreferenceById(mapId);
        IUIManager manager = getUIServiceLocator().getUIManager();
        UserPreferenceKey key = prefToCopy.getPreferenceKey();
        EntityDefinition entity = prefToCopy.getPreferenceKey().getEntityDefinition();

        //create a new preference
        UserPreference newPref = manager.createHTMLFlowViewPreference(key, entity, prefToCopy.getName() + " (copy)");
        //copy settings
        newPref.setShared(prefToCopy.isShared());
        // The source's value is set on the new preference before it is saved. A source named
        // "Main" gives a copy named "Main (copy)".
        newPref.setValue(prefToCopy.getValue());
        getUIServiceLocator().getUserPreferenceManager().updateUserPreference(newPref);

        return newPref;
    }

    @GET
    @Path("createNewFlowMapPreference")
    @Produces(MediaType.APPLICATION_JSON)
    public UserPreferenceListData createNewFlowMapPreference(@QueryParam("entityType") String entityType, @QueryParam("entityId") long entityId,
    		@QueryParam("name") String name) throws ServerException {
    	// A name already used for this entity stops creation with UiServiceException before
    	// anything is written.
    	EntityDefinition entityDefinition = new EntityDefinition(EntityType.valueOf(entityType), entityId);

    	//check if map with the entered name already exists
    	if (checkIfFlowMapExists(name, entityDefinition)) {
    		//throw exception that flow map with this name and entity type already exists
    		throw new UiServiceException("Flowmap with name " + name + " already exists.", null);
        }
        // The key type matches the type that getFlowMapsForEntity lists.
        UserPreferenceKey key = new UserPreferenceKey();
        key.setEntityDefinition(entityDefinition);
        key.setType("HTML_FLOW_VIEW");

    	UserPreference newUserPref = getUIServiceLocator().getUIManager().createHTMLFlowViewPreference(key, entityDefinition, name);

    	UserPreferenceListData newPrefListItem = new UserPreferenceListData(newUserPref);
    	return newPrefListItem;
    }

    @POST
    @Path("updateFlexFlowmaps")
    public void updateFlexFlowmaps(@QueryParam("entityType") String entityType, @QueryParam("entityId") long entityId) throws ServerException {
        long currentUserId = getCurrentUser().getId();
        EntityDefinition entity = new EntityDefinition(EntityType.valueOf(entityType), entityId);
        // HTML maps are gathered first, so flex map names can be checked against them.
        UserPreferenceListData[] allHTMLMapsForEntity = getFlowMapsForEntityInternal("HTML_FLOW_VIEW", entity);
        UserPreferenceListData[] allFlexMapsForEntity = getFlowMapsForEntityInternal("FLOW_VIEW", entity);
        HashMap<String, UserPreference> mapNameToValue = new HashMap<String, UserPreference>();
        ArrayList<UserPreference> newPrefs = new ArrayList<UserPreference>();
        //put html flow maps into a map with names as keys and fv preference as value
        for (UserPreferenceListData map : allHTMLMapsForEntity) {
            // When HTML maps share a name, the last one wins; below, the map is only used to test
            // whether a name is present.
            UserPreference htmlMap = getUIServiceLocator().getUIManager().getHTMLFlowViewPreferenceForEntity(entity, false, map.getId());
            mapNameToValue.put(htmlMap.getName(), htmlMap);
        }

        for (UserPreferenceListData map : allFlexMapsForEntity) {
            UserPreference flexMap = getUIServiceLocator().getUIManager().getHTMLFlowViewPreferenceForEntity(entity, false, map.getId());
            // A flex map whose name clashes with an HTML map gets " (imported)" appended, so
            // "Main" becomes "Main (imported)".
            if (mapNameToValue.get(flexMap.getName()) != null) {
                flexMap.setName(flexMap.getName() + " (imported)");
            }
            // The default flex map is renamed whatever its earlier name, made shared and no longer
            // marked as default.
            if (flexMap.isDefaultPreference()) {
                flexMap.setName("Default Flow Map (imported)");
                flexMap.setDefaultPreference(false);
                flexMap.setShared(true);
            }

            // Only maps the current user owns are converted, and only when the name after renaming
            // is not an HTML map name, which keeps createNewFlowMapPreference from throwing on
            // that name.
            if (currentUserId == flexMap.getOwner().getId() && mapNameToValue.get(flexMap.getName()) == null) {
                convertOldMapToHTML(flexMap, entity);
            }
        }

    }

    private void convertOldMapToHTML(UserPreference oldPref, EntityDefinition entity) throws ServerException {
        // The old value is cast through Object; a different stored type throws ClassCastException.
        FlowViewPreferenceValue oldValue = (FlowViewPreferenceValue) (Object) oldPref.getValue();
        // Creates the target HTML preference under the old map's name, going through the same
        // duplicate-name check as the REST endpoint.
        UserPreferenceListData newPrefData = createNewFlowMapPreference(entity.getEntityType().toString(), entity.getEntityId(), oldPref.getName());
        newPrefData.setShared(oldPref.isShared());

        //now find the actual preference
        UserPreference newPref = getFlowmapPrefData(entity, newPrefData.getId(), false);
        // The new preference is reloaded by id to reach its HTML value. Shared is set both here
        // and on the list entry.
        newPref.setShared(oldPref.isShared());
        HTMLFlowViewPreferenceValue newValue = (HTMLFlowViewPreferenceValue) newPref.getValue();
        newValue.setBackendFilter(new FlowItemFilter());
        newValue.setComponentFilter(new FlowItemFilter());

        //multiplies this by the width/height
        float width = 1366;
        // Positions are multiplied by 1366 and 768, so an old x of 0.5 becomes 683.0 and a y of
        // 0.5 becomes 384.0.
        float height = 768;
        ArrayList<FlowViewMember> groupMembers = new ArrayList<FlowViewMember>();
        for (FlowViewMember member : oldValue.getMembers()) {
            Position3D pos = member.getPosition();
            if (pos != null) {
                pos.setX(pos.getX() * width);
                pos.setY(pos.getY() * height);
            }

            // For backend and component members, the uid becomes the string form of an
            // EntityDefinition for the backend or component id.
            if ((Object) member instanceof FlowViewBackendMember) {
                FlowViewBackendMember backendMember = (FlowViewBackendMember) (Object) member;
                EntityDefinition entityDef = new EntityDefinition(EntityType.BACKEND, backendMember.getUnresolvedBackendInfoId());
                member.setUid(entityDef.toString());
            } else if ((Object) member instanceof FlowViewComponentMember) {
                FlowViewComponentMember componentMember = (FlowViewComponentMember) (Object) member;
                EntityDefinition entityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT, componentMember.getComponentId());
                member.setUid(entityDef.toString());
            } else if ((Object) member instanceof FlowViewGroup) {
                // Members inside a group take the group's position and a uid with "_BACKEND_GROUP"
                // appended. Group members of other types get no uid and are not collected.
                FlowViewGroup componentMember = (FlowViewGroup) (Object) member;
                pos = componentMember.getPosition();
                if (pos != null) {
                    pos.setX(pos.getX() * width);
                    pos.setY(pos.getY() * height);
                }

                for (FlowViewMember fvMember : componentMember.getMembers()) {
                    fvMember.setPosition(pos);
                    EntityDefinition groupEntityDef = null;
                    if ((Object) fvMember instanceof FlowViewBackendMember) {
                        groupEntityDef = new EntityDefinition(EntityType.BACKEND, ((FlowViewBackendMember) (Object) fvMember).getUnresolvedBackendInfoId());
                    } else if ((Object) fvMember instanceof FlowViewComponentMember) {
                        groupEntityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT, ((FlowViewComponentMember) (Object) fvMember).getComponentId());
                    }

                    if (groupEntityDef != null) {
                        fvMember.setUid(groupEntityDef.toString() + "_BACKEND_GROUP");
                        groupMembers.add(fvMember);
                    }
                }
            }
        }

        //add all the old members
        groupMembers.addAll(Arrays.asList(oldValue.getMembers()));

        // groupMembers now holds the group children followed by every top-level member. Only
        // backend and component members are kept, so groups themselves are dropped, and each kept
        // member is rebuilt with its uid, hidden and groupable flags and position.
        ArrayList<FlowViewMember> allMembers = new ArrayList<FlowViewMember>();
        for (FlowViewMember member : groupMembers) {
            if ((Object) member instanceof FlowViewBackendMember || (Object) member instanceof FlowViewComponentMember) {
                FlowViewMember newMember = new FlowViewMember(member.getUid(), member.isHidden(), member.isGroupable());
                newMember.setPosition(member.getPosition());
                allMembers.add(newMember);
            }
        }

        // The remaining settings carry across: hidden backends and hidden components become the
        // entity ids of the two fresh filters, and save zoom and pan becomes persist zoom and pan.
        newValue.setUngroupableBackends(oldValue.getUngroupableBackends());
        newValue.setMembers(allMembers.toArray(new FlowViewMember[allMembers.size()]));

        newValue.getBackendFilter().setEntityIds(oldValue.getHiddenBackends());
        newValue.getComponentFilter().setEntityIds(oldValue.getHiddenComponents());
        newValue.setGroupBackendsByType(oldValue.isGroupBackendsByType());
        newValue.setMinimumBackendGroupSize(oldValue.getMinimumBackendGroupSize());
        newValue.setPersistZoomAndPan(oldValue.isSaveZoomAndPan());

        // Only the new HTML preference is saved here; the old flex preference is not.
        getUIServiceLocator().getUserPreferenceManager().updateUserPreference(newPref);
    }

    private boolean isAppAgentUpForNode(ApplicationComponentNode node, TimeRangeSpecifier timeRange) throws ServerException {
        // A node without an app agent counts as down, and no health query is made.
        if (!node.isAppAgentPresent()) {
            return false;
        }

        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, node.getId());

        HealthMetricStats healthMetrics = getUIServiceLocator().getHealthMetricManager().getHealthMetricStats(
                entityDefinition,
                timeRange,
                false,
                true);

        // Missing stats or missing availability also count as down; otherwise the latest
        // availability value decides.
        if (healthMetrics != null && healthMetrics.getAppServerAgentAvailability() != null) {
            return healthMetrics.getAppServerAgentAvailability().isLatest();
        }
        return false;
    }
}
