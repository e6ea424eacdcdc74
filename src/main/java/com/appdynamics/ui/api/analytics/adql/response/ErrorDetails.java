/*
 * Immutable description of where and why an ADQL text failed validation: a line and column
 * position plus a required message. It is read from and written to JSON under property names
 * shared by the constructor and the getters.
 */
package com.appdynamics.ui.api.analytics.adql.response;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

@UiCodeGen
public class ErrorDetails {
    private static final String ERROR_LINE_NUMBER_NAME = "errorLineNumber";

    private static final String ERROR_COLUMN_NUMBER_NAME = "errorColumnNumber";

    private static final String ERROR_MESSAGE_NAME = "errorMessage";

    private final int errorLineNumber;

    private final int errorColumnNumber;

    private final String errorMessage;

    @JsonCreator
    public ErrorDetails( @JsonProperty( ERROR_LINE_NUMBER_NAME ) int errorLineNumber,
                                @JsonProperty( ERROR_COLUMN_NUMBER_NAME ) int errorColumnNumber,
                                @JsonProperty( ERROR_MESSAGE_NAME ) String errorMessage ) {
        // Line and column are stored with no range check, so zero or negative values pass through
        // unchanged.
        this.errorLineNumber = errorLineNumber;
        this.errorColumnNumber = errorColumnNumber;

        // The message is the only required value. A null message throws NullPointerException after
        // the position fields are assigned, but construction aborts, so no object results.
        Preconditions.checkNotNull( errorMessage );
        this.errorMessage = errorMessage;
    }

    @JsonProperty( ERROR_LINE_NUMBER_NAME )
    public int getErrorLineNumber() {
        return errorLineNumber;
    }

    @JsonProperty( ERROR_COLUMN_NUMBER_NAME )
    public int getErrorColumnNumber() {
        return errorColumnNumber;
    }

    @JsonProperty( ERROR_MESSAGE_NAME )
    public String getErrorMessage() {
        return errorMessage;
    }
}
