/*
 * The two values a synthetic session status can take: OK or FAILED.
 */
package com.appdynamics.eumanalytics.search.dto;

public enum SyntheticSessionStatus {
    OK,
    FAILED;
}
