package com.appdynamics.apm.federation.api;

public interface CreateApiKeyRequest {

    String getApiKeyName();
}
