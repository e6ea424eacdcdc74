package com.appdynamics.ui.controllerWeb.util;

import com.appdynamics.analytics.client.common.AsyncObjectResponseHandler;
import com.appdynamics.ui.controllerWeb.analytics.util.AnalyticsUtil;
import com.fenvetra.ee.controller.api.constants.HttpResponseStatusHelper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asynchronous response handler.
 */
public abstract class AsyncResponseHandler<T> implements AsyncObjectResponseHandler<T>
{
    private static final Logger log = LoggerFactory.getLogger(AsyncResponseHandler.class);

    private final OutputWriter outputWriter;
    private final boolean emptyOnError;

    /**
     * Set only by closeOutputWriter. Once true, every callback returns early, so the writer is
     * closed at most once through these paths.
     */
    private boolean isClosed;

    public AsyncResponseHandler(OutputWriter outputWriter, boolean emptyOnError)
    {
        this.outputWriter = outputWriter;
        this.emptyOnError = emptyOnError;
        this.isClosed = false;
    }

    /**
     * Called once all sub-results are resolved. Closing here is what ends the response for the
     * caller.
     */
    @Override
    public void complete(boolean allObjects)
    {
        if (isDead())
        {
            // Ignore close when response has already been closed.
            return;
        }

        // When all of the responses have been resolved, either via completeObject() or via failed(), close the output
        // writer.
        closeOutputWriter();
    }

    @Override
    public void failed(Exception ex)
    {
        if (isDead())
        {
            // Ignore failure when response has already been closed.
            return;
        }

        // The error text is written into the stream itself. The finally block closes the writer
        // even when that write fails.
        try
        {
            // Sub-query has failed.
            // Attempt to return and log the failure cause as an API Exception.
            Exception uiServiceException = AnalyticsUtil.convertToUiServiceException(ex, isEmptyOnError());
            String error = String.format("Failed to receive query results [%s].", uiServiceException.getMessage());
            log.error(error, ex);
            writeErrorResponse(error);
        }
        catch(Exception e)
        {
            log.error("Failed to write out failure.", e);
        }
        finally
        {
            closeOutputWriter();
        }
    }

    /**
     * Fail the query with a message for the returned status code.
     *
     * @param statusCode the failed HTTP status code
     */
    @Override
    public void failed(int statusCode)
    {
        if (isDead())
        {
            // Ignore failure when response has already been closed.
            return;
        }

        try
        {
            // A failed status code was returned.
            // Return an exception to the caller letting them know the query has failed and to contact support.
            String error = String.format("Failed to receive query results with status [%d - %s]. Please contact support if the issue persists.",
                    statusCode, HttpResponseStatusHelper.reasonBycode(statusCode));
            log.error(error);
            writeErrorResponse(error);
        }
        catch(Exception e)
        {
            log.error("Failed to write out failure.", e);
        }
        finally
        {
            closeOutputWriter();
        }
    }

    @Override
    public boolean isDead()
    {
        return isClosed;
    }

    abstract void writeResponse(Object completeObject) throws IOException;

    abstract void writeErrorResponse(String errorResponse) throws IOException;

    /**
     * Close the output writer.
     */
    protected void closeOutputWriter()
    {
        // Close failures are swallowed so the handler is still marked closed. Subclass overrides
        // run before this while isDead() is still false, so they can write trailing output first.
        try
        {
            getOutputWriter().close();
        }
        catch(Exception e)
        {
            // Ignored
        }

        // Mark handler as closed.
        isClosed = true;
    }

    protected OutputWriter getOutputWriter()
    {
        return outputWriter;
    }

    protected boolean isEmptyOnError()
    {
        return emptyOnError;
    }
}
