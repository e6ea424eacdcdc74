/*
 * Groups five analytics Guice modules so that one install pulls in all their bindings. Guice
 * merges them, and any key bound by two of these modules makes injector creation fail.
 */
package com.fenvetra.ee.controller.beans.analytics;

import com.google.inject.AbstractModule;
import com.fenvetra.ee.controller.beans.analytics.apikey.ApiKeyModule;
import com.fenvetra.ee.controller.beans.analytics.autodata.AutoDataCollectionModule;
import com.fenvetra.ee.controller.beans.analytics.bizjourney.BizJourneyModule;
import com.fenvetra.ee.controller.beans.analytics.config.BTTypeConversionModule;
import com.fenvetra.ee.controller.beans.analytics.slm.SlmModule;

public class AnalyticsModule extends AbstractModule {
    @Override
    protected void configure() {
        install(new ApiKeyModule());
        install(new BTTypeConversionModule());
        install(new BizJourneyModule());
        install(new SlmModule());
        install(new AutoDataCollectionModule());
    }
}
