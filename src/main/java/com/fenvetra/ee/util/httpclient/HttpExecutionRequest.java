/*
 * Mutable holder filled through setters and passed to IHttpClientWrapper.executeHttpOperation.
 * Setters neither validate nor copy: each stores the value or reference it is given. Fields left
 * unset keep their defaults, so a new request is a GET with an empty text/plain body and no URL,
 * query, headers, files or payload. Nothing is synchronized, so a request shared between threads
 * needs outside locking.
 */
package com.fenvetra.ee.util.httpclient;

import org.apache.http.NameValuePair;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * An HTTP request to execute: method, URL, query, headers and body. The body is, in this order of
 * precedence, a serialized payload object, raw bytes, a multipart of the text body with files and
 * binary parts, or the text body.
 */
public class HttpExecutionRequest
{
    /**
     * Defaults to GET, but setOperation or the two-argument constructor store a null operation as
     * given.
     */
    private HttpOperation operation = HttpOperation.GET;
    private String url;
    private String queryString;
    private List<NameValuePair> queryParams;
    private Map<String, String> postParameters;
    private Map<String, String> headers;
    /**
     * Starts empty rather than null, so reading the body before any setter gives an empty string.
     */
    private String requestBody = "";
    /**
     * Content type stored alongside requestBody; it stays text/plain until changed.
     */
    private String requestBodyType = "text/plain";
    private Object requestPayload;
    private byte[] rawBinaryPayload;
    private File[] files;
    private Map<String, byte[]> binaryParts;
    /**
     * These four flags start false, so each takes effect only when a caller sets it to true.
     */
    private boolean disableCookies;
    private boolean compressed;
    private boolean responseStreamed;
    private boolean responseInBinary;

    /**
     * Every field keeps its default, so the URL is null until setUrl is called.
     */
    public HttpExecutionRequest()
    {
    }

    /**
     * Sets only the method and URL; the other fields keep their defaults.
     */
    public HttpExecutionRequest(HttpOperation operation, String url)
    {
        this.operation = operation;
        this.url = url;
    }

    public HttpOperation getOperation()
    {
        return operation;
    }

    public void setOperation(HttpOperation operation)
    {
        this.operation = operation;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getQueryString()
    {
        return queryString;
    }

    public void setQueryString(String queryString)
    {
        this.queryString = queryString;
    }

    public List<NameValuePair> getQueryParams()
    {
        return queryParams;
    }

    public void setQueryParams(List<NameValuePair> queryParams)
    {
        this.queryParams = queryParams;
    }

    public Map<String, String> getPostParameters()
    {
        return postParameters;
    }

    public void setPostParameters(Map<String, String> postParameters)
    {
        this.postParameters = postParameters;
    }

    public Map<String, String> getHeaders()
    {
        return headers;
    }

    public void setHeaders(Map<String, String> headers)
    {
        this.headers = headers;
    }

    public String getRequestBody()
    {
        return requestBody;
    }

    /**
     * A null value is stored as given and replaces the empty default.
     */
    public void setRequestBody(String requestBody)
    {
        this.requestBody = requestBody;
    }

    public String getRequestBodyType()
    {
        return requestBodyType;
    }

    public void setRequestBodyType(String requestBodyType)
    {
        this.requestBodyType = requestBodyType;
    }

    public Object getRequestPayload()
    {
        return requestPayload;
    }

    public void setRequestPayload(Object requestPayload)
    {
        this.requestPayload = requestPayload;
    }

    public byte[] getRawBinaryPayload()
    {
        return rawBinaryPayload;
    }

    public void setRawBinaryPayload(byte[] rawBinaryPayload)
    {
        this.rawBinaryPayload = rawBinaryPayload;
    }

    public File[] getFiles()
    {
        return files;
    }

    /**
     * The array is kept, not copied, so later changes to its slots by the caller change this
     * request.
     */
    public void setFiles(File[] files)
    {
        this.files = files;
    }

    public Map<String, byte[]> getBinaryParts()
    {
        return binaryParts;
    }

    /**
     * Kept by reference like the other maps and lists here, so the caller's later changes show
     * through.
     */
    public void setBinaryParts(Map<String, byte[]> binaryParts)
    {
        this.binaryParts = binaryParts;
    }

    public boolean isDisableCookies()
    {
        return disableCookies;
    }

    public void setDisableCookies(boolean disableCookies)
    {
        this.disableCookies = disableCookies;
    }

    public boolean isCompressed()
    {
        return compressed;
    }

    public void setCompressed(boolean compressed)
    {
        this.compressed = compressed;
    }

    public boolean isResponseStreamed()
    {
        return responseStreamed;
    }

    public void setResponseStreamed(boolean responseStreamed)
    {
        this.responseStreamed = responseStreamed;
    }

    public boolean isResponseInBinary()
    {
        return responseInBinary;
    }

    public void setResponseInBinary(boolean responseInBinary)
    {
        this.responseInBinary = responseInBinary;
    }
}
