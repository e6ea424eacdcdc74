/*
 * Immutable outcome of validating ADQL: either valid with no error details, or invalid with
 * non-null details. The private constructor enforces this pairing. Code builds instances through
 * valid() and invalid(...), and Jackson reaches the same constructor through @JsonCreator.
 */
package com.appdynamics.ui.api.analytics.adql.response;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

@UiCodeGen
public class ADQLValidationResponse {

    private static final String VALID_NAME = "valid";

    private static final String ERROR_DETAILS_NAME = "errorDetails";

    private final boolean valid;

    private final ErrorDetails errorDetails;

    @JsonCreator
    private ADQLValidationResponse( @JsonProperty( VALID_NAME ) boolean valid,
                                    @JsonProperty (ERROR_DETAILS_NAME ) ErrorDetails errorDetails ) {
    
    	// XOR is true only when exactly one side holds. So true with null and false with details
    	// pass, while true with details or false with null throw IllegalArgumentException.
    	Preconditions.checkArgument( (valid ^ ( errorDetails != null )) );

        this.valid = valid;
        this.errorDetails = errorDetails;
    }

    public static ADQLValidationResponse valid() {
        return new ADQLValidationResponse( true, null );
    }

    public static ADQLValidationResponse invalid( ErrorDetails errorDetails ) {
        return new ADQLValidationResponse( false, errorDetails );
    }

    @JsonProperty( VALID_NAME )
    public boolean isValid() {
        return valid;
    }

    @JsonProperty( ERROR_DETAILS_NAME )
    public ErrorDetails getErrorDetails() {
        return errorDetails;
    }
}
