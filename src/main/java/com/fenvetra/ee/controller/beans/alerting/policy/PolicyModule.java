/*
 * Guice bindings: injecting IPolicyManagerInternal yields PolicyManager, and injecting PolicyDao
 * yields PolicyDaoImpl.
 */
package com.fenvetra.ee.controller.beans.alerting.policy;

import com.appdynamics.platform.alerting.healthrules.db.PolicyDao;
import com.appdynamics.platform.alerting.healthrules.db.PolicyDaoImpl;
import com.google.inject.AbstractModule;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;

public class PolicyModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(IPolicyManagerInternal.class).to(PolicyManager.class);
        bind(PolicyDao.class).to(PolicyDaoImpl.class);
    }
}
