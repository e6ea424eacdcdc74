/*
 * Keeps in-memory transient sessions for each node, and uses them to relay operations from the UI
 * to agents and carry the agents' replies back. startSession registers a session and queues a
 * START_SESSION operation, and startOperation queues further operations. Agents pull queued
 * operations through getNewOperations and push results through processTransientEvent, and the UI
 * reads those results with getTransientData. Five static concurrent maps hold the state, shared by
 * every pooled instance of the stateless bean: sessions by node, pending operations, received data
 * and logs by session, and END_SESSION notices by node. closeSession and the timed processPurges
 * drop a session's entries and queue an END_SESSION notice, which getClosedSessionsforNode hands
 * to the agent once.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.appdynamics.controller.mds.config.BTDiscoveryManagerInternal;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.constants.Severity;
import com.fenvetra.ee.controller.api.constants.TransientOperationConstants;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientData;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSession;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSessionLog;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.ITransientEventManager;
import com.fenvetra.ee.controller.api.services.model.IUserManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.events.TransientEventData;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

@Stateless
@Local({ITransientEventManager.class, ITransientEventManagerInternal.class})
@Interceptors({GuiceInterceptor.class})
public class TransientEventManagerBean extends AControllerSessionBean implements ITransientEventManagerInternal {

    // Matches queued events whose operation is the START_SESSION name;
    // hasNewStartSessionOperations uses it to test a queue without consuming it.
    private static final Predicate<TransientEventData> START_SESSION = teD -> TransientOperationConstants.OPERATIONS.START_SESSION.name().equals(teD.getOperation());

    @EJB
    private IApplicationComponentManagerInternal appComponentManager;

    @Inject
    private BTDiscoveryManagerInternal transactionDiscoveryManager;

    @EJB
    private IUserManager userManager;

    @EJB
    private IStreamingLogsManagerInternal streamingLogsManagerInternal;

    @EJB
    private IStreamingMetricsManagerInternal streamingMetricsManagerInternal;

    // Sessions for each node id. A node may hold several sessions of different types, because
    // startSession hands back an existing session when the same type is requested again.
    private static ConcurrentHashMap<Long, ConcurrentLinkedQueue<TransientSession>> nodeIdVSSessionInfo = new
            ConcurrentHashMap<Long, ConcurrentLinkedQueue<TransientSession>>();

    // Agent replies keyed by session id. processTransientEvent appends only replies whose session
    // type is not forwarded to another manager. getTransientData searches them and processPurges
    // ages them out.
    private static ConcurrentHashMap<String, ConcurrentLinkedQueue<TransientEventData>> sessionIdVSTransientData = new
            ConcurrentHashMap<String, ConcurrentLinkedQueue<TransientEventData>>();

    // Log buffer for each session, created in startSession. It must exist before addSessionLog
    // runs for that session id.
    private static ConcurrentHashMap<String, ISessionLogsManager> sessionIdVsLogs = new
            ConcurrentHashMap<String, ISessionLogsManager>();

    // Operations queued for the agent but not yet delivered, keyed by session id. getNewOperations
    // removes them, either the whole queue or only the START_SESSION entries.
    private static ConcurrentHashMap<String, ConcurrentLinkedQueue<TransientEventData>> sessionIdVSnewOperations = new ConcurrentHashMap<String, ConcurrentLinkedQueue<TransientEventData>>();

    // END_SESSION notices waiting to be delivered to each node. closeSession and processPurges
    // fill them, and getClosedSessionsforNode drains them.
    private static ConcurrentHashMap<Long, ConcurrentLinkedQueue<TransientEventData>> nodeIdVScloseSessionMap = new
            ConcurrentHashMap<Long, ConcurrentLinkedQueue<TransientEventData>>();

    private final Logger logger = Logger.getLogger(TransientEventManagerBean.class.getName());

    // Gives the log the next index from the session's log manager before storing it, so drained
    // logs keep their order. Precondition: a log manager is registered for the log's session id;
    // closeSession and processPurges remove it.
    private void addSessionLog(TransientSessionLog log) {
        ISessionLogsManager sessionLogsManager = sessionIdVsLogs.get(log.getSessionId());
        log.setIndex(sessionLogsManager.nextIndex());
        sessionLogsManager.addLog(log);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<String> processTransientEvent(List<TransientEventData> tedList) throws ServerException {
        // Ids of sessions that are no longer registered are collected and returned, so the caller
        // can tell the agent those sessions are over. Events for live sessions are logged and then
        // routed by session type.
        Set<String> closedSessionIds = new HashSet<>();
        for (TransientEventData ted : tedList) {
            // Besides the check, isSessionAlive refreshes the session's last-updated time, so
            // every incoming event postpones the session's timeout in processPurges.
            if (isSessionAlive(ted.getSessionId(), ted.getNodeId())) {
                addSessionLog(TransientSessionLog.newServerLog(Severity.INFO.name(), ted.getOpId() != null ? "Data from agent for operation:" + ted.getOperation() + "(" + ted.getOpId() + ")": "Data from agent for operation:" + ted.getOperation()).withSessionId(ted.getSessionId())
                        .withOperationId(ted.getOpId()).build());
                String sessionType = ted.getSessionType();
                // LOGS, METRIC_STREAM, BT_DISCOVERY and LIVE_MODE data go to their own managers
                // and are not stored here. Only other session types with non-null data are queued
                // for getTransientData.
                if (TransientOperationConstants.SESSION_TYPE.LOGS.name().equals(sessionType)) {
                    streamingLogsManagerInternal.uploadStreamingLogsDataFromAgent(ted);
                } else if (TransientOperationConstants.SESSION_TYPE.METRIC_STREAM.name().equals(sessionType)) {
                    streamingMetricsManagerInternal.uploadStreamingMetricsDataFromAgent(ted);
                } else if (TransientOperationConstants.SESSION_TYPE.BT_DISCOVERY.name().equals(sessionType) || TransientOperationConstants.SESSION_TYPE.LIVE_MODE.name().equals(sessionType)) {
                    // The snapshot and BT limits are read from the controller flags on each event.
                    transactionDiscoveryManager.processTransientEventDataFromAgent(ted, ControllerFlags.getInstance().getMaxTransientBTSnapshots(), ControllerFlags.getInstance().getMaxTransientBTs());
                } else if (ted.getData() != null) {
                    logger.log(Level.FINE, "Got from Agent TransientEventData for node: " + ted.getNodeId() + "; session: " + ted.getSessionId() + "; data: " + Arrays.toString(ted.getData()) + "opId: " + ted.getOpId());
                    ConcurrentLinkedQueue<TransientEventData> newTdList = new ConcurrentLinkedQueue<TransientEventData>();
                    // putIfAbsent returns the queue another thread may have stored first, so
                    // concurrent events for one session end up in one queue. A null result means
                    // newTdList was stored.
                    ConcurrentLinkedQueue<TransientEventData> tdList = sessionIdVSTransientData.putIfAbsent(ted.getSessionId(), newTdList);
                    if (tdList == null) {
                        tdList = newTdList;
                    }
                    tdList.add(ted);
                    // Logs the head of the queue, which is the oldest stored event and not
                    // necessarily the one just added.
                    logger.log(Level.FINE, "Put the agent data into Q" + Arrays.toString(sessionIdVSTransientData.get(ted.getSessionId()).peek().getData()));
                }
            } else {
                logger.fine("This session " + ted.getSessionId() + " is expired.");
                closedSessionIds.add(ted.getSessionId());
            }
        }
        return closedSessionIds;
    }


    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TransientSession startSession(long nodeId, String sessionType) throws ServerException {

        // The limit is compared with the number of session ids that currently hold stored agent
        // data. The check runs before an existing session is looked up, so a request that would
        // reuse a session is also refused at the limit.
        int maxTransientSessions = ControllerFlags.getInstance().getMaxTransientSessions();
        if (sessionIdVSTransientData.size() >= maxTransientSessions) {
            throw new IllegalOperationException("Maximum number of transient sessions: " + maxTransientSessions + " has reached. Try later.");
        }

        // Return existing session for same type if available
        ConcurrentLinkedQueue<TransientSession> sessionList = nodeIdVSSessionInfo.get(nodeId);
        if (sessionList != null && !sessionList.isEmpty()) {
            for (TransientSession session : sessionList) {
                // The first registered session of the same type is returned as it is. No new
                // START_SESSION operation or log entry is created for it.
                if (session != null && session.getSessionType().equals(sessionType)) {
                    return session;
                }
            }
        }
        // The new session's id is a random UUID. Creation and last-updated times both start at
        // now, so the timeout is counted from creation until the first touch.
        String sessionId = UUID.randomUUID().toString();
        TransientSession session = new TransientSession();
        session.setNodeId(nodeId);
        session.setSessionId(sessionId);
        session.setSessionType(sessionType);
        session.setLastUpdatedTime(ClockUtils.getCurrentTime());
        session.setCreationTime(ClockUtils.getCurrentTime());
        ConcurrentLinkedQueue<TransientSession> newSessionInfo = new ConcurrentLinkedQueue<TransientSession>();
        ConcurrentLinkedQueue<TransientSession> sessionInfo = nodeIdVSSessionInfo.putIfAbsent(nodeId, newSessionInfo);
        if (sessionInfo == null) {
            sessionInfo = newSessionInfo;
        }
        // The log manager is registered before the first addSessionLog call below, because
        // addSessionLog looks it up by session id.
        ISessionLogsManager newSessionLogsManager = new SessionLogsManagerImpl();
        sessionIdVsLogs.putIfAbsent(sessionId, newSessionLogsManager);
        addSessionLog(TransientSessionLog.newServerLog(Severity.INFO.name(), "Session initiated").withSessionId(sessionId).build());
        // The session is added to the node's queue so that isSessionAlive and getNewOperations can
        // find it. The START_SESSION operation is then queued for delivery on either channel.
        sessionInfo.add(session);
        startOperationInternal(session, TransientOperationConstants.OPERATIONS.START_SESSION.name(), new ITransientOperationParameters[0]);

        return session;
    }

    private String startOperationInternal(TransientSession session, String operation, ITransientOperationParameters[] parameters) throws ServerException {
        // valueOf throws IllegalArgumentException for a name that is not in OPERATIONS, and it
        // does so before anything is queued or logged.
        TransientOperationConstants.OPERATIONS op = TransientOperationConstants.OPERATIONS.valueOf(operation);
        switch (op) {
            case JMX_EXECUTE_OPERATION:
            case JMX_SET_ATTRIBUTE:
                // The two JMX operations require ENABLE_JMX_OPERATIONS on the application that
                // owns the node. If no component is found for the node, the check is skipped. No
                // other operation is checked here.
                ApplicationComponent component = this.appComponentManager.getApplicationComponentByNodeId(session.getNodeId());
                if (component != null) {
                    this.checkPermission(new EntityDefinition(EntityType.APPLICATION, component.getApplicationId()), PermissionAction.ENABLE_JMX_OPERATIONS, true);
                }
                break;
        }

        TransientEventData ted = new TransientEventData();
        ted.setNodeId(session.getNodeId());
        ted.setSessionId(session.getSessionId());
        ted.setSessionType(session.getSessionType());
        ted.setNvpList(parameters);
        ted.setOperation(operation);
        // Each operation gets a fresh UUID. The caller passes it back to getTransientData to pick
        // out the agent's reply to this operation.
        String opId = UUID.randomUUID().toString();
        ted.setOpId(opId);
        ConcurrentLinkedQueue<TransientEventData> newTedList = new ConcurrentLinkedQueue<TransientEventData>();
        // Same putIfAbsent idiom as in processTransientEvent, so concurrent callers share one
        // pending queue per session.
        ConcurrentLinkedQueue<TransientEventData> tedList = sessionIdVSnewOperations.putIfAbsent(session.getSessionId(), newTedList);
        if (tedList == null) {
            tedList = newTedList;
        }
        logger.log(Level.INFO, "Got op from ui:" + ted.getSessionId() + " " + ted.getOpId() + "SessionId:" + ted.getSessionId());
        tedList.add(ted);
        addSessionLog(TransientSessionLog.newServerLog(Severity.INFO.name(), "Operation " + operation + " initiated").withOperationId(opId).withSessionId(session.getSessionId()).build());
        return opId;
    }


    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String startOperation(TransientSession session, String operation, ITransientOperationParameters[] nvp) throws ServerException {

        // The liveness check also refreshes the session's last-updated time. A closed or purged
        // session gets IllegalObjectStateException.
        if (isSessionAlive(session.getSessionId(), session.getNodeId())) {
            return startOperationInternal(session, operation, nvp);
        }
        throw new IllegalObjectStateException("This session is expired.");
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TransientData getTransientData(TransientSession session, String operation, String opId) {


        // The result has three outcomes. It can be the matching agent reply. It can say the
        // operation is still queued (sentToAgent false). Or it can be data null with sentToAgent
        // true, meaning the operation was delivered but no reply is stored. Example: after
        // startOperation the operation is still pending, so false is returned. Once
        // getNewOperations on the transient channel removes the pending queue, and before the
        // agent replies, true is returned.
        ConcurrentLinkedQueue<TransientEventData> tedList = sessionIdVSTransientData.get(session.getSessionId());
        logger.log(Level.INFO, "Got TED request from UI" + opId + "session:" + session.getSessionId());
        if (tedList != null && !tedList.isEmpty()) {
            for (TransientEventData ted : tedList) {
                logger.log(Level.INFO, "sending the agent data from Q" + Arrays.toString(sessionIdVSTransientData.get(ted.getSessionId()).peek().getData()));
                // A match needs the session type, the operation name and the opId. The reply is
                // read without being removed, so repeated polls return the same data until
                // processPurges ages it out or the session closes.
                if (ted.getSessionType().equals(session.getSessionType()) && ted.getOperation().equals(operation) && ted.getOpId().equals(opId)) {
                    logger.log(Level.INFO, "Sending to UI" + opId + "Session " + session.getSessionId());
                    return getTransientEventData(ted);
                }
            }
        }

        ConcurrentLinkedQueue<TransientEventData> newList = sessionIdVSnewOperations.get(session.getSessionId());
        if (newList != null && !newList.isEmpty()) {
            for (TransientEventData ted : newList) {
                if (ted.getSessionType().equals(session.getSessionType()) && ted.getOperation().equals(operation) && ted.getOpId().equals(opId)) {
                    logger.log(Level.INFO, "This operation has not yet been sent to Agent: opId = " + ted.getOpId());
                    TransientData td = new TransientData();
                    td.setData(null);
                    td.setOperation(ted.getOperation());
                    td.setSentToAgent(false);
                    return td;
                }
            }
        }

        // Also returned for an unknown, closed or purged session, because its pending and data
        // entries have been removed.
        TransientData td = new TransientData();
        td.setData(null);
        td.setOperation(operation);
        td.setSentToAgent(true);
        return td;
    }

    @Override
    public TransientSessionLog[] drainSessionLogs(String sessionId) {
        // A session without a registered log manager, whether unknown, closed or purged, yields an
        // empty array.
        ISessionLogsManager logs = sessionIdVsLogs.get(sessionId);
        if (logs != null) {
            return logs.drainLogs();
        }
        return new TransientSessionLog[0];
    }

    private TransientData getTransientEventData(TransientEventData ted) {
        // Copies the agent's reply fields into the DTO returned to the UI; the event itself stays
        // in its queue.
        TransientData td = new TransientData();
        td.setData(ted.getData());
        td.setErrorDetails(ted.getErrorDetails());
        td.setErrorOccured(ted.hasErrorOccurred());
        td.setExceptionMessage(ted.getExceptionMessage());
        td.setOperation(ted.getOperation());
        td.setStatus(ted.getStatus());
        td.setTimeStamp(ted.getTimestamp());
        return td;
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void closeSession(String sessionId, long nodeId) {

        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Trying to close session: session = " + sessionId + ", nodeId = " + nodeId);
        }

        // The session's data, pending operations and logs are dropped first. The session is then
        // taken out of the node's queue, so isSessionAlive reports it as gone.
        sessionIdVSTransientData.remove(sessionId);
        sessionIdVSnewOperations.remove(sessionId);
        sessionIdVsLogs.remove(sessionId);

        ConcurrentLinkedQueue<TransientSession> tsList = nodeIdVSSessionInfo.get(nodeId);
        List<TransientEventData> closedSessions = new ArrayList<>();

        if (tsList != null && !tsList.isEmpty()) {
            for (Iterator<TransientSession> iter = tsList.iterator(); iter.hasNext(); ) {
                TransientSession ts = iter.next();
                // Only the first session with this id is removed. An END_SESSION notice is built
                // only when the session was still registered, so an unknown id adds nothing,
                // although the node's notice queue is still created.
                if (ts.getSessionId().equals(sessionId)) {
                    iter.remove();
                    TransientEventData ted = new TransientEventData();
                    ted.setSessionId(ts.getSessionId());
                    ted.setSessionType(ts.getSessionType());
                    ted.setOperation(TransientOperationConstants.OPERATIONS.END_SESSION.name());
                    closedSessions.add(ted);
                    break;
                }
            }
        }

        ConcurrentLinkedQueue<TransientEventData> newCloseSessionListforThisNode = new ConcurrentLinkedQueue<TransientEventData>();
        // putIfAbsent keeps a single notice queue per node even when closes run concurrently.
        ConcurrentLinkedQueue<TransientEventData> closeSessionListforThisNode = nodeIdVScloseSessionMap.putIfAbsent(nodeId, newCloseSessionListforThisNode);
        if (closeSessionListforThisNode == null) {
            closeSessionListforThisNode = newCloseSessionListforThisNode;
        }
        closeSessionListforThisNode.addAll(closedSessions);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ConcurrentLinkedQueue<TransientSession> getSessionIDFORConfigRequest(long nodeId) {
        // Returns the map's own queue, or null when the node has no entry;
        // clearTransientEventChannel checks for null.
        return nodeIdVSSessionInfo.get(nodeId);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public List<TransientEventData> getNewOperations(long nodeId, boolean fromTransientChannel) throws ServerException {
        // The caller needs VIEW permission on the node; the last argument is passed through to
        // checkPermission.
        checkPermission(EntityType.APPLICATION_COMPONENT_NODE, nodeId, PermissionAction.VIEW, true);

        ConcurrentLinkedQueue<TransientSession> tsList = nodeIdVSSessionInfo.get(nodeId);
        List<TransientEventData> retList = new ArrayList<TransientEventData>();

        if (tsList != null && !tsList.isEmpty()) {
            for (TransientSession ts : tsList) {
                String sessionId = ts.getSessionId();
                // The transient channel takes every pending operation of each session. Any other
                // channel piggybacks only the START_SESSION operations and leaves the rest for the
                // transient channel.
                if (fromTransientChannel) {
                    // Removing the map entry takes the whole queue, so a later startOperation
                    // creates a fresh queue for new operations.
                    ConcurrentLinkedQueue<TransientEventData> tedList = sessionIdVSnewOperations.remove(sessionId);
                    if (tedList != null && !tedList.isEmpty()) {
                        retList.addAll(tedList);
                        logger.log(Level.INFO, "Sending to Agent " + tedList.peek().getNodeId() + "; session: " + tedList.peek().getSessionId() + ";opID" + tedList.peek().getOpId());

                        // Writes at most one "started" log per session pass, as soon as a
                        // START_SESSION is found among the collected operations.
                        for (Iterator<TransientEventData> iter = retList.iterator(); iter.hasNext(); ) {
                            TransientEventData ted = iter.next();
                            if (ted.getOperation().equals(TransientOperationConstants.OPERATIONS.START_SESSION.name())) {
                                addSessionLog(TransientSessionLog.newServerLog(Severity.INFO.name(), " transient session started.").withSessionId(sessionId).build());
                                break;
                            }
                        }
                        // The count logged is the size of the queue just removed for this session.
                        addSessionLog(TransientSessionLog.newServerLog(Severity.INFO.name(), tedList.size() + " operations sent to agent").withSessionId(sessionId).build());
                    }
                }
                // Not from the transient channel: only piggy back the start session operations
                else {
                    // Uses get rather than remove, so the operations that are not piggybacked stay
                    // queued for the transient channel.
                    ConcurrentLinkedQueue<TransientEventData> tedList = sessionIdVSnewOperations.get(sessionId);
                    if (tedList != null && !tedList.isEmpty()) {
                        for (TransientEventData ted : tedList) {
                            if (ted.getOperation().equals(TransientOperationConstants.OPERATIONS.START_SESSION.name())) {
                                logger.log(Level.INFO, "Piggy Back to Agent " + tedList.peek().getNodeId() + "; session: " + tedList.peek().getSessionId() + ";opID" + tedList.peek().getOpId());
                                addSessionLog(TransientSessionLog.newServerLog(Severity.INFO.name(), " transient session started.").withSessionId(sessionId).build());
                                // Removing from a ConcurrentLinkedQueue inside its for-each loop
                                // is allowed; its iterator is weakly consistent and does not throw
                                // ConcurrentModificationException.
                                retList.add(ted);
                                //clear the data of piggy backed message in the queue
                                tedList.remove(ted);
                            }
                        }
                    }
                }
            }
        }

        return retList;
    }

    @Override
    public boolean hasNewStartSessionOperations(long nodeId) throws ServerException {
        checkPermission(EntityType.APPLICATION_COMPONENT_NODE, nodeId, PermissionAction.VIEW, true);

        // getOrDefault returns empty queues in place of nulls without inserting them into the
        // maps, so the loops need no null checks.
        ConcurrentLinkedQueue<TransientSession> transientSessions = nodeIdVSSessionInfo.getOrDefault(nodeId, new ConcurrentLinkedQueue<>());
        for (TransientSession transientSession : transientSessions) {
            String sessionId = transientSession.getSessionId();
            ConcurrentLinkedQueue<TransientEventData> transientEvents = sessionIdVSnewOperations.getOrDefault(sessionId, new ConcurrentLinkedQueue<>());
            // True as soon as any session of the node has an undelivered START_SESSION. Unlike
            // getNewOperations, nothing is removed.
            if (transientEvents.stream().anyMatch(START_SESSION)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean isSessionAlive(String sessionId, long nodeId) {
        // A session counts as alive only under the given node id; the same session id registered
        // under another node is not found.
        ConcurrentLinkedQueue<TransientSession> transientSessions = nodeIdVSSessionInfo.get(nodeId);
        if (transientSessions != null && !transientSessions.isEmpty()) {
            for (TransientSession session : transientSessions) {
                if (session != null && session.getSessionId().equals(sessionId)) {
                    //Only alive session has to be updated with recent timestamp
                    session.setLastUpdatedTime(ClockUtils.getCurrentTime());
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<TransientEventData> getClosedSessionsforNode(long nodeId) {
        // remove drains the node's notices, so each END_SESSION is delivered once. A node without
        // notices gets an empty list.
        ConcurrentLinkedQueue<TransientEventData> queue = nodeIdVScloseSessionMap.remove(nodeId);
        List<TransientEventData> retList = new ArrayList<TransientEventData>();
        if (queue != null && !queue.isEmpty()) {
            retList.addAll(queue);
        }
        return retList;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void processPurges() {
        long currentTime = ClockUtils.getCurrentTime();

        // Flags are in minutes and converted to milliseconds; for example 5 minutes gives
        // 5*60*1000 = 300000.
        long sessionTimeoutInMillis = ControllerFlags.getInstance().getTransientSessionTimeoutInMins() * 60 * 1000;
        long dataTimeoutInMillis = ControllerFlags.getInstance().getTransientSessionDataTimeoutInMins() * 60 * 1000;

        //Cleanup the sessions
        for (Map.Entry<Long, ConcurrentLinkedQueue<TransientSession>> entry : nodeIdVSSessionInfo.entrySet()) {
            ConcurrentLinkedQueue<TransientSession> sessions = entry.getValue();
            if (null == sessions || sessions.isEmpty()) {
                nodeIdVSSessionInfo.remove(entry.getKey());
            }
            for (Iterator<TransientSession> iter = sessions.iterator(); iter.hasNext(); ) {
                TransientSession session = iter.next();
                // A session expires once nothing has refreshed its last-updated time for the whole
                // timeout. Example: timeout 300000, last update at 1000000, now 1300000, so 300000
                // >= 300000 and the session is purged.
                if (currentTime - session.getLastUpdatedTime() >= sessionTimeoutInMillis) {
                    iter.remove();
                    long nodeId = session.getNodeId();
                    String sessionId = session.getSessionId();

                    // Expiry clears the same per-session state as closeSession and queues an
                    // END_SESSION notice for the node, so the agent learns of it through
                    // getClosedSessionsforNode.
                    sessionIdVSnewOperations.remove(sessionId);
                    sessionIdVsLogs.remove(sessionId);
                    ConcurrentLinkedQueue<TransientEventData> closeSessionListforThisNode = nodeIdVScloseSessionMap.get(nodeId);
                    sessionIdVSTransientData.remove(sessionId);

                    if (closeSessionListforThisNode == null) {
                        // The node's notice queue is created the first time one of its sessions
                        // expires.
                        closeSessionListforThisNode = new ConcurrentLinkedQueue<TransientEventData>();
                        nodeIdVScloseSessionMap.put(nodeId, closeSessionListforThisNode);
                    }

                    TransientEventData ted = new TransientEventData();
                    ted.setSessionId(sessionId);
                    ted.setSessionType(session.getSessionType());
                    ted.setOperation(TransientOperationConstants.OPERATIONS.END_SESSION.name());
                    closeSessionListforThisNode.add(ted);
                }
            }

        }
        // Cleanup transient data
        for (ConcurrentLinkedQueue<TransientEventData> dataList : sessionIdVSTransientData.values()) {
            // Each stored reply ages by its own timestamp, independently of its session. Once it
            // is removed, getTransientData reports the operation as sent with no data.
            for (Iterator<TransientEventData> iter = dataList.iterator(); iter.hasNext(); ) {
                TransientEventData ted = iter.next();
                if (currentTime - ted.getTimestamp() >= dataTimeoutInMillis) {
                    iter.remove();
                }
            }
        }
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void clearTransientEventChannel(long nodeId) {
        // Closes every session of the node, and each close queues an END_SESSION notice.
        // closeSession removes entries from this same queue during the loop, which the weakly
        // consistent iterator tolerates.
        ConcurrentLinkedQueue<TransientSession> sessions = getSessionIDFORConfigRequest(nodeId);
        if (sessions != null && !sessions.isEmpty()) {
            for (TransientSession session : sessions) {
                closeSession(session.getSessionId(), nodeId);
            }
        }
    }
}
