/*
 * Registers DB namespaces sent to the registerDBNamespace URI by supplying DBNamespace-specific
 * pieces to RegisterDBEntityRequestHandler, which runs the request flow. Each entity is cast to
 * DBNamespace, converted with DBMonServiceUtil.controllerToDBMon and created in the service's
 * dbNamespaceStore, and the id returned there goes onto the response.
 */
package com.fenvetra.ee.controller.servlet.handlers.dbmon;

import com.appdynamics.dbmon.api.dtos.DBServerSatellite;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.dbmon.DBNamespace;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.rest.controller.request.dbmon.RegisterDBNamespaceRequest;

@MappedContextualLoggingType(ContextualLoggingType.DBAGENT_ENTITY_REGISTRATION)
public class RegisterDBNamespaceRequestHandler extends RegisterDBEntityRequestHandler<RegisterDBNamespaceRequest>
{
    public RegisterDBNamespaceRequestHandler(Context context)
    {
        super(context);
    }

    public String getURIIdentifier()
    {
        return "registerDBNamespace";
    }

    /**
     * A DTO that is not a DBNamespace throws ClassCastException, which ends a single-entity
     * request but only zeroes that element's id in a batch.
     */
    protected long registerEntity(APersistentObject dto) throws ServerException
    {
        return dbMonService.dbNamespaceStore().create(DBMonServiceUtil.controllerToDBMon((DBNamespace) dto));
    }

    /**
     * Satellite payloads are not handled here: a single one fails the request, and in a batch the
     * base class catches this and stores 0 for each satellite.
     */
    protected long registerEntity(DBServerSatellite dto) throws ServerException
    {
        throw new IllegalOperationException("registerEntity(DBServerSatellite) called");
    }

    /**
     * setId covers one registration, and setIds below covers a batch whose ids line up with the
     * submitted namespaces.
     */
    protected void setResponse(RegisterDBNamespaceRequest payloadResponse, long id)
    {
        payloadResponse.setId(id);
    }

    protected void setResponse(RegisterDBNamespaceRequest payloadResponse, long[] ids)
    {
        payloadResponse.setIds(ids);
    }

    /**
     * The runtime type of this object selects the base class's path, and the cast above expects
     * DBNamespace instances.
     */
    @Override
    protected Object getDTOs(RegisterDBNamespaceRequest payloadRequest)
    {
        return payloadRequest.getDTOs();
    }

    /**
     * Produces messages such as "Failed handling DB Namespace registration request."
     */
    @Override
    protected String getName()
    {
        return "DB Namespace";
    }
}
