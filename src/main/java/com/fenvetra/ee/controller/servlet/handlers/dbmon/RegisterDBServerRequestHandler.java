package com.fenvetra.ee.controller.servlet.handlers.dbmon;

import com.appdynamics.dbmon.api.DBServerStore;
import com.appdynamics.dbmon.api.dtos.DBServerSatellite;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.DBMonitorConstants;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.rest.controller.request.dbmon.RegisterDBServerRequest;

/**
 * Handles agent registration of DB servers. Servers use only the controller DTO path and are
 * converted to the dbmon form before they are stored.
 */
@MappedContextualLoggingType(ContextualLoggingType.DBAGENT_ENTITY_REGISTRATION)
public class RegisterDBServerRequestHandler
        extends RegisterDBEntityRequestHandler<RegisterDBServerRequest> {

    public RegisterDBServerRequestHandler(Context context) {
        super(context);
    }

    @Override
    public String getURIIdentifier() {
        return "registerDBServer";
    }

    /**
     * A server keeps the node the agent sends (its collector's node). One sent without a node gets
     * a node of its own, as a collector's registration makes one: in the collector's tier of the
     * Database Monitoring application, named by collector and server name, on a machine named by the
     * server. The account's servers are keyed by their node.
     */
    @Override
    protected long registerEntity(APersistentObject dto) throws ServerException {
        DBServer server = (DBServer) dto;
        if (server.getNodeId() == 0) {
            MachineInstance machine = machineMgr.createMachineDupsOK(server.getName(), "os.name");
            String nodeName = "dbmon:" + server.getConfigId() + "|" + server.getName();
            server.setNodeId(appCompMgr.registerApplicationComponentNode(DBMonitorConstants.DB_APP_NAME,
                    "dbmon:" + server.getConfigId(), nodeName, nodeName, machine.getId(), null,
                    AgentType.DB_COLLECTOR, null, null).getId());
        }
        DBServerStore dbServerStore = dbMonService.dbServerStore();
        long id = dbServerStore.create(DBMonServiceUtil.controllerToDBMon(server));
        return id;
    }

    @Override
    protected long registerEntity(DBServerSatellite dto) throws ServerException {
        throw new IllegalOperationException("registerEntity(DBServerSatellite) called");
    }

    @Override
    protected void setResponse(RegisterDBServerRequest payloadResponse, long id) {
        payloadResponse.setId(id);
    }

    @Override
    protected void setResponse(RegisterDBServerRequest payloadResponse, long[] ids) {
        payloadResponse.setIds(ids);
    }

    @Override
    protected Object getDTOs(RegisterDBServerRequest payloadRequest) {
        return payloadRequest.getDTOs();
    }

    @Override
    protected String getName() {
        return "DB Server";
    }
}
