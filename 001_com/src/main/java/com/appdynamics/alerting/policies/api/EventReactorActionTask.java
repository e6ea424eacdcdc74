package com.appdynamics.alerting.policies.api;

public interface EventReactorActionTask {
}
