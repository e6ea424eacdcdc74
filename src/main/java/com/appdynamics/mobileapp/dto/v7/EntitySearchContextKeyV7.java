/*
 * Declares the keys for search result context; only UNKNOWN exists.
 */
package com.appdynamics.mobileapp.dto.v7;

public enum EntitySearchContextKeyV7 {
    UNKNOWN;
}
