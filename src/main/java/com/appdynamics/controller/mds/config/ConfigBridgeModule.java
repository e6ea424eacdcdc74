/*
 * Binds the interfaces of the metadata-service config bridge to their implementations inside a
 * Guice private module, then exposes each bound key so the parent injector can inject it. Because
 * this is a private module, only exposed keys are visible outside, so adding a binding without a
 * matching expose keeps it internal to this module.
 */
package com.appdynamics.controller.mds.config;

import com.appdynamics.controller.mds.config.backend.AgentBackendConfigRuleResourcePassThrough;
import com.appdynamics.controller.mds.config.backend.AgentBackendConfigRuleResourcePassThroughImpl;
import com.appdynamics.controller.mds.config.backend.BackendConfigIdentifyingPropertiesMap;
import com.appdynamics.controller.mds.config.backend.SdkBackendConfigRuleResourcePassThrough;
import com.appdynamics.controller.mds.config.backend.SdkBackendConfigRuleResourcePassThroughImpl;
import com.appdynamics.controller.mds.config.backend.UiBackendConfigRuleResourcePassThrough;
import com.appdynamics.controller.mds.config.backend.UiBackendConfigRuleResourcePassThroughImpl;
import com.appdynamics.controller.mds.config.scope.ScopeResourcePassThrough;
import com.appdynamics.controller.mds.config.scope.ScopeResourcePassThroughImpl;
import com.google.inject.PrivateModule;

public class ConfigBridgeModule extends PrivateModule {
    @Override
    protected void configure() {
        bind(MdsConfigResource.class).to(MdsConfigResourceImpl.class);
        // The same interface is bound twice, told apart only by the binding annotation, and there
        // is no unannotated binding. Injection points must therefore carry MdsAnnotation or
        // NonMdsAnnotation, or Guice fails to resolve them.
        bind(BTDiscoveryServiceInternal.class).annotatedWith(MdsAnnotation.class).to(MdsBTDiscoveryServiceImpl.class);
        bind(BTDiscoveryServiceInternal.class).annotatedWith(NonMdsAnnotation.class).to(NonMdsBTDiscoveryServiceImpl.class);
        // Both manager interfaces resolve to the same implementation class.
        bind(BTDiscoveryManagerInternal.class).to(BTDiscoveryManagerImpl.class);
        bind(BTDiscoveryManager.class).to(BTDiscoveryManagerImpl.class);
        // An untargeted binding binds the concrete class to itself, so it can be exposed from this
        // private module.
        bind(MdsConfigRuntimeUpgrade.class);
        bind(BackendConfigIdentifyingPropertiesMap.class);
        bind(UiBackendConfigRuleResourcePassThrough.class).to(UiBackendConfigRuleResourcePassThroughImpl.class);
        bind(SdkBackendConfigRuleResourcePassThrough.class).to(SdkBackendConfigRuleResourcePassThroughImpl.class);
        bind(AgentBackendConfigRuleResourcePassThrough.class).to(AgentBackendConfigRuleResourcePassThroughImpl.class);
        bind(ScopeResourcePassThrough.class).to(ScopeResourcePassThroughImpl.class);
        expose(MdsConfigResource.class);
        // An exposed key must repeat the binding's annotation, otherwise Guice finds no matching
        // private binding when it creates the injector.
        expose(BTDiscoveryServiceInternal.class).annotatedWith(MdsAnnotation.class);
        expose(BTDiscoveryServiceInternal.class).annotatedWith(NonMdsAnnotation.class);
        expose(BTDiscoveryManagerInternal.class);
        expose(BTDiscoveryManager.class);
        expose(MdsConfigRuntimeUpgrade.class);
        expose(BackendConfigIdentifyingPropertiesMap.class);
        expose(UiBackendConfigRuleResourcePassThrough.class);
        expose(SdkBackendConfigRuleResourcePassThrough.class);
        expose(AgentBackendConfigRuleResourcePassThrough.class);
        expose(ScopeResourcePassThrough.class);
    }
}
