/*
 * The ways logs can be collected; only files so far.
 */
package com.appdynamics.analytics.log.shared.dto;

public enum LogCollectionType {
    FILE;
}
