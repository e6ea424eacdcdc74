package com.appdynamics.analytics.log.shared.dynamic;

public class DslBaseConfiguration {

    private Object fields;
    private Object multiline;
    private Object grok;
    private Object keyValue;
    private Object transform;
    private Object eventTimestamp;

    public Object getFields() {
        return fields;
    }

    public Object getMultiline() {
        return multiline;
    }

    public Object getGrok() {
        return grok;
    }

    public Object getKeyValue() {
        return keyValue;
    }

    public Object getTransform() {
        return transform;
    }

    public Object getEventTimestamp() {
        return eventTimestamp;
    }
}
