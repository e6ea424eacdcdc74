/*
 * REST endpoints under "warrooms" that pass war-room actions (creating, joining, ending, changing
 * presenter, sharing, templates, notes, metric streaming and log tailing) to the war room manager
 * reached through getUIServiceLocator() from AUiService. Most methods are one-line delegations
 * that return the manager's result unchanged. The only real logic is in two private helpers shared
 * by the session and token variants of the same endpoint. getGraphWidgetDataInternal turns metric
 * queries into graph series, and getNotesInternal turns notes into event stream items. Each helper
 * calls the manager's "UsingToken" method whenever a non-null token is passed.
 */
package com.appdynamics.ui.controllerWeb.services.customdashboard;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.events.EventStreamUiItem;
import com.appdynamics.ui.common.api.events.EventStreamUiItemQuery;
import com.appdynamics.ui.common.api.events.EventStreamUiItemQueryResult;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.AbstractMetricDefinitionType;
import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.Severity;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.GraphSeriesData;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.SequencedLogDataForNode;
import com.fenvetra.ee.controller.api.dto.SequencedMetricDataForNode;
import com.fenvetra.ee.controller.api.dto.SharedEntityState;
import com.fenvetra.ee.controller.api.dto.customdashboard.GraphWidgetData;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricQuery;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.dto.transientoperations.TailLogsOnNodeParametersFileNameAndRegex;
import com.fenvetra.ee.controller.api.dto.warroom.WarRoom;
import com.fenvetra.ee.controller.api.dto.warroom.WarRoomNote;
import com.fenvetra.ee.controller.api.dto.warroom.WarRoomTemplate;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * Every method path below is appended to this "warrooms" prefix, so for example createWarRoom is
 * served at warrooms/createWarRoom.
 */
@Path("warrooms")
@UiCodeGen
@TSCodeGen(exclude = true)
public class WarRoomUiService extends AUiService {
    /**
     * Used only by getGraphWidgetDataInternal, which logs a warning each time it abandons a
     * request and returns null.
     */
    private static Logger logger = Logger.getLogger(WarRoomUiService.class.getName());

    /**
     * The request body is deserialized into a WarRoom, and whatever the manager returns is sent
     * back as the created room.
     */
    @POST
    @Path("createWarRoom")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public WarRoom createWarRoom(WarRoom warRoom) throws ServerException {
        return getUIServiceLocator().getWarRoomManager().createWarRoom(warRoom);
    }


    /**
     * Resolves a node id to its name through the application component manager, not the war room
     * manager.
     */
    @GET
    @Path("getNodeNameById/{nodeId}")
    @Produces(MediaType.APPLICATION_JSON)
    public String getNodeNameById(@PathParam("nodeId") long nodeId) throws ServerException {
        return getUIServiceLocator().getApplicationComponentManager().getApplicationComponentNodeNameById(nodeId);
    }

    /**
     * Looks a room up by its key; getWarRoomByToken below looks it up by security token instead.
     */
    @GET
    @Path("getWarRoom/{warRoomKey}")

    @Produces(MediaType.APPLICATION_JSON)
    public WarRoom getWarRoom(@PathParam("warRoomKey") String warRoomKey) throws ServerException {
        return getUIServiceLocator().getWarRoomManager().getWarRoom(warRoomKey);
    }
    @GET
    @Path("getWarRoomByToken/{warRoomToken}")
    @Produces(MediaType.APPLICATION_JSON)
    public WarRoom getWarRoomByToken(@PathParam("warRoomToken") String warRoomToken) throws ServerException {
        return getUIServiceLocator().getWarRoomManager().getWarRoomBySecurityToken(warRoomToken);
    }


    /**
     * The manager's array is returned as is; no filtering or sorting happens here.
     */
    @GET
    @Path("getWarRoomsForCurrentUser/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public WarRoom[] getWarRoomsForCurrentUser(@PathParam("applicationId") long applicationId) throws ServerException {
        WarRoom[] allWarRooms = getUIServiceLocator().getWarRoomManager().getWarRoomsForCurrentUser(applicationId);
        return allWarRooms;
    }

