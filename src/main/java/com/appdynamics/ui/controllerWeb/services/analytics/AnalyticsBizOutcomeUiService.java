/*
 * Serves the Biz Outcome screens through JSON REST endpoints under analytics/biz_outcome. They
 * report whether the feature is enabled for the account, list or read outcome definitions, save or
 * update them as drafts, and enable, disable, update or unregister them. They also fetch a flow
 * map and the event types. Every endpoint forwards to the BizJourneyManager from the service
 * locator, passing the account name and access key. Save, update, enable and disable calls also
 * pass the current user's id. Conversion between UI DTOs and server DTOs goes through one shared
 * mapper. Exceptions are handed to handleError, and the two summary endpoints may upgrade the user
 * context for a dashboard and undo it in a finally block.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Definition;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.DefinitionSummary;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap.EventDetailFlowMap;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome.BizOutcomeDefinition;
import com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome.BizOutcomeDefinitionSummary;
import com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome.BizOutcomeGraph;
import com.appdynamics.ui.controllerWeb.services.analytics.bizoutcome.BizOutcomeDefinitionMapper;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.analytics.bizjourney.BizJourneyManager;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST API for Biz Outcome definitions
 *
 */
@Path("analytics/biz_outcome")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@UiCodeGen
public class AnalyticsBizOutcomeUiService extends AAnalyticsUiService {

    private static final Logger log = LoggerFactory.getLogger(AnalyticsBizOutcomeUiService.class);

    private static final String ID_PATH = "id";
    private static final String ID_PATH_PARAM = '{' + ID_PATH + '}';
    private static final String NAME_QUERY_PARAM = "name";
    private static final String ACTIONS_PATH = "actions";
    /**
     * Path segments naming the two save modes; for example the update-as-draft route resolves to
     * "definitions/{id}/saveAsDraft" below the class path.
     */
    private static final String SAVE_AS_DRAFT = "saveAsDraft";
    private static final String SAVE_AS_VALID_DRAFT = "saveAsValidDraft";

    /**
     * The analytics sub-path directory.
     */
    static final String ANALYTICS = "analytics";

    /**
     * Created once per service instance and reused by every endpoint to convert between UI DTOs
     * and server DTOs in both directions.
     */
    private final BizOutcomeDefinitionMapper mapper = new BizOutcomeDefinitionMapper();

    /**
     * Returns whether the Biz Outcome feature is enabled for the account
     *
     * @return true if enabled; false otherwise
     * @throws ServerException
     */
    @GET
    @Path("enabled")
    public boolean isEnabled() throws ServerException {
        try {
            return getBizJourneyManager().isEnabled(getAccountName(), getAccessKey());
        } catch (Exception e) {
            // If handleError returns instead of throwing, the client receives false.
            handleError(e, true);
            return false;
        }
    }

    @GET
    @Path("definitions/summary")
    public List<BizOutcomeDefinitionSummary> fetchBoSummaries(
            @QueryParam("token") @DefaultValue("") String token,
            @QueryParam("dashboardId") @DefaultValue("0") long dashboardId,
            @QueryParam("isWarRoom") @DefaultValue("false") boolean isWarRoom,
            @QueryParam("startTime") @DefaultValue("0") long startTime,
            @QueryParam("endTime") @DefaultValue("0") long endTime)
            throws ServerException {

        // Set only after upgradeUserContext returns, so the finally block resets the context only
        // when an upgrade took effect; if the upgrade itself throws, no reset is attempted.
        boolean upgradeUserContextCalled = false;
        try {
            // When a token or dashboard id is given, upgrade the user context for the dashboard.
            boolean doUpgradeUserContext = ((token != null && token.length() > 0) || dashboardId > 0);

            // With the default query values (token "" and dashboardId 0) no upgrade happens; a
            // token of "abc" or a dashboardId of 42 on its own is enough to trigger one.
            if (doUpgradeUserContext) {
                getUIServiceLocator().getCustomDashboardService().upgradeUserContext(token, dashboardId, isWarRoom);
                upgradeUserContextCalled = true;
            }

            // startTime and endTime are passed unchanged, including their default of 0 when the
            // query omits them.
            List<DefinitionSummary> summaryServerDtos =
                    getBizJourneyManager().fetchBoSummaries(getAccountName(), getAccessKey(), startTime, endTime);
            // Sized to the server list; the loop adds one UI summary per server summary, in the
            // same order.
            List<BizOutcomeDefinitionSummary> summaries = new ArrayList<>(summaryServerDtos.size());

            for (DefinitionSummary summaryServerDto : summaryServerDtos) {
                summaries.add(mapper.serverToUiDto(summaryServerDto, getUIServiceLocator().getUserManager()));
            }

            return summaries;

        } catch (Exception e) {
            handleError(e);
            // Reached only if handleError returns without throwing, in which case the client gets
            // a null body.
            return null;
        }
        finally {
            // Runs on success and failure alike, undoing the dashboard context upgrade before the
            // request ends.
            if (upgradeUserContextCalled) {
                getUIServiceLocator().getCustomDashboardService().resetUpgradedUserContext();
            }
        }
    }

