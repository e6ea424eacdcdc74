package com.appdynamics.analytics.log.shared.dto;

public class TypeConversionConfiguration extends FieldConfiguration {

    private static final long serialVersionUID = 1L;
}
