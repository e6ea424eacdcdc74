/*
 * Registers database wait states sent by a DB agent. Each DBWaitState from getDTOs is converted to
 * the DB monitoring form and created in the wait-state store, and its new id is returned. Single
 * or batched ids are then written onto the request object that serves as the response. Calls with
 * a DBServerSatellite are rejected.
 */
package com.fenvetra.ee.controller.servlet.handlers.dbmon;

import com.appdynamics.dbmon.api.dtos.DBServerSatellite;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.dbmon.DBWaitState;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.rest.controller.request.dbmon.RegisterDBWaitStateRequest;

@MappedContextualLoggingType(ContextualLoggingType.DBAGENT_ENTITY_REGISTRATION)
public class RegisterDBWaitStateRequestHandler
        extends RegisterDBEntityRequestHandler<RegisterDBWaitStateRequest> {

    public RegisterDBWaitStateRequestHandler(Context context) {
        super(context);
    }

    @Override
    public String getURIIdentifier() {
        return "registerDBWaitState";
    }

    @Override
    protected long registerEntity(APersistentObject dto) throws ServerException {
        // Conversion has to come before create because the store takes the DB monitoring type, not
        // the controller DTO. A DTO of another class fails the cast with ClassCastException.
        return dbMonService.dbWaitStateStore().create(DBMonServiceUtil.controllerToDBMon((DBWaitState) dto));
    }

    @Override
    protected long registerEntity(DBServerSatellite dto) throws ServerException {
        // Throwing here keeps satellites out of this handler, and the exception message names the
        // overload that was called.
        throw new IllegalOperationException("registerEntity(DBServerSatellite) called");
    }

    @Override
    protected void setResponse(RegisterDBWaitStateRequest payloadResponse, long id) {
        payloadResponse.setId(id);
    }

    @Override
    protected void setResponse(RegisterDBWaitStateRequest payloadResponse, long[] ids) {
        payloadResponse.setIds(ids);
    }

    @Override
    protected Object getDTOs(RegisterDBWaitStateRequest payloadRequest) {
        return payloadRequest.getDTOs();
    }

    @Override
    protected String getName() {
        return "DB Wait State";
    }
}
