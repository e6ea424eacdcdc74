package com.appdynamics.metric.query.spi;

public interface TemporaryControllerBeansBridge {
}
