/*
 * Adds DefaultAvailabilityMetricsSpecifier to a Guice-injected set of availability metric
 * specifiers and binds the short-lived metric purger as one shared instance.
 */
package com.appdynamics.platform;

import com.appdynamics.metric.purger.ShortLivedMetricPurger;
import com.appdynamics.metric.purger.ShortLivedMetricPurgerImpl;
import com.appdynamics.metric.query.DefaultAvailabilityMetricsSpecifier;
import com.appdynamics.metric.query.IAvailabilityMetricSpecifier;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.multibindings.Multibinder;

public class MetricsModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        // Multibinder lets other modules add specifiers to the same injected Set; this module
        // contributes only the default one.
        Multibinder<IAvailabilityMetricSpecifier> multiBinder = Multibinder.newSetBinder(binder(), IAvailabilityMetricSpecifier.class);
        multiBinder.addBinding().to(DefaultAvailabilityMetricsSpecifier.class);
        // SINGLETON scope gives every injection point the same ShortLivedMetricPurgerImpl.
        bind(ShortLivedMetricPurger.class).to(ShortLivedMetricPurgerImpl.class).in(Scopes.SINGLETON);
    }
}