    /**
     * The body is the raw war-room key string. After joining, the room is read again, so the
     * response reflects the state after the join.
     */
    @POST
    @Path("joinWarRoom")
    @Consumes(MediaType.APPLICATION_JSON)
    public WarRoom[] joinWarRoom(String warRoomKey) throws ServerException {
        getUIServiceLocator().getWarRoomManager().joinWarRoom(warRoomKey);
        WarRoom warRoom = getUIServiceLocator().getWarRoomManager().getWarRoom(warRoomKey);
        WarRoom[] warRooms;
        // The room is wrapped in an array of zero or one element so a missing room gives an empty
        // array instead of null: a null lookup returns [] and a found room R returns [R].
        if (warRoom == null) {
            warRooms = new WarRoom[0];
        } else {
            warRooms = new WarRoom[1];
            warRooms[0] = warRoom;
        }
        return warRooms;
    }

    /**
     * No body and no produced type; the key comes only from the path.
     */
    @POST
    @Path("endWarRoom/{warRoomKey}")

    public void endWarRoom(@PathParam("warRoomKey") String warRoomKey) throws ServerException {
        getUIServiceLocator().getWarRoomManager().endWarRoom(warRoomKey);
    }

    /**
     * The body string is the new presenter. The room is re-read after makePresenter, so the caller
     * receives it with the presenter already changed.
     */
    @POST
    @Path("makePresenter/{warRoomKey}")
    @Consumes(MediaType.APPLICATION_JSON)
    public WarRoom makePresenter(String newPresenter, @PathParam("warRoomKey") String warRoomKey) throws ServerException {
        getUIServiceLocator().getWarRoomManager().makePresenter(warRoomKey, newPresenter);
        return getUIServiceLocator().getWarRoomManager().getWarRoom(warRoomKey);
    }

    /**
     * The body is the list of metric ids to stream from the node named in the path. Results are
     * later read through getStreamingMetricData with the same war-room key.
     */
    @POST
    @Path("startStreamingMetrics/{warRoomKey}/{nodeId}")
    @Consumes(MediaType.APPLICATION_JSON)
    public void startStreamingMetrics(Long[] metricIds, @PathParam("warRoomKey") String warRoomKey, @PathParam("nodeId") long nodeId) throws ServerException {
        getUIServiceLocator().getWarRoomManager().startStreamingMetrics(warRoomKey, nodeId, metricIds);
    }

    /**
     * nodeId is a primitive long query parameter, and path and regex may be absent and then pass
     * through as null.
     */
    @POST
    @Path("startTailingLogs/{warRoomKey}")
    public void startTailingLogs(@PathParam("warRoomKey") String warRoomKey, @QueryParam("nodeId") long nodeId, @QueryParam("path") String path, @QueryParam("regex") String regex) throws ServerException {
        // The manager takes an array of file/regex pairs; this endpoint always sends exactly one
        // pair built from the query parameters.
        TailLogsOnNodeParametersFileNameAndRegex fileNameAndRegex = new TailLogsOnNodeParametersFileNameAndRegex();
        fileNameAndRegex.setFullFileNameWithPath(path);
        fileNameAndRegex.setRegex(regex);
        getUIServiceLocator().getWarRoomManager().startTailingLogs(warRoomKey, nodeId, new TailLogsOnNodeParametersFileNameAndRegex[]{fileNameAndRegex});
    }

