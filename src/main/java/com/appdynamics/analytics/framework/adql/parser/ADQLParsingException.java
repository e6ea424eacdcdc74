/*
 * Thrown when ADQL text cannot be parsed. The ANTLR error listener throws it with the line and
 * position of the first syntax error.
 */
package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.adql.except.ADQLException;

public class ADQLParsingException extends ADQLException {

    private static final long serialVersionUID = 1L;

    public ADQLParsingException(String message) {
        super(message);
    }

    public ADQLParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
