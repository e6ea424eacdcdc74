package com.appdynamics.blitz.shared.constants;

/**
 * Kinds of agents whose data the metric store keeps.
 */
public enum BlitzAgentType {
    APP_AGENT, MACHINE_AGENT;
}
