/*
 * Fetches health rule violations for one application on an asynchronous servlet request and writes
 * them as REST objects. The constructor takes the request and response out of the AsyncContext.
 * run filters incidents by time range and an optional status parameter, adds a deep link to each
 * one, resolves the names of affected and triggered entity definitions in a single batched lookup,
 * and writes the list. cancel writes a retry message instead. Both run and cancel end by calling
 * complete on the context.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.IncidentStatus;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.IncidentFilter;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.EntityTypeAndName;
import com.fenvetra.ee.controller.api.services.model.IEntityDefinitionManager;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.servlet.rest.common.ARESTServlet;
import com.fenvetra.ee.controller.servlet.rest.dto.EntityDefinitionRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.IncidentRESTObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FetchHealthRuleViolationsTask implements Runnable {

    /**
     * Optional request parameter; when it is present, it narrows the incidents to one status.
     */
    private static final String INCIDENT_STATUS = "incident-status";
    private static final Logger logger = Logger.getLogger(FetchHealthRuleViolationsTask.class.getName());
    private IEntityDefinitionManager entityDefMgr;
    private IncidentQueryService incidentMgr;
    private AsyncContext asyncContext;
    private Application application;
    private HttpServletRequest request;
    private HttpServletResponse response;
    /**
     * processProblemsPrefix appends a trailing slash to this field in place, so the change carries
     * over to later calls.
     */
    private String controllerUrl;
    private TimeRangeSpecifier timeRangeSpecifier;

    public FetchHealthRuleViolationsTask(AsyncContext context, Application application, String controllerUrl,
            TimeRangeSpecifier timeRangeSpecifier, IncidentQueryService incidentMgr, IEntityDefinitionManager entityDefMgr)
    {
        this.asyncContext = context;
        this.application = application;
        // The request and response are captured once from the async context and reused by both run
        // and cancel.
        request = (HttpServletRequest) context.getRequest();
        response = (HttpServletResponse) context.getResponse();
        this.controllerUrl = controllerUrl;
        this.timeRangeSpecifier = timeRangeSpecifier;
        this.incidentMgr = incidentMgr;
        this.entityDefMgr = entityDefMgr;
    }

    /**
     * Works in two passes around one lookup: it first collects ids per entity type from both
     * definitions of every incident, then fetches all names in a single call, then assigns them. A
     * null list returns before the lookup, while an empty list still makes the call, with an empty
     * map.
     */
    private void setIncidentObjEntityDefinitionNames(List<IncidentRESTObject> incidentObjs) {
        Map<EntityType, Set<Long>> typeIdsMap = new HashMap<>();

        if (incidentObjs == null) {
            return;
        }

        //Get Name for affected Entity Definition and Triggered Entity Definition
        for (IncidentRESTObject incidentObj : incidentObjs) {

            EntityDefinitionRESTObject affectedEntityDefObj = incidentObj.getAffectedEntityDefinition();
            if (affectedEntityDefObj != null) {
                RestServletUtils.addToTypeIdsMap(typeIdsMap, affectedEntityDefObj);
            }
            EntityDefinitionRESTObject triggeredEntityDefObj = incidentObj.getTriggeredEntityDefinition();
            if (triggeredEntityDefObj != null) {
                RestServletUtils.addToTypeIdsMap(typeIdsMap, triggeredEntityDefObj);
            }
        }

        // A single batched lookup for all incidents, rather than one query per entity definition.
        Map<EntityType, Map<Long, EntityTypeAndName>> typeIdsNamesMap = entityDefMgr
                .findTypesAndNamesForEntityTypeAndIds(typeIdsMap);

        //attach name to entity Definitions
        for (IncidentRESTObject incidentObj : incidentObjs) {

            EntityDefinitionRESTObject affectedEntityDefObj = incidentObj.getAffectedEntityDefinition();
            if (affectedEntityDefObj != null) {
                String name = RestServletUtils.getNameFromTypeIdsNamesMap(typeIdsNamesMap, affectedEntityDefObj);
                affectedEntityDefObj.setName(name);
            }
            EntityDefinitionRESTObject triggeredEntityDefObj = incidentObj.getTriggeredEntityDefinition();
            if (triggeredEntityDefObj != null) {
                String name = RestServletUtils.getNameFromTypeIdsNamesMap(typeIdsNamesMap, triggeredEntityDefObj);
                triggeredEntityDefObj.setName(name);
            }
        }
    }

    public void processProblemsPrefix(HttpServletRequest request, HttpServletResponse response, Application application,
            TimeRangeSpecifier timeRangeSpecifier) throws ServerException, IOException {

        IncidentFilter incidentFilter = new IncidentFilter();
        incidentFilter.setRangeSpecifier(timeRangeSpecifier);
        if (ARESTServlet.getParameterNullable(request, INCIDENT_STATUS) != null) {
            // Only the first parsed status is used; any further values in the parameter are
            // ignored.
            IncidentStatus incidentStatus = RestServletUtils.safeGetEnums(request, IncidentStatus.class,
                    INCIDENT_STATUS)[0];
            incidentFilter.setStatusFilter(incidentStatus);
        }

        // The optimization flag is read on each request, so changing it takes effect without
        // rebuilding the task.
        boolean optimize = ControllerFlags.getInstance().isRestApiViolationsListingOptimizationEnabled();
        Incident[] incidents = incidentMgr.getIncidents(application.getId(), incidentFilter, optimize);

        List<IncidentRESTObject> restObjs = RestServletUtils.convertDTOsToRESTObjects(IncidentRESTObject.class,
                incidents);

        // Ensures exactly one slash before the fragment; for incident id 42 in application 7, the
        // link ends in "/#location=APP_INCIDENT_DETAIL_MODAL&incident=42&application=7".
        if (!controllerUrl.endsWith("/")) {
            controllerUrl = controllerUrl + "/";
        }

        for (IncidentRESTObject restObj : restObjs) {
            restObj.setDeepLinkUrl(controllerUrl + "#location=APP_INCIDENT_DETAIL_MODAL&incident=" + restObj.getId()
                    + "&application=" + application.getId());
        }

        // Names are filled in after conversion because they are set on the REST objects, which are
        // the ones written out.
        setIncidentObjEntityDefinitionNames(restObjs);

        RestServletUtils.writeDTOsToResponse(request, response, IncidentRESTObject.class, restObjs);
    }

    public void cancel() {
        // The content type is validated and set before anything is written; XML requests get raw
        // bytes through the output stream, others go through the writer.
        RestServletUtils.validateRequestContentTypeAndSetResponseContentType(request, response);
        try {
            logger.info("ID000416 Cancelling the fetchHealthRuleViolationsTask with the request URI "
                    + request.getRequestURI());
            if (RestServletUtils.isXMLContentType(request)) {
                OutputStream os = response.getOutputStream();
                // getBytes with no argument encodes using the platform default charset.
                os.write("The request could not be completed,Retry\n".getBytes());
                os.close();
            }
            else {
                PrintWriter writer = response.getWriter();
                writer.write("The request could not be completed,Retry\n");
                writer.close();
            }
        }
        catch (IOException e) {

            logger.log(Level.SEVERE, "ID000416 Error while cancelling a task ", e);
        }
        // Reached even when writing the message failed, since the IOException is only logged.
        asyncContext.complete();
    }

    @Override
    public void run() {
        try {
            processProblemsPrefix(request, response, application, timeRangeSpecifier);
        }
        catch (Exception e) {
            logger.log(
                    Level.SEVERE,
                    "ID000416 Error occurred  while processing request.Error Message: " + e.getMessage(),
                    e);
            // Any exception from processing is turned into an error body that carries the message;
            // the context is then completed below.
            RestServletUtils.printErrorToResponse(
                    "Error while processing request, please try again. Error Message:" + e.getMessage(),
                    RestServletUtils.isXMLContentType(request), response, "ID000416");
        }
        asyncContext.complete();
    }
}
