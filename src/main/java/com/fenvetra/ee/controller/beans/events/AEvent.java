package com.fenvetra.ee.controller.beans.events;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base event: its type, the account and application it is about, and the payloads the handlers
 * attach to it before handling.
 */
public abstract class AEvent implements IEvent {

    private final ApplicationMetricTreeEventType type;
    private final long accountId;
    private final long applicationId;
    private final Map<Class<?>, Object> payloads = new ConcurrentHashMap<Class<?>, Object>();

    protected AEvent(ApplicationMetricTreeEventType type, long accountId, long applicationId) {
        this.type = type;
        this.accountId = accountId;
        this.applicationId = applicationId;
    }

    @Override
    public ApplicationMetricTreeEventType getType() {
        return type;
    }

    @Override
    public long getAccountId() {
        return accountId;
    }

    @Override
    public long getApplicationId() {
        return applicationId;
    }

    public boolean isDelete() {
        return type == ApplicationMetricTreeEventType.DELETE;
    }

    /**
     * Events are handled asynchronously unless a subtype says otherwise.
     */
    @Override
    public boolean handleSynchronously() {
        return false;
    }

    /**
     * A null payload removes the one stored for the handler class.
     */
    @Override
    public void addPayload(Class<?> handlerClass, Object payload) {
        if (payload == null) {
            payloads.remove(handlerClass);
        } else {
            payloads.put(handlerClass, payload);
        }
    }

    @Override
    public Object getPayload(Class<?> handlerClass) {
        return payloads.get(handlerClass);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " type: " + type + ", account id: " + accountId
                + ", application id: " + applicationId;
    }
}
