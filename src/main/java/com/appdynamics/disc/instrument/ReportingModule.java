package com.appdynamics.disc.instrument;

import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.sdk.ADAppAgent;
import com.appdynamics.sdk.NullADAppAgent;
import com.appdynamics.sdk.ReflectiveADAppAgent;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds metric reporting for the controller injector.
 */
public class ReportingModule extends AbstractModule {

    private static final Logger logger = LoggerFactory.getLogger(ReportingModule.class);

    @Override
    protected void configure() {
        bind(ReportingFacade.class).to(AgentReportingFacade.class);
    }

    /**
     * The monitoring agent that components report their own metrics to: the agent's publisher when
     * the controller runs with the monitoring agent (the same check as AgentReportingHelper), else an
     * agent that drops every report.
     */
    @Provides
    @Singleton
    ADAppAgent provideAppAgent() {
        if (AgentReportingHelper.enabled()) {
            try {
                return new ReflectiveADAppAgent(logger::error);
            } catch (ReflectiveADAppAgent.AgentConnectionException e) {
                logger.info("ReflectiveADAppAgent reporting disabled: " + e);
            }
        }
        return new NullADAppAgent();
    }
}
