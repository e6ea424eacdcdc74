/*
 * Abstraction for producing PerfDataPersistor objects through injection instead of direct
 * construction.
 */
package com.appdynamics.platform.persistence;

import com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor;

/**
 * Creates {@link com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor} instances.
 */
public interface PerfDataPersistorFactory {
    PerfDataPersistor create();
}
