/*
 * Declares the search status values; only UNKNOWN exists.
 */
package com.appdynamics.mobileapp.dto.v7;

public enum EntitySearchStatusV7 {
    UNKNOWN;
}
