package com.fenvetra.ee.controller.beans.sps;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One exported configuration row: the selected columns of a configuration object by name. In JSON
 * the columns appear as the properties of the row itself.
 */
public class Config implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String CUSTOM_NAME = "customName";

    private final Map<String, Object> columns = new LinkedHashMap<>();

    public Config() {
    }

    public Config(Map<String, Object> columns) {
        if (columns != null) {
            this.columns.putAll(columns);
        }
    }

    @JsonAnyGetter
    public Map<String, Object> getColumns() {
        return columns;
    }

    @JsonAnySetter
    public void setColumn(String name, Object value) {
        columns.put(name, value);
    }

    public Object getColumn(String name) {
        return columns.get(name);
    }

    /**
     * Labels the row, e.g. with the agent type when rows of one config type come from several
     * agents.
     */
    public void addCustomName(String customName) {
        columns.put(CUSTOM_NAME, customName);
    }

    @Override
    public String toString() {
        return "Config" + columns;
    }
}
