package com.appdynamics.analytics.log.shared.field;

public class FieldExtractor {
}
