/*
 * Registers DB schemas sent to the registerDBSchema URI by supplying DBSchema-specific pieces to
 * RegisterDBEntityRequestHandler, which runs the request flow. Each entity is cast to DBSchema,
 * converted with DBMonServiceUtil.controllerToDBMon and created in the service's dbSchemaStore,
 * and the id returned there goes onto the response.
 */
package com.fenvetra.ee.controller.servlet.handlers.dbmon;

import com.appdynamics.dbmon.api.dtos.DBServerSatellite;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.dbmon.DBSchema;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.rest.controller.request.dbmon.RegisterDBSchemaRequest;

@MappedContextualLoggingType(ContextualLoggingType.DBAGENT_ENTITY_REGISTRATION)
public class RegisterDBSchemaRequestHandler extends RegisterDBEntityRequestHandler<RegisterDBSchemaRequest>
{
    public RegisterDBSchemaRequestHandler(Context context)
    {
        super(context);
    }

    public String getURIIdentifier()
    {
        return "registerDBSchema";
    }

    /**
     * A DTO that is not a DBSchema throws ClassCastException, which fails a single-entity request
     * but only zeroes that element's id in a batch.
     */
    protected long registerEntity(APersistentObject dto) throws ServerException
    {
        return dbMonService.dbSchemaStore().create(DBMonServiceUtil.controllerToDBMon((DBSchema) dto));
    }

    /**
     * Satellite payloads are refused: a single one fails the request, and in a batch the base
     * class catches this and records 0 for each satellite.
     */
    protected long registerEntity(DBServerSatellite dto) throws ServerException
    {
        throw new IllegalOperationException("registerEntity(DBServerSatellite) called");
    }

    /**
     * setId serves the single path, while setIds below serves the batch path, in input order.
     */
    protected void setResponse(RegisterDBSchemaRequest payloadResponse, long id)
    {
        payloadResponse.setId(id);
    }

    protected void setResponse(RegisterDBSchemaRequest payloadResponse, long[] ids)
    {
        payloadResponse.setIds(ids);
    }

    /**
     * The runtime type of this object selects the base class's path, and the cast above expects
     * DBSchema instances.
     */
    @Override
    protected Object getDTOs(RegisterDBSchemaRequest payloadRequest)
    {
        return payloadRequest.getDTOs();
    }

    /**
     * Produces messages such as "Failed handling DB Schema registration request."
     */
    @Override
    protected String getName()
    {
        return "DB Schema";
    }
}
