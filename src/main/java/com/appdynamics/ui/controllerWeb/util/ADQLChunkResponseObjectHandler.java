package com.appdynamics.ui.controllerWeb.util;

import com.appdynamics.ui.api.analytics.adql.response.ADQLResponse;
import com.appdynamics.ui.controllerWeb.analytics.util.ADQLResponseWriterHelper;
import com.appdynamics.ui.controllerWeb.analytics.util.ChunkADQLResult;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.request.ADQLRequest;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asynchronous chunk response handler.
 */
public class ADQLChunkResponseObjectHandler extends ADQLResponseObjectHandler
{
    private static final Logger log = LoggerFactory.getLogger(ADQLChunkResponseObjectHandler.class);

    /**
     * Counts chunks written so far. Zero means the result tags are not open yet. It decides
     * whether writeResponse opens the tags or separates chunks, and whether close writes the end
     * tag.
     */
    private int chunkNumber = 0;

    public ADQLChunkResponseObjectHandler(OutputWriter outputWriter, ADQLRequest[] adqlRequests, boolean emptyOnError)
    {
        super(outputWriter, adqlRequests, emptyOnError);
    }

    @Override
    public void writeResponse(Object response) throws IOException
    {
        if (isDead())
        {
            // Ignore response.
            return;
        }

        if (chunkNumber == 0)
        {
            // Open result tags before first chunk.
            ADQLResponseWriterHelper.beginChunkResults(getOutputWriter());
        }
        else
        {
            // Separate chunk response result tags between chunks.
            ADQLResponseWriterHelper.separateChunkResults(getOutputWriter());
        }

        // Wrap responses in ChunkADQLResult object.
        chunkNumber++;
        // The response must be an ADQLResponse[], as completeObject and writeErrorResponse pass;
        // any other type fails this cast. The counter has already advanced, so close will still
        // write the end tag.
        ChunkADQLResult chunkADQLResult = new ChunkADQLResult((ADQLResponse[]) response);
        // Write chunk ADQLResults to stream
        ADQLResponseWriterHelper.writeADQLResults(getOutputWriter(), chunkADQLResult);
    }

    @Override
    protected void closeOutputWriter()
    {
        // Checked before the end tag so a second close cannot write it after the stream is closed.
        if (isDead())
        {
            // Ignore closes when response has already been closed.
            return;
        }

        try
        {
            if (chunkNumber != 0)
            {
                // Result tags were opened in .writeResponse() when the first chunk was written. If no data
                // has been written (i.e. the first chunk wasn't received) nothing was opened.
                // Write closing tag.
                ADQLResponseWriterHelper.endChunkResults(getOutputWriter());
            }
        }
        catch (Exception e)
        {
            // The logged number is the count of chunks written before close.
            log.error("Failed to write out query response for chunk [{}].", chunkNumber, e);
            // Do not fail/write error message on the OutputWriter because this close being called mid-stream.
        }
        finally
        {
            // Close the output writer.
            super.closeOutputWriter();
        }
    }
}