    @GET
    @Path("definitions/summary/" + ID_PATH_PARAM)
    public BizOutcomeDefinitionSummary fetchBoSummaryById(
            @PathParam(ID_PATH) String id,
            @QueryParam("token") @DefaultValue("") String token,
            @QueryParam("dashboardId") @DefaultValue("0") long dashboardId,
            @QueryParam("isWarRoom") @DefaultValue("false") boolean isWarRoom,
            @QueryParam("startTime") @DefaultValue("0") long startTime,
            @QueryParam("endTime") @DefaultValue("0") long endTime)
            throws ServerException {

        boolean upgradeUserContextCalled = false;
        try {
            // When a token or dashboard id is given, upgrade the user context for the dashboard.
            boolean doUpgradeUserContext = ((token != null && token.length() > 0) || dashboardId > 0);

            if (doUpgradeUserContext) {
                getUIServiceLocator().getCustomDashboardService().upgradeUserContext(token, dashboardId, isWarRoom);
                upgradeUserContextCalled = true;
            }

            // Fetch the full list and filter out the summary with the requested id.
            List<DefinitionSummary> summaryServerDtos =
                    getBizJourneyManager().fetchBoSummaries(getAccountName(), getAccessKey(), startTime, endTime);

            // Stays null when no summary matches, and that null is returned to the client.
            BizOutcomeDefinitionSummary summary = null;

            // Linear scan over the whole list; the first summary whose id equals the path id is
            // mapped, and the loop stops there.
            for (DefinitionSummary summaryServerDto : summaryServerDtos) {
                if (summaryServerDto.getId().equals(id)) {
                    summary = mapper.serverToUiDto(summaryServerDto, getUIServiceLocator().getUserManager());
                    break;
                }
            }

            return summary;

        } catch (Exception e) {
            handleError(e);
            return null;
        }
        finally {
            if (upgradeUserContextCalled) {
                getUIServiceLocator().getCustomDashboardService().resetUpgradedUserContext();
            }
        }
    }

    @GET
    @Path("definitions" + '/' + ID_PATH_PARAM)
    public BizOutcomeDefinition getDefinition(@PathParam(ID_PATH) String id) throws ServerException {
        try {
            Definition definition = getBizJourneyManager().getDefinition(getAccountName(), getAccessKey(), id);
            // The path id is handed to the mapper together with the server definition.
            return mapper.serverToUiDto(definition, id);
        } catch (Exception e) {
            handleError(e, true);
            return null;
        }
    }

    @POST
    @Path("definitions" + '/' + SAVE_AS_DRAFT)
    public String saveAsDraft(BizOutcomeDefinition definition) throws ServerException {
        try {
            // The UI definition is converted with the service locator's help, then the current
            // user's id is looked up and passed to the manager with it.
            Definition serverDto = mapper.uiToServerDto(definition, getUIServiceLocator());
            long userId = getCurrentUser().getId();
            // Returns the string produced by the manager's saveAsDraft unchanged.
            return getBizJourneyManager().saveAsDraft(getAccountName(), getAccessKey(), userId, serverDto);
        } catch (Exception e) {
            handleError(e);
            return null;
        }
    }

