package com.appdynamics.analytics.shared.rest.dto.auth.apikey;

public enum ApiType {
    ;
}
