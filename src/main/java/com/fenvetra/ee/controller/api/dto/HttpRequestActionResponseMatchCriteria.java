/*
 * Holds the values a response is matched against: an expected status code, a flag for whether
 * content is required, and an expected media type. It only stores them and does no matching
 * itself.
 */
package com.fenvetra.ee.controller.api.dto;

public class HttpRequestActionResponseMatchCriteria extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private HttpRequestActionMediaType contentType;
    private boolean requireContent;
    private int statusCode;

    /**
     * Leaves statusCode at 0, requireContent false and contentType null until the setters are
     * called.
     */
    public HttpRequestActionResponseMatchCriteria()
    {
    }

    /**
     * Sends each argument through its setter rather than assigning the field directly.
     */
    public HttpRequestActionResponseMatchCriteria(int statusCode, boolean requireContent, HttpRequestActionMediaType contentType)
    {
        setStatusCode(statusCode);
        setRequireContent(requireContent);
        setContentType(contentType);
    }

    public HttpRequestActionMediaType getContentType()
    {
        return contentType;
    }

    public void setContentType(HttpRequestActionMediaType contentType)
    {
        this.contentType = contentType;
    }

    public boolean isRequireContent()
    {
        return requireContent;
    }

    public void setRequireContent(boolean requireContent)
    {
        this.requireContent = requireContent;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }
}
