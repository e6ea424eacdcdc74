package com.appdynamics.restuiserviceclient.deserializer;

import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationResult;

/**
 * A transient operation result from a Couchbase collector: the result is carried as JSON text in
 * "jsonResult", the field TranOpResultDeserializer recognises this type by.
 */
public class CouchbaseTransientOpResult implements ITransientOperationResult {

    private static final long serialVersionUID = 1L;

    private String jsonResult;

    public String getJsonResult() {
        return jsonResult;
    }

    public void setJsonResult(String jsonResult) {
        this.jsonResult = jsonResult;
    }

    @Override
    public String toString() {
        return "CouchbaseTransientOpResult{jsonResult='" + jsonResult + "'}";
    }
}
