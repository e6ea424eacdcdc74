package com.appdynamics.licensing.module;

import com.appdynamics.licensing.file.LicenseFileReader;
import com.google.common.eventbus.EventBus;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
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
