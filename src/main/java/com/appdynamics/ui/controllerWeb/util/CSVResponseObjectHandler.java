/*
 * Writes a CSV query result string, and any error message, straight to the output writer with no
 * conversion or framing. Callbacks that arrive after the handler is closed are ignored. A failed
 * write is logged and closes the writer, which marks the handler dead.
 */
package com.appdynamics.ui.controllerWeb.util;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asynchronous response handler.
 */
public class CSVResponseObjectHandler extends AsyncResponseHandler<String>
{
    private static final Logger log = LoggerFactory.getLogger(CSVResponseObjectHandler.class);

    public CSVResponseObjectHandler(OutputWriter outputWriter, boolean emptyOnError)
    {
        super(outputWriter, emptyOnError);
    }

    @Override
    void writeResponse(Object response) throws IOException
    {
        getOutputWriter().write(response);
    }

    @Override
    void writeErrorResponse(String errorResponse) throws IOException
    {
        getOutputWriter().write(errorResponse);
    }

    @Override
    public void completeObject(String csvResult)
    {
        if (isDead())
        {
            // Ignore complete when response has already been closed.
            return;
        }

        try
        {
            // Delegates to writeResponse, which hands the string to the writer unchanged.
            writeResponse(csvResult);
        }
        catch(Exception e)
        {
            log.error("Failed to write out query csv response.", e);
            closeOutputWriter();
        }
    }
}
