package com.appdynamics.eventsvc.dto;

/**
 * A payload sent to the event service together with the account it belongs to.
 */
public class RequestWrapper<T> {

    private final String globalAccountName;
    private final String accessKey;
    private final T payload;

    public RequestWrapper(String globalAccountName, String accessKey, T payload) {
        this.globalAccountName = globalAccountName;
        this.accessKey = accessKey;
        this.payload = payload;
    }

    public String getGlobalAccountName() {
        return globalAccountName;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public T getPayload() {
        return payload;
    }
}
