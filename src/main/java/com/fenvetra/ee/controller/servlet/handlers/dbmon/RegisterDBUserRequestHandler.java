/*
 * Registers database users sent by a DB agent. Unlike the session, wait-state and query handlers,
 * users arrive as DBServerSatellite objects from the DB monitoring API and are stored as they are,
 * with no conversion step. So only the satellite overload of registerEntity works, and the
 * APersistentObject overload refuses. The resulting id or ids are written back on the request
 * object that doubles as the response.
 */
package com.fenvetra.ee.controller.servlet.handlers.dbmon;

import com.appdynamics.dbmon.api.dtos.DBServerSatellite;
import com.appdynamics.dbmon.api.dtos.DBUser;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.rest.controller.request.dbmon.RegisterDBUserRequest;

@MappedContextualLoggingType(ContextualLoggingType.DBAGENT_ENTITY_REGISTRATION)
public class RegisterDBUserRequestHandler
        extends RegisterDBEntityRequestHandler<RegisterDBUserRequest> {

    public RegisterDBUserRequestHandler(Context context) {
        super(context);
    }

    @Override
    public String getURIIdentifier() {
        return "registerDBUser";
    }

    @Override
    protected long registerEntity(APersistentObject dto) throws ServerException {
        throw new IllegalOperationException("registerEntity(APersistentObject) called");
    }

    @Override
    protected long registerEntity(DBServerSatellite dto) throws ServerException {
        // The object goes straight to the user store, and a satellite that is not a DBUser fails
        // the cast.
        return dbMonService.dbUserStore().create((DBUser) dto);
    }

    @Override
    protected void setResponse(RegisterDBUserRequest payloadResponse, long id) {
        payloadResponse.setId(id);
    }

    @Override
    protected void setResponse(RegisterDBUserRequest payloadResponse, long[] ids) {
        payloadResponse.setIds(ids);
    }

    @Override
    protected Object getDTOs(RegisterDBUserRequest payloadRequest) {
        return payloadRequest.getDTOs();
    }

    @Override
    protected String getName() {
        return "DB User";
    }
}
