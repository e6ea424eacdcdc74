package com.fenvetra.ee.rest.controller.request.dbmon;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.rest.controller.request.ABinaryControllerRequest;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import javax.servlet.http.HttpServletRequest;

/**
 * Registration of database monitoring entities: the request carries one DTO or an array of DTOs
 * under the DTO tag, the reply the id (or ids) under the id tag.
 */
public abstract class RegisterDBEntityRequest extends ABinaryControllerRequest
{
    public RegisterDBEntityRequest(ILogger logger, String ctrlHostName, int port, String accountName)
    {
        super(ctrlHostName, port, accountName, logger);
    }

    public RegisterDBEntityRequest(HttpServletRequest servlet, ILogger logger) throws RequestReadException
    {
        super(servlet, logger);
    }

    public RegisterDBEntityRequest(IHttpExecutionResponse response, ILogger logger) throws ResponseReadException
    {
        super(response, logger);
    }

    public RegisterDBEntityRequest(ILogger logger)
    {
        super(logger);
    }

    /**
     * @return the last segment of the request URL
     */
    protected abstract String getURL();

    public abstract String getDTOTag();

    protected abstract String getIdTag();

    /**
     * @return the DTO or DTO array carried by the request
     */
    public Object getDTOs()
    {
        return payload.get(getDTOTag());
    }

    public void setDTO(Object dto)
    {
        payload.put(getDTOTag(), dto);
    }

    public void setDTOs(Object[] dtos)
    {
        payload.put(getDTOTag(), dtos);
    }

    public void setId(long id)
    {
        payload.put(getIdTag(), Long.valueOf(id));
    }

    /**
     * @return the registered id, or 0 when the reply holds none
     */
    public long getId()
    {
        Object id = payload.get(getIdTag());
        return id instanceof Long ? ((Long) id).longValue() : 0L;
    }

    public void setIds(long[] ids)
    {
        payload.put(getIdTag(), ids);
    }

    public long[] getIds()
    {
        Object ids = payload.get(getIdTag());
        return ids instanceof long[] ? (long[]) ids : new long[0];
    }
}
