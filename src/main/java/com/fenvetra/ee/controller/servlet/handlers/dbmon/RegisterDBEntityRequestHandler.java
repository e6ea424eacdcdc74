/*
 * Runs the shared request flow for registering database-monitoring entities. A subclass supplies
 * the payload extractor, the per-entity store call, how ids are put on the response, and a display
 * name, while this class handles validation, dispatch and response writing. _handleRequest
 * validates the payload, then picks one of four paths by the runtime type of getDTOs's result: a
 * single APersistentObject, an array of them, a single DBServerSatellite, or an array of those.
 * Single paths let a registration failure propagate, while array paths register each element
 * separately, record 0 for an element that throws, and then write one id per input element. The
 * setExtraResponse hooks run only on the APersistentObject paths.
 */
package com.fenvetra.ee.controller.servlet.handlers.dbmon;

import com.appdynamics.dbmon.api.dtos.DBServerSatellite;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.servlet.handlers.AControllerAgentServletHandler;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.rest.controller.request.spi.controller.IControllerRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Marker;

/**
 * T is both the request type read from the body and the response type filled with ids, since
 * getPayloadRequest and getPayloadResponse both yield T.
 */
public abstract class RegisterDBEntityRequestHandler<T extends IControllerRequest> extends AControllerAgentServletHandler<T>
{
    protected static Logger logger = Logger.getLogger(RegisterDBEntityRequestHandler.class.getName());
    /**
     * Obtained from RepetitiveMessageLogManager under the class logger's name, with the value 1, a
     * period of 600000 ms (ten minutes) and the registration marker; per-element failures in
     * batches are warned through it.
     */
    private static final org.slf4j.Logger repetitiveLogger = RepetitiveMessageLogManager.getLogger(logger.getName(),
            1,
            TimeUnit.MINUTES.toMillis(10),
            new Marker[] { Markers.DB_ENTITY_REGISTRATION });
    /**
     * Looked up once in the constructor; it is protected so subclasses can reach their stores,
     * such as dbSchemaStore(), from registerEntity.
     */
    protected final IDBMonService dbMonService;

    public abstract String getURIIdentifier();

    /**
     * Returns the id for one entity; a thrown exception ends a single-entity request but only
     * zeroes that element's id in a batch.
     */
    protected abstract long registerEntity(APersistentObject dto) throws ServerException;

    /**
     * Satellite counterpart of the method above, called only from the DBServerSatellite paths.
     */
    protected abstract long registerEntity(DBServerSatellite dto) throws ServerException;

    /**
     * The long overload is used by both single paths, and the long[] overload by both array paths.
     */
    protected abstract void setResponse(T payloadResponse, long id);

    protected abstract void setResponse(T payloadResponse, long[] ids);

    /**
     * Its runtime type selects the path in _handleRequest; anything else, including null, ends the
     * request with IllegalArgumentException.
     */
    protected abstract Object getDTOs(T payloadRequest);

    /**
     * Display name inserted into messages; for example, "DB Schema" gives "Register DB Schema
     * request has no DTO payload."
     */
    protected abstract String getName();

    /**
     * No-op hooks that a subclass may override; they are called after setResponse and before the
     * response is written, never on the satellite paths.
     */
    protected void setExtraResponse(T payloadResponse, APersistentObject dto) {}
    protected void setExtraResponse(T payloadResponse, APersistentObject[] apersistentObjects){}

    protected RegisterDBEntityRequestHandler(Context context)
    {
        super(context);
        this.dbMonService = context.getGlobalBeanInstance(IDBMonService.class);
    }

