package com.appdynamics.actionaas.model;

/**
 * Kinds of actions the action service runs.
 */
public enum ActionEnum {
    CUSTOM, NOTIFICATION, HTTP, CUSTOMEMAIL;
}
