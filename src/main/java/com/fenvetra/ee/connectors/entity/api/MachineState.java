package com.fenvetra.ee.connectors.entity.api;

/**
 * States a machine reports, from starting through stopped, plus not responding.
 */
public enum MachineState {
	STARTING, STARTED, INITIALIZING, INITIALIZED, STOPPING, STOPPED, NOT_RESPONDING;
}
