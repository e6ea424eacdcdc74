/*
 * Guice module binding BizJourneyManager to DefaultBizJourneyManager wherever the interface is
 * injected.
 */
package com.fenvetra.ee.controller.beans.analytics.bizjourney;

import com.google.inject.AbstractModule;

public class BizJourneyModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(BizJourneyManager.class).to(DefaultBizJourneyManager.class);
	}

}
