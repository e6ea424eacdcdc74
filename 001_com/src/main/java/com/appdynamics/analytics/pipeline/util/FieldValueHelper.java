package com.appdynamics.analytics.pipeline.util;

public class FieldValueHelper {
}