    @PUT
    @Path("definitions" + '/' + ID_PATH_PARAM + '/' + SAVE_AS_DRAFT)
    public void updateAsDraft(@PathParam(ID_PATH) String id, BizOutcomeDefinition definition) throws ServerException {
        try {
            Definition serverDto = mapper.uiToServerDto(definition, getUIServiceLocator());
            long userId = getCurrentUser().getId();
            // Unlike the save calls, updates also pass the path id, placed between the user id and
            // the converted definition.
            getBizJourneyManager().updateAsDraft(getAccountName(), getAccessKey(), userId, id, serverDto);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @POST
    @Path("definitions" + '/' + SAVE_AS_VALID_DRAFT)
    public String saveAsValidDraft(BizOutcomeDefinition definition) throws ServerException {
        try {
            Definition serverDto = mapper.uiToServerDto(definition, getUIServiceLocator());
            long userId = getCurrentUser().getId();
            // Same flow as saveAsDraft; only the manager method differs.
            return getBizJourneyManager().saveAsValidDraft(getAccountName(), getAccessKey(), userId, serverDto);
        } catch (Exception e) {
            handleError(e);
            return null;
        }
    }

    @PUT
    @Path("definitions" + '/' + ID_PATH_PARAM + '/' + SAVE_AS_VALID_DRAFT)
    public void updateAsValidDraft(@PathParam(ID_PATH) String id, BizOutcomeDefinition definition)
            throws ServerException {

        try {
            Definition serverDto = mapper.uiToServerDto(definition, getUIServiceLocator());
            long userId = getCurrentUser().getId();
            // Same flow as updateAsDraft, routed to updateAsValidDraft.
            getBizJourneyManager().updateAsValidDraft(getAccountName(), getAccessKey(), userId, id, serverDto);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @PUT
    @Path("definitions" + '/' + ID_PATH_PARAM + '/' + ACTIONS_PATH + "/enable")
    public void enableDefinition(@PathParam(ID_PATH) String id) throws ServerException {
        try {
            long userId = getCurrentUser().getId();
            // Argument order here is id then userId, the reverse of the update calls, which take
            // userId before id.
            getBizJourneyManager().enableDefinition(getAccountName(), getAccessKey(), id, userId);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @PUT
    @Path("definitions" + '/' + ID_PATH_PARAM + '/' + ACTIONS_PATH + "/userDisable")
    public void userDisableDefinition(@PathParam(ID_PATH) String id) throws ServerException {
        try {
            long userId = getCurrentUser().getId();
            // The userDisable route maps to the manager's disableDefinition.
            getBizJourneyManager().disableDefinition(getAccountName(), getAccessKey(), id, userId);
        } catch (Exception e) {
            handleError(e, true);
        }
    }

    @PUT
    @Path("definitions" + '/' + ID_PATH_PARAM)
    public void updateDefinition(@PathParam(ID_PATH) String id, BizOutcomeDefinition definition) throws ServerException {
        try {
            Definition serverDto = mapper.uiToServerDto(definition, getUIServiceLocator());
            long userId = getCurrentUser().getId();
            // Same conversion and user lookup as the draft updates, routed to updateDefinition for
            // a PUT on definitions/{id}.
            getBizJourneyManager().updateDefinition(getAccountName(), getAccessKey(), userId, id, serverDto);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @DELETE
    @Path("definitions" + '/' + ID_PATH_PARAM)
    public void unregisterDefinition(@PathParam(ID_PATH) String id, @QueryParam(NAME_QUERY_PARAM) String name)
            throws ServerException {
        try {
            // name comes from the optional name query parameter and is null when the request omits
            // it; no user id is passed here.
            getBizJourneyManager().unregisterDefinition(getAccountName(), getAccessKey(), id, name);
        } catch (Exception e) {
            handleError(e, true);
        }
    }


    /**
     * Retrieve the event flow map graph for a definition.
     *
     * @param definitionId definition to query
     * @param keyFieldValue the key value
     * @return the flow map as a {@link BizOutcomeGraph}
     * @throws ServerException
     */
    @GET
    @Path("definitions" + "/event/flowmap")
    public BizOutcomeGraph getEventGraph(@QueryParam("definitionId") String definitionId,
                                         @QueryParam("keyFieldValue") String keyFieldValue)
            throws ServerException {
        try {
            // Both query parameters are passed through as received and are null when omitted.
            EventDetailFlowMap flowMap = getBizJourneyManager().getFlowMap(getAccountName(), getAccessKey(),
                    definitionId, keyFieldValue);
            // The mapper turns the server flow map into the UI graph DTO.
            return mapper.serverToUiDto(flowMap);
        } catch (Exception e) {
            handleError(e, true);
            return null;
        }
    }

    @GET
    @Path("getBizOutcomeEventTypes")
    public List<String> getBizOutcomeEventTypes() throws ServerException{
        try{
            // Returns the manager's list as is, or null if handleError returns without throwing.
            return getBizJourneyManager().getBizOutcomeEventTypes(getAccountName(), getAccessKey());
        }catch(Exception e) {
            handleError(e);
            return null;
        }
    }

    private BizJourneyManager getBizJourneyManager() {
        // Looks the manager up from the service locator on every call rather than holding it in a
        // field.
        return getUIServiceLocator().getBizJourneyManager();
    }
}
