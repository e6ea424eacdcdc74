package com.appdynamics.eventsvc.shared;

/**
 * Produces a query string on demand, so a request can carry a query that is built only when it is
 * sent.
 */
public interface ESQueryStringFunc {

    String get() throws Exception;
}
