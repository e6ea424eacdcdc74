package com.appdynamics.licensing.module;

import com.appdynamics.licensing.enforcement.LicenseExclusion;
import com.appdynamics.licensing.events.LicenseEvents;
import com.appdynamics.licensing.events.LicenseEventsImpl;
import com.appdynamics.licensing.file.LicenseFileReader;
import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.licensing.model.LicenseModulesView;
import com.appdynamics.licensing.model.LicenseModulesViewImpl;
import com.appdynamics.licensing.validator.AggregateValidator;
import com.appdynamics.licensing.validator.AggregateValidatorImpl;
import com.google.common.base.Ticker;
import com.google.common.eventbus.EventBus;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Named;
import com.google.inject.name.Names;
import com.fenvetra.ee.controller.KAppServerConstants;

import javax.sql.DataSource;
import java.io.File;

/**
 * Binds the licence file, its reader and the bus on which licence changes are posted.
 */
public class LicenseServicesModule extends AbstractModule {

    public static final String LICENSE_FILE = "licenseFile";
    public static final String LICENSE_EVENTS = "licenseEvents";
    public static final String LICENSE_MODULES = "licenseModules";
    public static final String LICENSE_FILE_NAME = "license.lic";

    /**
     * The controller database, kept for the licence stores that read it.
     */
    private final DataSource dataSource;

    public LicenseServicesModule(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    protected void configure() {
        bind(LicenseFileReader.class).in(Singleton.class);
        bind(EventBus.class).annotatedWith(Names.named(LICENSE_EVENTS)).toInstance(new EventBus(LICENSE_EVENTS));
        bind(LicenseEvents.class).to(LicenseEventsImpl.class).in(Singleton.class);
        // the licence modules of the accounts (bound by LicenseManagerModule) under the name the beans use
        bind(LicenseModules.class).annotatedWith(Names.named(LICENSE_MODULES)).to(LicenseModules.class);
        // the licence units the licence in force grants each account, and the check of account modules against it
        bind(LicenseModulesView.class).to(LicenseModulesViewImpl.class).in(Singleton.class);
        bind(AggregateValidator.class).to(AggregateValidatorImpl.class).in(Singleton.class);
        // the entities exempt from licence enforcement: none unless a module adds one
        Multibinder.newSetBinder(binder(), LicenseExclusion.class);
        // the clock that licence usage is measured with
        bind(Ticker.class).toInstance(Ticker.systemTicker());
    }

    /**
     * The licence file lies in the controller's home folder.
     */
    @Provides
    @Singleton
    @Named(LICENSE_FILE)
    File provideLicenseFile() {
        return new File(KAppServerConstants.getControllerHomeDir(), LICENSE_FILE_NAME);
    }
}
