package com.appdynamics.controller.piidelete.dto;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What a PII delete searches: the data of the given entities between start and end (epoch
 * milliseconds) that matches the regular expression, searched in windows of the given hours. The
 * "type" property of the JSON tells event scopes from request (rsd) scopes.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = EventQueryScope.class, name = "event"),
        @JsonSubTypes.Type(value = RsdQueryScope.class, name = "rsd")
})
public abstract class QueryScope {

    private String regex;
    private long start;
    private long end;
    private int window;
    private List<Entity> entities = new ArrayList<>();

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public int getWindow() {
        return window;
    }

    public void setWindow(int window) {
        this.window = window;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public void setEntities(List<Entity> entities) {
        this.entities = entities;
    }
}
