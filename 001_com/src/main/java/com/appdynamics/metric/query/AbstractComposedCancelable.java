package com.appdynamics.metric.query;

public class AbstractComposedCancelable {
}
