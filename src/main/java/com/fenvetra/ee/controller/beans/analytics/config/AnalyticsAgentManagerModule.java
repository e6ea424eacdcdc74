/*
 * Guice module that binds the analytics agent manager interface to its session bean implementation
 * as a singleton.
 */
package com.fenvetra.ee.controller.beans.analytics.config;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

public class AnalyticsAgentManagerModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(IAnalyticsAgentManager.class).to(AnalyticsAgentManagerBean.class).in(Singleton.class);
	}

}
