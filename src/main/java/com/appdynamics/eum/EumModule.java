/*
 * Guice module that binds the crash dashboard and account manager interfaces to their
 * implementations, each in singleton scope, so every injection from the same injector gets one
 * shared instance.
 */
package com.appdynamics.eum;

import com.appdynamics.eum.api.AnalyticsCrashDashboardManager;
import com.appdynamics.eum.api.EumAccountManager;
import com.appdynamics.eum.impl.AnalyticsCrashDashboardManagerImpl;
import com.appdynamics.eum.impl.EumAccountManagerImpl;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

public class EumModule extends AbstractModule {

	/**
	 * @see com.google.inject.AbstractModule#configure()
	 */
	@Override
	protected void configure() {
		bind(AnalyticsCrashDashboardManager.class)
				.to(AnalyticsCrashDashboardManagerImpl.class)
				.in(Scopes.SINGLETON);
		bind(EumAccountManager.class)
		.to(EumAccountManagerImpl.class)
		.in(Scopes.SINGLETON);
	}

}
