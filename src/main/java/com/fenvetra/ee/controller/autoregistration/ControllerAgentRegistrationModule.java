/*
 * Guice module that binds the agent registration and configuration services and the transient
 * operations service, each as a singleton.
 */
package com.fenvetra.ee.controller.autoregistration;

import com.appdynamics.arc.ArcTransientOperationsService;
import com.appdynamics.arc.DecoratedArcServiceResponse;
import com.appdynamics.arc.PiggybackWithTransientOperationsArcServiceResponseDecorator;
import com.appdynamics.arc.RegistrationAndConfigurationService;
import com.appdynamics.arc.TransientOperationsService;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

public class ControllerAgentRegistrationModule extends AbstractModule {
    @Override
    protected void configure() {
        // The unqualified binding, used wherever no annotation is given.
        bind(RegistrationAndConfigurationService.class)
                .to(RegistrationAndConfigurationServiceImpl.class)
                .in(Scopes.SINGLETON);
        // The annotation lets the same interface carry a second binding. Injection points marked
        // with it get the piggybacking decorator, while unmarked ones get the plain
        // implementation.
        bind(RegistrationAndConfigurationService.class)
                .annotatedWith(DecoratedArcServiceResponse.class)
                .to(PiggybackWithTransientOperationsArcServiceResponseDecorator.class)
                .in(Scopes.SINGLETON);
        bind(TransientOperationsService.class)
                .to(ArcTransientOperationsService.class)
                .in(Scopes.SINGLETON);
    }
}
