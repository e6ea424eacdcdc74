/*
 * A serializable pair of one HTTP header's name and value. The no-argument constructor leaves both
 * fields null, and the setters accept any value, including null, so readers cannot assume either
 * field is set.
 */
package com.appdynamics.actionaas.model;

import java.io.Serializable;

/**
 * One header of an HTTP request or response of an action.
 */
public class HttpActionHeader implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    public HttpActionHeader() {
    }

    public HttpActionHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