    /**
     * sequenceId is boxed, so it is null when the client omits it. It is passed to the manager
     * unchanged, along with the node and file path.
     */
    @GET
    @Path("getLogData/{warRoomKey}")
    @Produces(MediaType.APPLICATION_JSON)
    public SequencedLogDataForNode getLogData(@PathParam("warRoomKey") String warRoomKey, @QueryParam("nodeId") long nodeId, @QueryParam("path") String path, @QueryParam("sequenceId") Long sequenceId) throws ServerException {
        return getUIServiceLocator().getWarRoomManager().getLogData(warRoomKey, nodeId, path, sequenceId);
    }
    /**
     * Same query parameters as getLogData, plus a token path segment that selects the manager's
     * token-based lookup.
     */
    @GET
    @Path("getLogData/{warRoomKey}/{token}")
    @Produces(MediaType.APPLICATION_JSON)
    public SequencedLogDataForNode getLogDataUsingToken(@PathParam("warRoomKey") String warRoomKey,@PathParam("token") String token, @QueryParam("nodeId") long nodeId, @QueryParam("path") String path, @QueryParam("sequenceId") Long sequenceId) throws ServerException {
        return getUIServiceLocator().getWarRoomManager().getLogDataUsingToken(warRoomKey, token ,nodeId, path, sequenceId);
    }

    /**
     * The summary's guid is passed as the war-room identifier, matching getNotesInternal, which
     * reads the room key from the filter's guid. The text and severity come from the same summary.
     */
    @POST
    @Path("addWarRoomNote")
    @Consumes(MediaType.APPLICATION_JSON)
    public void addWarRoomNote(EventSummary eventSummary) throws ServerException {
        getUIServiceLocator().getWarRoomManager().addWarRoomNote(eventSummary.getGuid(), eventSummary.getEventSummary(), eventSummary.getSeverity());
    }
    /**
     * The anonymous-user variant adds the token and the user name from the path; guid, text and
     * severity are read from the body as above.
     */
    @POST
    @Path("addWarRoomNoteForAnonymousUser/{token}/{anonymousUser}")
    @Consumes(MediaType.APPLICATION_JSON)
    public void addWarRoomNoteForAnonymousUser(EventSummary eventSummary, @PathParam("token") String token, @PathParam("anonymousUser") String anonymousUser) throws ServerException {
        getUIServiceLocator().getWarRoomManager().addWarRoomNoteForAnonymousUser(eventSummary.getGuid(),token,anonymousUser, eventSummary.getEventSummary(), eventSummary.getSeverity());
    }


    /**
     * A null token makes the shared helper use the session-based getMetricData call.
     */
    @POST
    @Path("getStreamingMetricData/{warRoomKey}")
    @Consumes(MediaType.APPLICATION_JSON)
    public GraphWidgetData getStreamingMetricData(MetricQuery[] metricQueries, @PathParam("warRoomKey") String warRoomKey) throws ServerException {
        return getGraphWidgetDataInternal(metricQueries, warRoomKey, null);
    }

    /**
     * The token from the path makes the shared helper call getMetricDataUsingToken.
     */
    @POST
    @Path("getStreamingMetricDataUsingToken/{warRoomKey}/{token}")
    @Consumes(MediaType.APPLICATION_JSON)
    public GraphWidgetData getStreamingMetricDataUsingToken(MetricQuery[] metricQueries, @PathParam("warRoomKey") String warRoomKey,@PathParam("token") String token) throws ServerException {
        return getGraphWidgetDataInternal(metricQueries, warRoomKey, token);
    }

