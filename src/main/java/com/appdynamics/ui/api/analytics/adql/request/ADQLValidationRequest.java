/*
 * Holds the ADQL text to validate, read from and written to the JSON property queryString.
 */
package com.appdynamics.ui.api.analytics.adql.request;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

@UiCodeGen
public class ADQLValidationRequest {
    private static final String QUERY_STRING_NAME = "queryString";

    private final String queryString;

    @JsonCreator
    public ADQLValidationRequest( @JsonProperty( QUERY_STRING_NAME ) String queryString ) {
        // A null or missing queryString throws NullPointerException, so deserialization fails.
        Preconditions.checkNotNull( queryString );
        this.queryString = queryString;
    }

    @JsonProperty( QUERY_STRING_NAME )
    public String getQueryString() {
        return queryString;
    }
}
