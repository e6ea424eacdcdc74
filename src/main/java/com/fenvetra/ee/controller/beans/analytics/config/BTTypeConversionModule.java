/*
 * Guice module that binds the timestamp and persistence DAO interfaces for BT type conversion
 * configs to their concrete classes, so code injecting an interface receives the matching
 * implementation.
 */
package com.fenvetra.ee.controller.beans.analytics.config;

import com.appdynamics.platform.apm.db.AnalyticsBTTypeConversionPersistenceConfigDao;
import com.appdynamics.platform.apm.db.AnalyticsBTTypeConversionTimestampConfigDao;
import com.appdynamics.platform.apm.db.IAnalyticsBTTypeConversionPersistenceConfigDao;
import com.appdynamics.platform.apm.db.IAnalyticsBTTypeConversionTimestampConfigDao;
import com.google.inject.AbstractModule;

public class BTTypeConversionModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        // No scope is set here, so Guice follows its default of a new instance per injection
        // unless the implementation class declares a scope.
        bind(IAnalyticsBTTypeConversionTimestampConfigDao.class).to(AnalyticsBTTypeConversionTimestampConfigDao.class);
        bind(IAnalyticsBTTypeConversionPersistenceConfigDao.class).to(
            AnalyticsBTTypeConversionPersistenceConfigDao.class);
    }
}
