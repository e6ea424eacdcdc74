package com.appdynamics.synthetic;

public enum SynthCredentialSortField {
    INVALID;
}
