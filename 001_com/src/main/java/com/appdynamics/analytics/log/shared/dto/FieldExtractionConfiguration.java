package com.appdynamics.analytics.log.shared.dto;

public class FieldExtractionConfiguration extends FieldConfiguration {

    private static final long serialVersionUID = 1L;
}