    /**
     * Returns one inner array per query, in query order, or null for the whole request if any
     * non-null query fails. For queries [A, null, B] the result is [[seriesA], null, [seriesB]].
     * If A has no usable data, its entry is an empty array [] rather than null. metricQueries
     * itself must be non-null.
     */
    private GraphWidgetData getGraphWidgetDataInternal(MetricQuery[] metricQueries,String warRoomKey,String token) throws ServerException {
        GraphWidgetData graphWidgetData = new GraphWidgetData();
        Set<String> seriesWithNoData = new HashSet<String>();
        List<GraphSeriesData[]> graphSeriesDataList = new ArrayList<GraphSeriesData[]>();
        for (MetricQuery metricQuery : metricQueries) {
            // A null query keeps its slot as a null entry, so result positions stay aligned with
            // the request.
            if (metricQuery == null) {
                graphSeriesDataList.add(null);
            } else {
                List<GraphSeriesData> queryGraphSeriesDataList = new ArrayList<GraphSeriesData>();
                MetricMatchCriteria mmc = metricQuery.getMetricMatchCriteria();
                // Taken from the criteria before the expression type is checked and passed through
                // to populate.
                boolean seriesUsesMathExpression = mmc.usesMathExpression();
                SequencedMetricDataForNode mdr = null;

                {
                    // Only leaf expressions are fetched. Any other expression leaves mdr null, and
                    // the check after this block then returns null for the whole request.
                    if (mmc.getMetricExpression() instanceof LeafMetricExpression) {
                        LeafMetricExpression lme = (LeafMetricExpression) mmc.getMetricExpression();
                        String logicalMetricName = lme.getMetricDefinition().getLogicalMetricName();
                        MetricDefinition metricDefinition = lme.getMetricDefinition().toMetricDefinition();
                        FunctionType functionType = lme.getFunctionType();

                        // Each of these three checks aborts the entire request, not just this
                        // query. The node id below is read from the scope, so the scope must be
                        // non-null first.
                        if (metricDefinition == null) {
                            logger.log(Level.WARNING, "MetricDefinition is null or scope is null");
                            return null;
                        }
                        if(lme.getMetricDefinition().getScope() == null) {
                            logger.log(Level.WARNING, "Scope attribute of MetricDefinition is null");
                            return null;
                        }
                        if(lme.getMetricDefinition().getType() != AbstractMetricDefinitionType.ABSOLUTE_METRIC_SCOPE) {
                            logger.log(Level.WARNING, "MetricDefinition type is not 'ABSOLUTE_METRIC_SCOPE', returning no data");
                            return null;
                        }

                        // make the call
                        long nodeId = lme.getMetricDefinition().getScope().getEntityId();
                        // The node is the scope's entity id, and the manager call is chosen by
                        // whether a token was supplied.
                        if (token == null){
                            mdr = getUIServiceLocator().getWarRoomManager()
                                    .getMetricData(warRoomKey, nodeId, lme.getMetricDefinition().getMetricId(),
                                            metricQuery.getSequenceId());
                        }
                        else {
                            mdr = getUIServiceLocator().getWarRoomManager()
                                    .getMetricDataUsingToken(warRoomKey,token, nodeId, lme.getMetricDefinition().getMetricId(),
                                            metricQuery.getSequenceId());
                        }

                        // Null or empty metric data adds no series, but mdr is non-null, so the
                        // query still yields an empty array.
                        if (mdr.getMetricData() != null && mdr.getMetricData().getDataTimeslices().length > 0) {
                            MetricData md = mdr.getMetricData();

                            // Data carrying this exact name is dropped rather than drawn as a
                            // series.
                            if (!md.getMetricName().equals("METRIC DATA NOT FOUND")) {

                                if (md.getDataTimeslices().length == 0)
                                    seriesWithNoData.add(md.getMetricName());


                                GraphSeriesData gsd = new GraphSeriesData();

                                // The series is built from the query, the leaf's logical name and
                                // converted definition, the fetched data and the function type.
                                gsd.populate(metricQuery, logicalMetricName, metricDefinition,
                                        md, null, functionType,
                                        -1L, seriesUsesMathExpression, 1);
                                // Each series carries the next sequence id returned by the manager
                                // alongside its data.
                                gsd.setNextSequenceId(mdr.getNextSeqId());
                                queryGraphSeriesDataList.add(gsd);
                            }
                        }
                    }
                }


                // Reached with null only when the expression was not a leaf.
                if (mdr == null) {

                    logger.log(Level.WARNING, "No data returned for MetricDefinition: " + mmc);
                    return null;
                }


                // Converts the per-query list to an array. An empty list gives a zero-length
                // array, never null.
                GraphSeriesData[] qGsdArray = new GraphSeriesData[queryGraphSeriesDataList.size()];
                qGsdArray = queryGraphSeriesDataList.toArray(qGsdArray);
                graphSeriesDataList.add(qGsdArray);
            }

        } // next metric query

        // Builds the outer array in the same order the queries were processed.
        GraphSeriesData[][] gsdArray = new GraphSeriesData[graphSeriesDataList.size()][];
        gsdArray = graphSeriesDataList.toArray(gsdArray);
        graphWidgetData.setGraphSeriesData(gsdArray);

        return graphWidgetData;
    }

