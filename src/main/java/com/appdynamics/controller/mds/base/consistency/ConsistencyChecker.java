/*
 * Contract for a check that reports by boolean whether data agrees.
 */
package com.appdynamics.controller.mds.base.consistency;

public interface ConsistencyChecker {

    boolean checkConsistency();
}
