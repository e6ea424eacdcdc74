package com.appdynamics.analytics.shared.rest.dto.validation;

public enum Reader {
    DEFAULT_JSON_MAPPER,
    DEFAULT_YAML_MAPPER;
}
