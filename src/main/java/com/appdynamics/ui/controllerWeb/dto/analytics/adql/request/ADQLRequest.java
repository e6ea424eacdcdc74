package com.appdynamics.ui.controllerWeb.dto.analytics.adql.request;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * One ADQL query of a request. The label matches the query to its response; responseConverter and
 * responseType name the custom shape the raw result is converted to when customResponseRequest is
 * set.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ADQLRequest {

    private String query;
    private String label;
    private String mode;
    private boolean customResponseRequest;
    private String responseConverter;
    private String responseType;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isCustomResponseRequest() {
        return customResponseRequest;
    }

    public void setCustomResponseRequest(boolean customResponseRequest) {
        this.customResponseRequest = customResponseRequest;
    }

    public String getResponseConverter() {
        return responseConverter;
    }

    public void setResponseConverter(String responseConverter) {
        this.responseConverter = responseConverter;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }
}
