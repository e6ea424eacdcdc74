package com.fenvetra.ee.controller.importexport.model.shared;

import java.util.Map;

/**
 * The name/value pairs one group of node properties (environment variables, meta info or system
 * properties) must match.
 */
public class PropertyMatchCriteriaTemplate {

    private Map<String, String> nameValueMap;

    public Map<String, String> getNameValueMap() {
        return nameValueMap;
    }

    public void setNameValueMap(Map<String, String> nameValueMap) {
        this.nameValueMap = nameValueMap;
    }
}
