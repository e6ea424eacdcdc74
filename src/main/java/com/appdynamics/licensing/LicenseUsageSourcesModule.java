/*
 * A Guice module that publishes, under a fixed name, the list of license usage sources, with the
 * EUM source as its only member.
 */
package com.appdynamics.licensing;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.name.Named;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

public class LicenseUsageSourcesModule extends AbstractModule {

    public static final String LICENSE_USAGE_SOURCES = "LicenseUsageSources";

    @Override
    protected void configure() {
    }

    @Singleton
    @Provides
    @Inject
    @Named(LICENSE_USAGE_SOURCES)
    public List<ILicenseUsageSource> getLicenseUsageSources(final EumLicenseUsageSource eumLicenseUsageSource) {
        // Built once because of the singleton scope; the list cannot be modified and holds exactly
        // one element.
        return Collections.unmodifiableList(Arrays.asList(eumLicenseUsageSource));
    }
}
