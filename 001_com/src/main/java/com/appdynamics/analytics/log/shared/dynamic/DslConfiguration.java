package com.appdynamics.analytics.log.shared.dynamic;

public class DslConfiguration extends DslBaseConfiguration {

    private static final long serialVersionUID = 1L;

    private boolean enabled;
    private Object file;
    private boolean startAtEnd;

    public boolean isEnabled() {
        return enabled;
    }

    public Object getFile() {
        return file;
    }

    public boolean isStartAtEnd() {
        return startAtEnd;
    }
}
