package com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.raw;

import com.appdynamics.ui.api.analytics.adql.response.ADQLResponse;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * An ADQL query result as the analytics server returns it: the inherited metadata plus the raw
 * result rows as a JSON tree.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ADQLRawResponse extends ADQLResponse {

    private JsonNode results;

    public JsonNode getResults() {
        return results;
    }

    public void setResults(JsonNode results) {
        this.results = results;
    }
}
