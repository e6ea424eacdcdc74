package com.appdynamics.eventsvc.shared.hot.updatable.config;

/**
 * Posted on the event service bus when a configuration property changes at runtime.
 */
public class EventServiceConfigurationChangeEvent {

    private final String name;
    private final String value;

    public EventServiceConfigurationChangeEvent(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
