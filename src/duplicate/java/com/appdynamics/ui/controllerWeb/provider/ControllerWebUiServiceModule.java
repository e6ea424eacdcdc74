/*
 * Guice module that registers the lock class for injection and binds the deployer environment
 * manager interface to its internal implementation.
 */
package com.appdynamics.ui.controllerWeb.provider;

import com.appdynamics.ui.controllerWeb.util.MethodCallLock;
import com.google.inject.AbstractModule;
import com.fenvetra.ee.controller.api.services.manage.IDeployerEnvironmentManager;
import com.fenvetra.ee.controller.beans.manage.deployer.DeployerEnvironmentManagerInternalImpl;

public class ControllerWebUiServiceModule extends AbstractModule {

    @Override
    protected void configure() {
        // Untargeted binding: Guice builds this class itself, with whatever scope its own
        // annotations give.
        bind(MethodCallLock.class);
        bind(IDeployerEnvironmentManager.class).to(DeployerEnvironmentManagerInternalImpl.class);
    }
}
