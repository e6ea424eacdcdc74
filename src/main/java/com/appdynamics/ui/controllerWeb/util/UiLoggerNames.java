/*
 * Logger name constants for the controller UI, with FLOW_MAP nested beneath it.
 */
package com.appdynamics.ui.controllerWeb.util;

public class UiLoggerNames {

    public static final String CONTROLLER_UI = "com.appdynamics.controller.ui";
    public static final String FLOW_MAP = CONTROLLER_UI + ".FLOW_MAP";
}
