/*
 * Guice module that binds MetricBrowserControllerFacade, so any injection of that interface
 * receives a MetricBrowserControllerFacadeImpl.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.metricbrowser.api.MetricBrowserControllerFacade;
import com.google.inject.AbstractModule;
import com.fenvetra.ee.controller.beans.manage.metricbrowser.MetricBrowserControllerFacadeImpl;

public class MetricBrowserControllerBeansIntegrationModule
    extends AbstractModule {

  @Override
  protected void configure() {

    bind(MetricBrowserControllerFacade.class).to(MetricBrowserControllerFacadeImpl.class);
  }
}
