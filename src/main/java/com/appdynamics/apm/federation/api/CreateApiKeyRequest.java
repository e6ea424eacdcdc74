package com.appdynamics.apm.federation.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request for an API key a friend controller calls this controller with. The name may be left out:
 * a name is made for the key.
 */
public class CreateApiKeyRequest {

    private final String apiKeyName;

    @JsonCreator
    public CreateApiKeyRequest(@JsonProperty("apiKeyName") String apiKeyName) {
        this.apiKeyName = apiKeyName;
    }

    public String getApiKeyName() {
        return apiKeyName;
    }
}
