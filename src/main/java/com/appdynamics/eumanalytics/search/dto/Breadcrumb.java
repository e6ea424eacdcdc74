/*
 * Serializable timestamp and text pair with getters only; the class never assigns its fields, so
 * both stay null until filled from outside.
 */
package com.appdynamics.eumanalytics.search.dto;

import java.io.Serializable;

public class Breadcrumb implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long timestamp;
    private String text;

    public Long getTimestamp() {
        return timestamp;
    }

    public String getText() {
        return text;
    }
}
