package com.appdynamics.analytics.shared.rest.client.adql;

import com.appdynamics.analytics.shared.rest.client.utils.ResponseObjectIterable;

public interface QueryEventsClient {

    ResponseObjectIterable<String> streamedQueryEvents(String value, String value2, String value3, String value4, String value5, boolean flag, String value6, String value7, String value8, String value9, String value10, String value11);

    Object streamedQueryEvents(String value, String value2, String value3, Object value4, Object value5, boolean flag, String value6, String value7, String value8, String value9, String value10, String value11);

    Object streamedQueryEvents(String value, String value2, String value3, Object value4, Object value5, boolean flag, Object value6, Object value7, Object value8, Object value9, String value10, String value11);
}
