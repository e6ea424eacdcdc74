/*
 * Reports how a historical liveness load run ended.
 */
package com.appdynamics.controller.blitz;

public enum LoaderStatus {
    SUCCESS,
    FAILURE,
    SKIPPED,
}
