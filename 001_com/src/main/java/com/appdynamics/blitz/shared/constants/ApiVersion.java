package com.appdynamics.blitz.shared.constants;

public enum ApiVersion {
    ;
}
