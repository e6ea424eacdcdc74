package com.appdynamics.alerting.entitystash;

public interface RelevantAppEntities {
}