    /**
     * The body is the raw war-room key, and the manager's resulting shared state is returned.
     */
    @POST
    @Path("shareWarRoom")
    @Consumes(MediaType.APPLICATION_JSON)
    public SharedEntityState shareWarRoom(String warRoomKey) throws ServerException {
        return getUIServiceLocator().getWarRoomManager().shareWarRoom(warRoomKey);
    }

    /**
     * Replaces the room's shared state with the body and returns what the manager stores.
     */
    @POST
    @Path("updateWarRoomSharedEntityState/{warRoomKey}")
    @Consumes(MediaType.APPLICATION_JSON)
    public SharedEntityState updateWarRoomSharedEntityState(SharedEntityState sharedEntityState, @PathParam("warRoomKey") String warRoomKey) throws ServerException {
        return getUIServiceLocator().getWarRoomManager().updateWarRoomSharedEntityState(warRoomKey, sharedEntityState);
    }

    @GET
    @Path("getWarRoomSharedEntityState/{warRoomKey}")
    public SharedEntityState getWarRoomSharedEntityState(@PathParam("warRoomKey") String warRoomKey) throws ServerException {
        return getUIServiceLocator().getWarRoomManager().getWarRoomSharedEntityState(warRoomKey);
    }


    /**
     * The body is the raw key string, as in shareWarRoom.
     */
    @POST
    @Path("deleteWarRoomSharedEntityState")
    @Consumes(MediaType.APPLICATION_JSON)
    public void deleteWarRoomSharedEntityState(String warRoomKey) throws ServerException {
        getUIServiceLocator().getWarRoomManager().deleteWarRoomSharedEntityState(warRoomKey);
    }

    /**
     * Looks the room up by token on behalf of the named anonymous user, without joining it.
     */
    @GET
    @Path("getWarRoomForAnonymousUser/{token}/{anonymousUser}")
    public WarRoom getWarRoomForAnonymousUser(@PathParam("token") String token,@PathParam("anonymousUser") String anonymousUser) throws ServerException {
        return getUIServiceLocator().getWarRoomManager().getWarRoomForAnonymousUser(token, anonymousUser);
    }

    /**
     * Joining is exposed as a GET and returns the manager's room directly, unlike joinWarRoom,
     * which re-reads the room and wraps it in an array.
     */
    @GET
    @Path("joinWarRoomForAnonymousUser/{token}/{anonymousUser}")
    public WarRoom joinWarRoomForAnonymousUser(@PathParam("token") String token,@PathParam("anonymousUser") String anonymousUser) throws ServerException {
        return getUIServiceLocator().getWarRoomManager().joinWarRoomForAnonymousUser(token, anonymousUser);
    }

