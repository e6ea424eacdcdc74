/*
 * One browser script error with its message, origin, line number and timestamp, kept as plain
 * Serializable rather than a Record. lineNumber is a primitive int reading 0 when unset, while
 * timestamp reads null.
 */
package com.appdynamics.eumanalytics.search.dto;

import java.io.Serializable;

public class EUMBrowserScriptErrorData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long timestamp;
    private String message;
    private String origin;
    private int lineNumber;

    public Long getTimestamp() {
        return timestamp;
    }

    public String getMessage() {
        return message;
    }

    public String getOrigin() {
        return origin;
    }

    public int getLineNumber() {
        return lineNumber;
    }
}
