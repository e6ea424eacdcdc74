/*
 * Finds the parameter change events of a database server or of a collector's servers. Each server
 * becomes the node entity that events are recorded against, the event manager is queried once for
 * all those nodes over the parsed time range, and each event summary is filed under its event time
 * in milliseconds.
 */
package com.appdynamics.ui.dbmon.impl.services.parameterchanges;

import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.ui.api.dbmon.services.reports.DBParameterChangesUiService;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.dbmon.DBParameterChangeEvents;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The parameter change events of a database server, or of the servers of a collector, in a time
 * range: the events of type DB_SERVER_PARAMTER_CHANGE that affect the servers' nodes in the
 * database monitoring application, by event time.
 */
public class DBParameterChangesUiServiceImpl implements DBParameterChangesUiService {

    private final DbMonUiServiceLocator serviceLocator;

    @Inject
    public DBParameterChangesUiServiceImpl(DbMonUiServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
    }

    @Override
    public DBParameterChangeEvents getParameterChangeEvents(long dbId, boolean isCluster, String timeRange) throws ServerException {
        // Checked first, so a missing time range is reported before any server lookup.
        if (timeRange == null || timeRange.isEmpty()) {
            throw new ServerException("No time range given");
        }
        List<EntityDefinition> nodes = new ArrayList<>();
        for (DBServer server : servers(dbId, isCluster)) {
            nodes.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, server.getNodeId()));
        }
        DBParameterChangeEvents events = new DBParameterChangeEvents();
        // With no nodes, no event query is made at all; this is what a collector without servers
        // returns.
        if (nodes.isEmpty()) {
            return events;
        }
        // One scope covers every node, so a collector needs a single event query however many
        // servers it has.
        EventQueryScope scope = new EventQueryScope();
        scope.setEventTypes(new EventType[]{EventType.DB_SERVER_PARAMTER_CHANGE});
        scope.setAffectedEntities(nodes.toArray(new EntityDefinition[nodes.size()]));
        scope.setTimeRange(TimeRangeUtil.getFixedTimeRangeSpecifierForUnknownDelimiter(timeRange));
        EventSummary[] summaries = serviceLocator.getEventManager().getEventSummaries(scope);
        if (summaries != null) {
            for (EventSummary summary : summaries) {
                // Keyed by the event time in epoch milliseconds, taken from the summary's Date.
                events.addDbEvent(summary.getEventTime().getTime(), summary);
            }
        }
        return events;
    }

    private Collection<DBServer> servers(long id, boolean isCluster) throws ServerException {
        // Unlike an unknown server, a collector for which the store gives a null collection is not
        // an error: it yields no servers and so an empty result.
        if (isCluster) {
            Collection<DBServer> servers = serviceLocator.getDBMonService().dbServerStore().getByConfig(id);
            return servers == null ? new ArrayList<DBServer>() : servers;
        }
        DBServer server = serviceLocator.getDBMonService().dbServerStore().getById(id);
        if (server == null) {
            throw new ServerException("No database server with id " + id);
        }
        List<DBServer> servers = new ArrayList<>();
        servers.add(server);
        return servers;
    }
}
