package com.appdynamics.pi.api;

public interface AnomalyDetectionService {

    void init();
}
