/*
 * Receives raw ADQL query results asynchronously, converts them using the stored requests and the
 * empty-on-error flag, and writes them to the output writer through writeResponse, which the chunk
 * subclass overrides to add per-chunk framing. Error messages take the same writeResponse path, as
 * a one-element array holding an ADQLErrorResponse. When conversion or writing fails, the writer
 * is closed, which sets the inherited closed flag, so isDead turns true and each later callback
 * returns at once.
 */
package com.appdynamics.ui.controllerWeb.util;

import com.appdynamics.ui.api.analytics.adql.response.ADQLResponse;
import com.appdynamics.ui.controllerWeb.analytics.converter.ADQLResponseConverter;
import com.appdynamics.ui.controllerWeb.analytics.util.ADQLResponseWriterHelper;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.request.ADQLRequest;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.ADQLErrorResponse;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.raw.ADQLRawResponse;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asynchronous response handler.
 */
public class ADQLResponseObjectHandler extends AsyncResponseHandler<ADQLRawResponse[]>
{
    private static final Logger log = LoggerFactory.getLogger(ADQLResponseObjectHandler.class);

    private final ADQLRequest[] adqlRequests;

    public ADQLResponseObjectHandler(OutputWriter outputWriter, ADQLRequest[] adqlRequests, boolean emptyOnError)
    {
        super(outputWriter, emptyOnError);
        this.adqlRequests = adqlRequests;
    }

    @Override
    public void completeObject(ADQLRawResponse[] adqlRawResults)
    {
        if (isDead())
        {
            // Ignore response.
            return;
        }

        try
        {
            // Convert raw responses to tweaked responses and write them out.
            ADQLResponse[] transformedADQLResults = transformResults(adqlRawResults);
            // This call dispatches virtually, so in ADQLChunkResponseObjectHandler it first opens
            // or separates the chunk tags and then writes.
            writeResponse(transformedADQLResults);
        }
        catch(Exception e)
        {
            log.error("Failed to write out query response.", e);
            closeOutputWriter();
        }
    }

    @Override
    void writeResponse(Object response) throws IOException
    {
        ADQLResponseWriterHelper.writeADQLResults(getOutputWriter(), response);
    }

    @Override
    void writeErrorResponse(String errorResponse) throws IOException
    {
        // Wrapping the message in a one-element array lets errors share the normal result writer
        // and, in the chunk subclass, its tag framing.
        writeResponse(new ADQLResponse[]{new ADQLErrorResponse(errorResponse)});
    }

    @VisibleForTesting
    public ADQLResponse[] transformResults(ADQLRawResponse[] adqlRawResults)
    {
        return ADQLResponseConverter.transformADQLResponse(getAdqlRequests(), adqlRawResults, isEmptyOnError());
    }

    protected ADQLRequest[] getAdqlRequests()
    {
        return adqlRequests;
    }
}
