/*
 * Binds AgentDiagnosticStatsCalculator and has Guice generate the
 * HierarchialStatsCalculatorFactory implementation, so the calculators it creates get their other
 * dependencies injected.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;

public class HierarchialStatsCalculatorModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        bind(AgentDiagnosticStatsCalculator.class);
        install(new FactoryModuleBuilder().build(HierarchialStatsCalculatorFactory.class));
    }
}
