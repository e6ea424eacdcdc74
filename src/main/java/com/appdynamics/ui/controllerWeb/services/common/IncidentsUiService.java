/*
 * Exposes incident operations for an application: listing, single lookup, war room association and
 * deletion. getIncidents does the most work: it fetches incidents for a filter, converts each to a
 * list item, and attaches Jira ids when the account has Jira integration on. It also collects the
 * distinct entities and health rules the incidents refer to, so the view data carries them too.
 * The other endpoints pass their arguments to the incident manager or query service.
 */
package com.appdynamics.ui.controllerWeb.services.common;

import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.incidents.IncidentListItem;
import com.appdynamics.ui.common.api.incidents.IncidentListViewData;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.IncidentFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.integrations.JiraUIClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("incidents")
@UiCodeGen
@TSCodeGen(exclude = true)
public class IncidentsUiService extends AUiService {

  private static Logger logger = Logger.getLogger(IncidentsUiService.class.getName());

  @POST
  @Path("setWarRoomKey/{incidentId}/{warRoomKey}")
  public void setWarRoomKey(@PathParam("incidentId") long incidentId, @PathParam("warRoomKey") String warRoomKey)
    throws ServerException {
    // Records the war room key against the incident through the incident manager's
    // startWarRoomForIncident.
    getUIServiceLocator().getIncidentManager().startWarRoomForIncident(incidentId, warRoomKey);
  }

  @POST
  @Path("application/{applicationId}")
  @Produces(MediaType.APPLICATION_JSON)
  public IncidentListViewData getIncidents(IncidentFilter filter, @PathParam("applicationId") long applicationId) throws ServerException {
    IncidentListViewData rtn = new IncidentListViewData();
    rtn.setApplicationId(applicationId);
    IncidentQueryService incidentManager = getUIServiceLocator().getIncidentQueryService();
    Incident[] incidents = getUIServiceLocator().getIncidentQueryService().getIncidents(applicationId, filter);
    IncidentListItem[] listItems = new IncidentListItem[incidents.length];
    // Jira integration is checked per account, using the current account's id.
    long accountId = getUIServiceLocator().getAccountManager().getCurrentAccountSummary().getId();
    boolean isJiraIntegrationEnabled = JiraUIClient.isJiraIntegrationEnabled(accountId);
    Map<Long, Long> incidentIdVsJiraId;
    // Jira ids are fetched in one batch call only when integration is on and there is at least one
    // incident; otherwise an empty map is used so the loop below needs no null check.
    if (isJiraIntegrationEnabled && incidents.length > 0) {
      List<Long> incidentIds = new ArrayList<Long>(incidents.length);
      for (Incident incident : incidents) {
        incidentIds.add(incident.getId());
      }
      incidentIdVsJiraId = incidentManager.getJiraIdsForIncidents(incidentIds);
    } else {
      incidentIdVsJiraId = Collections.emptyMap();
    }

    // List items keep the order of the returned incidents; a Jira id is set only for incidents
    // that have an entry in the map, and others get none set here.
    for (int i = 0; i < incidents.length; i++) {
      listItems[i] = new IncidentListItem(incidents[i]);
      if(isJiraIntegrationEnabled) {
        Long jiraId = incidentIdVsJiraId.get(listItems[i].getId());
        if(jiraId != null) {
          listItems[i].setJiraId(jiraId);
        }
      }
    }
    // The distinct affected entities and health rules are grouped by type and added to the view
    // data before the incident items are set.
    List<EntityDefinition> entityDefinitionList = getEntityDefinitionsFromIncidents(incidents);
    HashMap<EntityType,HashSet<Long>> entityDefinitionMap = buildEntityMapFromEntityDefinitions(entityDefinitionList);
    this.populateEntityMapFromEntityTypeAndIdMapping(rtn,entityDefinitionMap);
    rtn.setIncidents(listItems);
    return rtn;
  }

  

  @GET
  @Path("getIncident/{incidentId}")
  @Produces(MediaType.APPLICATION_JSON)
  public Incident getIncident(@PathParam("incidentId") long incidentId) throws ServerException {
    return getUIServiceLocator().getIncidentQueryService().getIncidentAndAllEvaluationStatesById(incidentId);
  }

  @GET
  @Path("isWarRoomAssociatedWithIncident/{applicationId}/{warRoomKey}")
  @Produces(MediaType.APPLICATION_JSON)
  public Boolean isWarRoomAssociatedWithIncident(@PathParam("applicationId") long applicationId,
                                                 @PathParam("warRoomKey") String warRoomKey)
    throws ServerException {
    Long[] incidentIds = getUIServiceLocator().getIncidentQueryService().getIncidentIdsOfWarRoom(warRoomKey, applicationId);
    // A null or empty id array from the query service means no association, so this returns false
    // rather than failing.
    return incidentIds != null && incidentIds.length > 0;
  }


  @POST
  @Path("delete/application/{applicationId}")
  @Consumes(MediaType.APPLICATION_JSON)
  public void deleteIncidents(long[] incidentIds, @PathParam("applicationId") long applicationId) throws ServerException {
    // The manager takes the application id first, the reverse of this endpoint's parameter order.
    getUIServiceLocator().getIncidentManager().deleteIncidents(applicationId, incidentIds);
  }

  /**
   * Builds a deduplicated list of the entities incidents refer to, in first-seen order: each
   * incident's affected entity, if any, and its health rule as a POLICY definition when the rule
   * id is nonzero. For example two incidents on application 4 under rule 7 give [APPLICATION 4,
   * POLICY 7]. Deduplication relies on EntityDefinition equality and hashing; a null incidents
   * array yields an empty list.
   */
  private List<EntityDefinition> getEntityDefinitionsFromIncidents(Incident[] incidents) {
    List<EntityDefinition> rtn = new ArrayList<EntityDefinition>();
    HashSet<EntityDefinition> definitionHashSet = new HashSet<EntityDefinition>();
    if (incidents != null) {
      for (Incident incident : incidents) {

        if (incident.getAffectedEntityDefinition() != null && !definitionHashSet.contains(incident.getAffectedEntityDefinition())) {
          definitionHashSet.add(incident.getAffectedEntityDefinition());
          rtn.add(incident.getAffectedEntityDefinition());
        }

        if (incident.getHealthRuleId() != 0) {
          EntityDefinition healthRuleDef = new EntityDefinition(EntityType.POLICY, incident.getHealthRuleId());

          if (!definitionHashSet.contains(healthRuleDef)) {
            definitionHashSet.add(healthRuleDef);
            rtn.add(healthRuleDef);
          }
        }
      }
    }
    return rtn;
  }
}
