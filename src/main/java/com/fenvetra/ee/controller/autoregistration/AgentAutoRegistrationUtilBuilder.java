/*
 * Assembles agent auto-registration utilities from a fixed set of injected managers, caches and
 * creators. Guice fills the constructor once; each build call then makes a new utility that shares
 * those same collaborators but gets its own freshly built registration configuration and the
 * caller's logger. The overload taking an SLF4J logger first wraps it in a contextual logger
 * through the logger factory, then takes the same path as the other overload.
 */
package com.fenvetra.ee.controller.autoregistration;

import com.appdynamics.apm.controller.api.logging.LoggerFactory;
import com.appdynamics.apm.controller.api.metadata.cache.ApmMetadataCache;
import com.appdynamics.modules.apm.registration.agent.impl.util.AgentAutoRegistrationUtilImpl;
import com.appdynamics.modules.apm.registration.agent.model.RegistrationConfig;
import com.appdynamics.modules.apm.registration.agent.service.AgentAutoRegistrationUtil;
import com.appdynamics.modules.apm.registration.agent.service.ApplicationComponentCreator;
import com.appdynamics.modules.apm.registration.agent.service.ApplicationCreator;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.api.services.manage.IMachineInstanceManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IComponentTypeManager;
import com.fenvetra.ee.controller.api.services.model.IEventReceiverManager;
import com.fenvetra.ee.controller.api.services.model.INodeTypeManager;

import org.slf4j.Logger;

public class AgentAutoRegistrationUtilBuilder {
    /**
     * Used only by build(Logger) to turn a plain SLF4J logger into a contextual one.
     */
    private final LoggerFactory loggerFactory;
    private final IApplicationManager applicationManager;
    /**
     * Manager for application components, kept under the name tierManager and passed on in that
     * position.
     */
    private final IApplicationComponentManager tierManager;
    private final IMachineInstanceManager machineManager;
    private final IEventReceiverManager eventReceiver;
    private final IComponentTypeManager componentTypeManager;
    private final INodeTypeManager nodeTypeManager;
    /**
     * Metadata cache passed through unchanged to every utility this builder creates.
     */
    private final ApmMetadataCache apmServicesCacheManager;
    private final ApplicationCreator applicationCreator;
    private final ApplicationComponentCreator applicationComponentCreator;

    /**
     * Guice supplies all ten collaborators; they are stored as given and shared by every utility
     * built afterwards.
     */
    @Inject
    public AgentAutoRegistrationUtilBuilder(IApplicationManager applicationManager,
                                            IApplicationComponentManager tierManager,
                                            IMachineInstanceManager machineManager,
                                            IEventReceiverManager eventReceiver,
                                            IComponentTypeManager componentTypeManager,
                                            INodeTypeManager nodeTypeManager,
                                            ApmMetadataCache apmServicesCacheManager,
                                            LoggerFactory loggerFactory,
                                            ApplicationCreator applicationCreator,
                                            ApplicationComponentCreator applicationComponentCreator) {
        this.loggerFactory = loggerFactory;
        this.applicationManager = applicationManager;
        this.tierManager = tierManager;
        this.machineManager = machineManager;
        this.eventReceiver = eventReceiver;
        this.componentTypeManager = componentTypeManager;
        this.nodeTypeManager = nodeTypeManager;
        this.apmServicesCacheManager = apmServicesCacheManager;
        this.applicationCreator = applicationCreator;
        this.applicationComponentCreator = applicationComponentCreator;
    }

    /**
     * Wraps the SLF4J logger through the logger factory, then delegates to
     * build(ContextualLogger), so both overloads produce the same kind of utility.
     */
    public AgentAutoRegistrationUtil build(Logger logger) {
        return build(loggerFactory.createContextualLogger(logger));
    }

    public AgentAutoRegistrationUtil build(ContextualLogger contextualLogger) {
        // A new RegistrationConfigBuilder runs on every call, so each utility receives a config
        // built at that moment rather than one captured when this builder was injected.
        final RegistrationConfig registrationConfig = new RegistrationConfigBuilder().build();

        // Arguments are positional and must match the implementation's constructor order, with the
        // registration config and logger placed between the node type manager and the metadata
        // cache.
        return new AgentAutoRegistrationUtilImpl(applicationManager,
                tierManager,
                machineManager,
                eventReceiver,
                componentTypeManager,
                nodeTypeManager,
                registrationConfig,
                contextualLogger,
                apmServicesCacheManager,
                applicationCreator,
                applicationComponentCreator);
    }
}
