package com.appdynamics.sim.controller.biz.machines;

/**
 * Why a restart of a machine agent is requested.
 */
public enum SimMachineRestartContext {
    MACHINE_AGENT_RESET
}
