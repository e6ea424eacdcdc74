/*
 * Pairs a sample log line with the LogField spans marked in it. The constructor fixes both and
 * keeps the list as passed; the no-argument constructor leaves both null.
 */
package com.appdynamics.analytics.shared.rest.dto.log;

import java.io.Serializable;
import java.util.List;

public class FieldExtractionLog implements Serializable {

    private static final long serialVersionUID = 1L;

    private String log;
    private List<LogField> fields;

    public FieldExtractionLog() {
    }

    public FieldExtractionLog(String log, List<LogField> fields) {
        this.log = log;
        this.fields = fields;
    }

    public String getLog() {
        return log;
    }

    public List<LogField> getFields() {
        return fields;
    }
}
