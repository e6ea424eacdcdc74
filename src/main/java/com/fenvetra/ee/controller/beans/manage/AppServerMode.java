package com.fenvetra.ee.controller.beans.manage;

/**
 * The status of app server in the active/passive mode deployment.
 *
 *
 */
public enum AppServerMode {

    /**
     * Only two states exist; there is no unknown or transitional value.
     */
    ACTIVE, PASSIVE
}
