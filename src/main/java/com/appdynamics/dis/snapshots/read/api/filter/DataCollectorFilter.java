package com.appdynamics.dis.snapshots.read.api.filter;

/**
 * Restricts snapshots to those whose data collector of the given type and name has the given
 * value.
 */
public class DataCollectorFilter {

    private final String type;
    private final String name;
    private final String value;

    public DataCollectorFilter(String type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
