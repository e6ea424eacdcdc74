/*
 * Drives war room sessions on the controller: it creates a session for an application, streams
 * node metrics into it, reads back sequenced metric data and ends it. Application names are
 * resolved to ids through ApplicationManager, and node names through ApplicationComponentManager,
 * both built on the same ControllerClient as the war room service. Each operation after creation
 * identifies the session only by the war room key set in createWarRoom, so callers must keep the
 * returned WarRoom and pass it to endWarRoom, startStreamingMetrics and getMetricData.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.dto.SequencedMetricDataForNode;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;
import com.fenvetra.ee.controller.api.dto.warroom.WarRoom;
import com.fenvetra.ee.controller.api.dto.warroom.WarRoomParticipant;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IWarRoomManager;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Helper Class to manage War Room Sessions
 */
public class WarRoomManager extends ControllerManager {
    private final ApplicationManager applicationManager;
    private final IWarRoomManager warRoomManager;
    /**
     * Resolves node names to ids for the streaming and metric data calls.
     */
    private final ApplicationComponentManager componentManager;

    public WarRoomManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public WarRoomManager(ControllerClient controllerClient) {
        super(controllerClient);
        applicationManager = new ApplicationManager(controllerClient);
        warRoomManager = getWarRoomManager();
        componentManager = new ApplicationComponentManager(controllerClient);
    }

    /**
     * Create a WarRoom owned and presented by the given user for the named application
     */
    public WarRoom createWarRoom(String username, String applicationName) throws ServerException {
        WarRoom warRoomSession = new WarRoom();
        warRoomSession.setOwnerUserName(username);
        warRoomSession.setPresenterUserName(username);
        // The creating user is owner, presenter and sole participant all at once.
        warRoomSession.setParticipants(new WarRoomParticipant[]{getParticipant(username)});
        // A random UUID gives each session a distinct key, which is then the handle used to end it
        // and to stream data into it.
        String warRoomKey = UUID.randomUUID().toString();
        warRoomSession.setWarRoomKey(warRoomKey);
        warRoomSession.setApplicationId(applicationManager.getApplicationId(applicationName));
        CustomDashboardV2 dashboard = new CustomDashboardV2();
        // The random suffix makes repeated calls produce differently named dashboards.
        dashboard.setName("WarRoomDashboard_" + Math.random());
        warRoomSession.setCustomDashboard(dashboard);
        return warRoomManager.createWarRoom(warRoomSession);
    }

    private WarRoomParticipant getParticipant(String participantName) {
        WarRoomParticipant warRoomParticipant = new WarRoomParticipant();
        warRoomParticipant.setParticipantName(participantName);
        warRoomParticipant.setParticipantDisplayName(participantName);
        // One Date is read so join time and last ping time are the same millisecond value.
        Date date = new Date();
        warRoomParticipant.setJoinTime(date.getTime());
        warRoomParticipant.setLastPingTime(date.getTime());
        return warRoomParticipant;
    }

    public void endWarRoom(WarRoom session) throws ServerException {
        warRoomManager.endWarRoom(session.getWarRoomKey());
    }

    /**
     * Start streaming the given metrics of the specified node into the session
     */
    public void startStreamingMetrics(WarRoom session, String applicationName, String nodeName, List<Long> metricIds) throws ServerException {
        // The node id is looked up by name on each call, not cached.
        long nodeId = componentManager.getNodeIdByApplicationComponentNodeName(applicationName, nodeName);
        // The List is copied into a Long array because the service takes an array; an empty list
        // gives an empty array.
        Long[] metricIDs = metricIds.toArray(new Long[metricIds.size()]);
        warRoomManager.startStreamingMetrics(session.getWarRoomKey(), nodeId, metricIDs);
    }


    public SequencedMetricDataForNode getMetricData(WarRoom session, String applicationName, String nodeName, Long metricId, Long sequenceId) throws ServerException {
        // The node id is resolved again on every call, so a polling loop makes one name lookup per
        // poll; the metric and sequence ids are passed through unchanged.
        return warRoomManager.getMetricData(session.getWarRoomKey(), componentManager.getNodeIdByApplicationComponentNodeName(applicationName, nodeName), metricId, sequenceId);
    }
}
