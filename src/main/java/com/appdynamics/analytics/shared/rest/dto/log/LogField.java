package com.appdynamics.analytics.shared.rest.dto.log;

import java.io.Serializable;

/**
 * A marked part of a sample log line: the field it is an example, or a counter-example, of, and
 * where it starts and ends in the line.
 */
public class LogField implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldName;
    private boolean counterExample;
    private int start;
    private int end;

    public LogField() {
    }

    public LogField(String fieldName, boolean counterExample, int start, int end) {
        this.fieldName = fieldName;
        this.counterExample = counterExample;
        this.start = start;
        this.end = end;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isCounterExample() {
        return counterExample;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
