/*
 * Guice singleton that builds RequestContext instances, either with the logger only or with the
 * servlet objects and payload class as well.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Singleton
public class RequestContextFactory<T> {

    /**
     * The logger becomes the context's contextual logger, and the servlet objects and payload
     * class stay null.
     */
    public RequestContext<T> createRequestContext(ContextualLogger repetitiveLogger) {
        return new RequestContext<T>(repetitiveLogger);
    }

    public  RequestContext<T> createRequestContext(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
                                                   Class<T> payloadRequestClass, ContextualLogger repetitiveLogger) {
        return new RequestContext<T>(servletRequest, servletResponse, payloadRequestClass, repetitiveLogger);
    }

}