    /**
     * A null token selects the session-based note lookup in the shared helper.
     */
    @POST
    @Path("getNotes")
    @Produces(MediaType.APPLICATION_JSON)
    public EventStreamUiItemQueryResult getNotes(EventStreamUiItemQuery query) throws ServerException {
        return getNotesInternal(query, null);
    }
    @POST
    @Path("getNotesUsingToken/{token}")
    @Produces(MediaType.APPLICATION_JSON)
    public EventStreamUiItemQueryResult getNotesUsingToken(EventStreamUiItemQuery query,@PathParam("token") String token) throws ServerException {
        return getNotesInternal(query, token);
    }
    /**
     * The room key is the filter's guid, and the time range comes from the same filter. Notes are
     * mapped one to one into items written in reverse: notes [n0, n1, n2] become items [n2, n1,
     * n0]. Severity maps ERROR to CRITICAL, INFO to INFO and WARN to WARNING. Any other value,
     * including null, leaves the item's severity unset.
     */
    private EventStreamUiItemQueryResult getNotesInternal(EventStreamUiItemQuery query,String token) throws ServerException {
        EventStreamUiItemQueryResult result = new EventStreamUiItemQueryResult();
        String warRoomKey = query.getEventStreamItemFilter().getGuid();
        WarRoomNote[] notes;
        if (token == null)
            notes = getUIServiceLocator().getWarRoomManager().getWarRoomNotes(warRoomKey, query.getEventStreamItemFilter().getTimeRange());
        else
            notes = getUIServiceLocator().getWarRoomManager().getWarRoomNotesUsingToken(warRoomKey, token,query.getEventStreamItemFilter().getTimeRange());

        // The notes array must be non-null; an empty array gives an empty item list.
        EventStreamUiItem[] items = new EventStreamUiItem[notes.length];

        for (int i = 0; i < notes.length; i++) {
            EventStreamUiItem eventStreamUiItem = new EventStreamUiItem();
            eventStreamUiItem.setUsername(notes[i].getUserDisplayName());
            eventStreamUiItem.setSummary(notes[i].getNoteMessage());
            eventStreamUiItem.setTime(notes[i].getTimeStamp());
            NotificationSeverity notificationSeverity = notes[i].getNotificationSeverity();
            if (notificationSeverity == NotificationSeverity.ERROR) {
                eventStreamUiItem.setSeverity(Severity.CRITICAL);
            } else if (notificationSeverity == NotificationSeverity.INFO) {
                eventStreamUiItem.setSeverity(Severity.INFO);
            } else if (notificationSeverity == NotificationSeverity.WARN) {
                eventStreamUiItem.setSeverity(Severity.WARNING);
            }
            //reverse the order
            items[notes.length - 1 - i] = eventStreamUiItem;
        }
        result.setEventStreamUiItems(items);
        return result;
    }

    /**
     * The path names the account, and the manager's template array is returned unchanged.
     */
    @GET
    @Path("getWarRoomTemplatesForAccount/{accountId}")
    @Produces(MediaType.APPLICATION_JSON)
    public WarRoomTemplate[] getWarRoomTemplates(@PathParam("accountId") long accountId) throws ServerException {
        return getUIServiceLocator().getWarRoomManager().getWarRoomTemplatesForAccount(accountId);
    }

    /**
     * Only the name and note of the body are used; every other template field is ignored.
     */
    @POST
    @Path("createPersistedTemplateFromWarRoom/{warRoomKey}")
    @Produces(MediaType.APPLICATION_JSON)
    public WarRoomTemplate createPersistedTemplateFromWarRoom(WarRoomTemplate template, @PathParam("warRoomKey") String warRoomKey) throws ServerException {
        return getUIServiceLocator().getWarRoomManager().createPersistedTemplateFromWarRoom(warRoomKey, template.getName(), template.getNote());
    }

    /**
     * The body is the new room's name, and the template id and application id come from the path.
     */
    @POST
    @Path("createPersistedWarRoomFromTemplate/{warRoomTemplateId}/{appId}")
    @Produces(MediaType.APPLICATION_JSON)
    public WarRoom createPersistedWarRoomFromTemplate(String warRoomName, @PathParam("warRoomTemplateId") long warRoomTemplateId, @PathParam("appId") long appId) throws ServerException {
        return getUIServiceLocator().getWarRoomManager().createPersistedWarRoomFromTemplate(warRoomTemplateId, warRoomName, appId);
    }

    /**
     * The body is read as the template id; there is no Consumes or Produces.
     */
    @POST
    @Path("deleteWarRoomTemplate")
    public void deleteWarRoomTemplate(long warRoomTemplateId) throws ServerException {
        getUIServiceLocator().getWarRoomManager().deleteWarRoomTemplate(warRoomTemplateId);

    }

    /**
     * Takes no parameters; the account is resolved inside the manager.
     */
    @GET
    @Path("getAllWarRoomTemplatesForCurrentAccount")
    @Produces(MediaType.APPLICATION_JSON)
    public WarRoomTemplate[] getAllWarRoomTemplatesForCurrentAccount() throws ServerException {
        return getUIServiceLocator().getWarRoomManager().getAllWarRoomTemplatesForCurrentAccount();

    }
}
