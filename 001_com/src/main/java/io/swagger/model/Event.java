package io.swagger.model;

public class Event {
    private Object name;
    private Object components;

    public Object getName() {
        return name;
    }

    public Object getComponents() {
        return components;
    }
}
