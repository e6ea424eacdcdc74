package com.appdynamics.analytics.shared.rest.client.adql;

import com.appdynamics.analytics.client.common.AsyncObjectResponseHandler;

/**
 * Runs ADQL queries on the events service and streams the results to a handler.
 */
public interface AsyncQueryEventsClient {

    /**
     * Streams the query result as CSV text to the handler.
     */
    void exportEventsQuery2(String accountName, String accessKey, String query, String start, String end,
                            String limit, String timeZoneId, AsyncObjectResponseHandler<String> responseHandler);

    /**
     * Streams the query result, read as objects of the given type, to the handler.
     */
    <T> void streamingObjectQuery(String accountName, String accessKey, String query, String start, String end,
                                  boolean chunk, String mode, String scrollId, String size, String offset,
                                  String limit, String others, AsyncObjectResponseHandler<T> responseHandler,
                                  Class<T> responseType);
}
