/*
 * Factory implementation whose create returns a new PerfDataPersistor on every call.
 */
package com.appdynamics.platform.persistence;

import com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor;

public class PerfDataPersistorFactoryImpl implements PerfDataPersistorFactory {
    @Override
    public PerfDataPersistor create() {
        return new PerfDataPersistor();
    }
}
