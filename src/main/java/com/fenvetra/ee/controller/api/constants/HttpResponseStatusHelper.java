package com.fenvetra.ee.controller.api.constants;

import javax.ws.rs.core.Response;

public final class HttpResponseStatusHelper
{
    private HttpResponseStatusHelper()
    {
    }

    /**
     * @return the standard reason phrase of the status code, or "Unknown" for a code without one
     */
    public static String reasonBycode(int code)
    {
        Response.Status status = Response.Status.fromStatusCode(code);
        return status == null ? "Unknown" : status.getReasonPhrase();
    }
}
