/*
 * Registers SQL queries sent by a DB agent and reports both the stored id and the group the store
 * put each query in. registerEntity converts the controller SQLQuery, creates it in the query
 * store, copies the returned group id onto the caller's DTO, and returns the returned id. The
 * setExtraResponse overrides then read those group ids back off the same DTOs into the response. A
 * DTO has a group id to report only after registerEntity has run on it.
 */
package com.fenvetra.ee.controller.servlet.handlers.dbmon;

import com.appdynamics.dbmon.api.dtos.DBServerSatellite;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.dbmon.SQLQuery;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.rest.controller.request.dbmon.RegisterSQLQueryRequest;

import java.util.Arrays;

@MappedContextualLoggingType(ContextualLoggingType.DBAGENT_ENTITY_REGISTRATION)
public class RegisterSQLQueryRequestHandler
        extends RegisterDBEntityRequestHandler<RegisterSQLQueryRequest> {

    public RegisterSQLQueryRequestHandler(Context context) {
        super(context);
    }

    @Override
    public String getURIIdentifier() {
        return "registerSQLQuery";
    }

    @Override
    protected long registerEntity(APersistentObject dto) throws ServerException {
		SQLQuery query = (SQLQuery) dto;
		com.appdynamics.dbmon.api.dtos.SQLQuery dbmonQuery = DBMonServiceUtil.controllerToDBMon(query);
		com.appdynamics.dbmon.api.dtos.SQLQuery registeredDBMonQuery = dbMonService.sqlQueryStore().create(dbmonQuery);
		// Writing the group id onto the controller DTO is what carries it to setExtraResponse,
		// which sees only the DTO and not the store's returned object.
		query.setGroupId(registeredDBMonQuery.getGroupId());
        return registeredDBMonQuery.getId();
    }

    @Override
    protected long registerEntity(DBServerSatellite dto) throws ServerException {
        throw new IllegalOperationException("registerEntity(DBServerSatellite) called");
    }

    @Override
    protected void setResponse(RegisterSQLQueryRequest payloadResponse, long id) {
        payloadResponse.setId(id);
    }

    @Override
    protected void setResponse(RegisterSQLQueryRequest payloadResponse, long[] ids) {
        payloadResponse.setIds(ids);
    }

    @Override
    protected void setExtraResponse(RegisterSQLQueryRequest payloadResponse, APersistentObject dto) {
        payloadResponse.setGroupId(((SQLQuery)dto).getGroupId());
    }
    
    @Override
    protected void setExtraResponse(RegisterSQLQueryRequest payloadResponse, APersistentObject[] dtos) {
        // Group ids keep the order of dtos, so slot i of the response array belongs to the i-th
        // query.
        payloadResponse.setGroupIds(Arrays.stream(dtos).map(query -> ((SQLQuery)query).getGroupId()).toArray(String[]::new));
    }
    
    @Override
    protected Object getDTOs(RegisterSQLQueryRequest payloadRequest) {
        return payloadRequest.getDTOs();
    }

    @Override
    protected String getName() {
        return "SQL Query";
    }
}
