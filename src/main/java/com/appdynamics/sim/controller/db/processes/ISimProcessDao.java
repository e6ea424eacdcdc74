package com.appdynamics.sim.controller.db.processes;

/**
 * Reads the stored processes of server infrastructure monitoring.
 */
public interface ISimProcessDao {

    long countProcessesByAccount(long accountId);
}
