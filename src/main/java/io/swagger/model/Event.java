package io.swagger.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An event posted by a cluster agent: its name and its components by name (for example the
 * containers of a host).
 */
public class Event {
    private String name;
    private Map<String, Object> components = new HashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Object> getComponents() {
        return components;
    }

    public void setComponents(Map<String, Object> components) {
        this.components = components;
    }

    @Override
    public String toString() {
        return "Event{name=" + name + ", components=" + components + '}';
    }
}
