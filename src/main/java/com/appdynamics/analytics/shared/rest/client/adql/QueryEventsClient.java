package com.appdynamics.analytics.shared.rest.client.adql;

import com.appdynamics.analytics.shared.rest.client.utils.ResponseObjectIterable;

public interface QueryEventsClient {

    ResponseObjectIterable<String> streamedQueryEvents(String accountName, String accessKey, String query, String start, String end, boolean chunk, String mode, String scrollId, String size, String offset, String limit, String others);

    Object streamedQueryEvents(String accountName, String accessKey, String query, Object start, Object end, boolean chunk, String mode, String scrollId, String size, String offset, String limit, String others);

    Object streamedQueryEvents(String accountName, String accessKey, String query, Object start, Object end, boolean chunk, Object mode, Object scrollId, Object size, Object offset, String limit, String others);
}
