/*
 * Guice module that scopes the threshold mapper and the endpoint config helper as singletons, so
 * every injection point shares one instance of each.
 */
package com.appdynamics.platform;

import com.appdynamics.platform.apm.db.BusinessTransactionThresholdMapper;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.manage.ServiceEndpointConfigHelper;

public class RestApiModule  extends AbstractModule {


    @Override
    protected void configure() {
        bind(BusinessTransactionThresholdMapper.class).in(Singleton.class);
        bind(ServiceEndpointConfigHelper.class).in(Singleton.class);
    }

}
