/*
 * Registers database sessions sent by a DB agent. The request's DTOs come from getDTOs, each
 * DBSession is converted to the DB monitoring form and created in the session store, and the new
 * id or ids are written back into the same request object that serves as the response. Only the
 * APersistentObject overload of registerEntity does work here; the DBServerSatellite overload
 * refuses.
 */
package com.fenvetra.ee.controller.servlet.handlers.dbmon;

import com.appdynamics.dbmon.api.dtos.DBServerSatellite;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.dbmon.DBSession;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.rest.controller.request.dbmon.RegisterDBSessionRequest;

@MappedContextualLoggingType(ContextualLoggingType.DBAGENT_ENTITY_REGISTRATION)
public class RegisterDBSessionRequestHandler
        extends RegisterDBEntityRequestHandler<RegisterDBSessionRequest> {

    public RegisterDBSessionRequestHandler(Context context) {
        super(context);
    }

    @Override
    public String getURIIdentifier() {
        return "registerDBSession";
    }
    
    @Override
    protected long registerEntity(APersistentObject dto) throws ServerException {
        // The cast assumes every DTO routed to this handler is a DBSession, and any other type
        // fails with ClassCastException. The id returned is whatever the session store assigns on
        // create.
        return dbMonService.dbSessionStore().create(DBMonServiceUtil.controllerToDBMon((DBSession) dto));
    }

    @Override
    protected long registerEntity(DBServerSatellite dto) throws ServerException {
        throw new IllegalOperationException("registerEntity(DBServerSatellite) called");
    }

    @Override
    protected void setResponse(RegisterDBSessionRequest payloadResponse, long id) {
        payloadResponse.setId(id);
    }

    @Override
    protected void setResponse(RegisterDBSessionRequest payloadResponse, long[] ids) {
        payloadResponse.setIds(ids);
    }

    @Override
    protected Object getDTOs(RegisterDBSessionRequest payloadRequest) {
        return payloadRequest.getDTOs();
    }

    @Override
    protected String getName() {
        return "DB Session";
    }
}
