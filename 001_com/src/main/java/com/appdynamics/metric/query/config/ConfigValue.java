package com.appdynamics.metric.query.config;

public class ConfigValue {
}
