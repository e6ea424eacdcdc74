package com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.grid;

import com.appdynamics.ui.api.analytics.adql.response.ADQLResponse;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * An ADQL result converted for the UI grid: one JSON object per row, keyed by field.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ADQLUiGridResponse extends ADQLResponse {

    private JsonNode results;

    public JsonNode getResults() {
        return results;
    }

    public void setResults(JsonNode results) {
        this.results = results;
    }
}
