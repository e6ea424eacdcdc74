package com.appdynamics.alerting.logging;

public enum Level {
    ;
}