    protected void _handleRequest(String s, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException, ServerException, RequestReadException
    {
        T payloadRequest = getPayloadRequest();
        startContextualLoggingIfApplicable(payloadRequest);

        // If the inherited validation returns true, the method returns with no entity registered.
        if (sendFailureResponseIfValidationFails((AControllerRequest) payloadRequest, httpServletResponse, false, false))
        {
            return;
        }

        Object payload = getDTOs(payloadRequest);

        // APersistentObject is tested first, so a payload that is an APersistentObject takes this
        // branch even if it would also match a later type.
        if (payload instanceof APersistentObject)
        {
            registerSingleEntity((APersistentObject) payload, httpServletResponse);
        }
        else if (payload instanceof APersistentObject[])
        {
            registerMultipleEntities((APersistentObject[]) payload, httpServletResponse);
        }
        else if (payload instanceof DBServerSatellite)
        {
            registerSingleEntity((DBServerSatellite) payload, httpServletResponse);
        }
        else if (payload instanceof DBServerSatellite[])
        {
            registerMultipleEntities((DBServerSatellite[]) payload, httpServletResponse);
        }
        else
        {
            // Reached for null or an unsupported type; the exception escapes _handleRequest and no
            // response is written here.
            throw new IllegalArgumentException("Register " + getName() + " request has no DTO payload.");
        }
    }

    /**
     * There is no try here, so if registerEntity throws, the exception propagates before any
     * response is prepared.
     */
    private void registerSingleEntity(APersistentObject dto, HttpServletResponse httpServletResponse)
            throws IOException, ServerException, RequestReadException
    {
        // register entity
        long id = registerEntity(dto);

        // prepare response
        T payloadResponse = getPayloadResponse();
        // setResponse runs before setExtraResponse, so an override of the hook sees the id already
        // set on the response.
        setResponse(payloadResponse, id);
        setExtraResponse(payloadResponse, dto);

        // write response
        payloadResponse.writeToResponse(httpServletResponse);
    }

    /**
     * Follows the same steps as the method above, but without calling setExtraResponse.
     */
    private void registerSingleEntity(DBServerSatellite dto, HttpServletResponse httpServletResponse)
            throws IOException, ServerException, RequestReadException
    {
        // register entity
        long id = registerEntity(dto);

        // prepare response
        T payloadResponse = getPayloadResponse();
        setResponse(payloadResponse, id);

        // write response
        payloadResponse.writeToResponse(httpServletResponse);
    }

    private void registerMultipleEntities(APersistentObject[] dtos, HttpServletResponse httpServletResponse)
            throws IOException, ServerException, RequestReadException
    {
        // An empty array is rejected with the same no-payload error as a missing payload, so a
        // written batch response holds at least one id.
        if (dtos.length <= 0)
        {
            throw new IllegalArgumentException("Register " + getName() + " request has no DTO payload.");
        }

        // register array of entities
        long[] ids = new long[dtos.length];
        // index advances once per loop pass, keeping ids[i] matched to dtos[i].
        int index = 0;
        for (APersistentObject dto : dtos)
        {
            long id = 0;

            // register dto entity
            try
            {
                id = registerEntity(dto);
                // The message string is built only when FINE logging is enabled.
                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine("Registered id [" + id + "] for " + dto);
                }
            }
            catch (Exception e)
            {
                // The failure is logged with the entity and exception, and the loop moves on to
                // the next element instead of aborting the batch.
                repetitiveLogger.warn(Markers.DB_ENTITY_REGISTRATION,
                                         "Fail to register " + getName() + " entity [" + dto + "]", e);
                //if exception thrown, consider entity not registered correctly
                id = 0;
            }
            finally
            {
                // Runs after both success and a caught failure, so each slot is filled; for three
                // entities where the second throws, ids becomes [a, 0, c] and the response still
                // lists three ids.
                ids[index++] = id;
            }
        }

        // prepare response
        T payloadResponse = getPayloadResponse();
        // Ids go onto the response in input order, with 0 marking an entity whose registration
        // threw.
        setResponse(payloadResponse, ids);
        // Receives the full input array, including entities whose id is 0.
        setExtraResponse(payloadResponse, dtos);

        // write response
        payloadResponse.writeToResponse(httpServletResponse);
    }

    /**
     * The satellite batch keeps the same per-element rules as the array method above, but has no
     * extra-response hook.
     */
    private void registerMultipleEntities(DBServerSatellite[] dtos, HttpServletResponse httpServletResponse)
            throws IOException, ServerException, RequestReadException
    {
        if (dtos.length <= 0)
        {
            throw new IllegalArgumentException("Register " + getName() + " request has no DTO payload.");
        }

        // register array of entities
        long[] ids = new long[dtos.length];
        int index = 0;
        for (DBServerSatellite dto : dtos)
        {
            long id = 0;

            // register dto entity
            try
            {
                id = registerEntity(dto);
                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine("Registered id [" + id + "] for " + dto);
                }
            }
            catch (Exception e)
            {
                repetitiveLogger.warn(Markers.DB_ENTITY_REGISTRATION,
                                         "Fail to register " + getName() + " entity [" + dto + "]", e);
                //if exception thrown, consider entity not registered correctly
                id = 0;
            }
            finally
            {
                // Fills each slot whether registration succeeded or was caught, keeping ids
                // aligned with dtos.
                ids[index++] = id;
            }
        }

        // prepare response
        T payloadResponse = getPayloadResponse();
        setResponse(payloadResponse, ids);

        // write response
        payloadResponse.writeToResponse(httpServletResponse);
    }

    protected String getRequestProcessFailureMessage()
    {
        // Built from getName; for example, the client handler yields "Failed handling DB Client
        // registration request."
        return "Failed handling " + getName() + " registration request.";
    }

    protected boolean isBinaryRequest()
    {
        return true;
    }

    /**
     * Every subclass inherits this, so registrations of all entity kinds report under one logger
     * name.
     */
    protected String getLoggerName()
    {
        return "com.appdynamics.DB_AGENT.ENTITY_REGISTRATION";
    }
}
