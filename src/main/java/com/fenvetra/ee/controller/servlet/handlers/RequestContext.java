/*
 * Per-request holder that ties together the servlet request and response, the payload class, the
 * decoded request and response payloads, a sent flag and a contextual logger. The servlet objects
 * and payload class are fixed at construction, while the payloads and the flag change through
 * setters.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.fenvetra.ee.controller.api.logging.ContextualLogger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestContext<T> {

    final private HttpServletRequest servletRequest;
    final private HttpServletResponse servletResponse;
    final private Class<T> payloadRequestClass;
    /**
     * Both payloads are null until their setters are called after construction.
     */
    private T restRequest;
    private T restResponse;
    /**
     * Starts false. setSentResponseToTrue only ever sets it, and nothing here clears it.
     */
    private boolean sentResponse = false;


    /**
     * Builds a context with no servlet objects or payload class, so those getters return null.
     */
    public RequestContext(ContextualLogger contextualLogger) {
        this(null, null, null, contextualLogger);

    }

    public RequestContext(HttpServletRequest servletRequest, HttpServletResponse servletResponse, Class<T> payloadRequestClass, ContextualLogger contextualLogger) {
        this.servletRequest = servletRequest;
        this.servletResponse = servletResponse;
        this.payloadRequestClass = payloadRequestClass;
        this.contextualLogger = contextualLogger;
    }



    public HttpServletRequest getServletRequest() {
        return servletRequest;
    }

    public Class<T> getPayloadRequestClass() {
        return payloadRequestClass;
    }

    public T getRestRequest() {
        return restRequest;
    }

    public void setRestRequest(T restRequest) {
        this.restRequest = restRequest;
    }

    public T getRestResponse() {
        return restResponse;
    }

    public void setRestResponse(T restResponse) {
        this.restResponse = restResponse;
    }

    public void setSentResponseToTrue() {
        this.sentResponse = true;
    }

    public boolean isSentResponse() {
        return sentResponse;
    }

    public HttpServletResponse getServletResponse() {
        return servletResponse;
    }

    // For contextual loggers.
    protected ContextualLogger contextualLogger = null;
}
