/*
 * Guice module for enabling and disabling node agents. configure binds NodeAgentEnablerDisabler to
 * NodeAgentEnablerDisablerImpl as a singleton. The provider method supplies one repetitive SLF4J
 * logger, named and marked from ApmMarker.NODE_AGENT_ENABLE_DISABLE_MANAGER, to injection points
 * carrying the matching ApmRepetitiveLogger qualifier.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.apm.controller.api.logging.ApmMarker;
import com.appdynamics.apm.controller.api.logging.ApmRepetitiveLogger;
import com.appdynamics.apm.controller.api.logging.LoggerFactory;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.services.manage.NodeAgentEnablerDisabler;

import org.slf4j.Logger;

public class AgentPropertiesModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(NodeAgentEnablerDisabler.class).to(NodeAgentEnablerDisablerImpl.class).in(Scopes.SINGLETON);
    }

    @Provides
    @ApmRepetitiveLogger(ApmMarker.NODE_AGENT_ENABLE_DISABLE_MANAGER)
    @Singleton
    Logger provideNodeAgentEnablerDisablerLogger(LoggerFactory loggerFactory) {
        return loggerFactory.createRepetitiveLogger(
                ApmMarker.NODE_AGENT_ENABLE_DISABLE_MANAGER.name(),
                ApmMarker.NODE_AGENT_ENABLE_DISABLE_MANAGER.getMarker() );
    }
}
