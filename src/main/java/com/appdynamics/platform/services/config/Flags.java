/*
 * Typed access to the process flags; Guice obtains it through FlagsProvider, so every injection
 * point shares one flag object.
 */
package com.appdynamics.platform.services.config;

import com.google.inject.ProvidedBy;

/**
 * Feature flags and settings of the platform services.
 */
@ProvidedBy(FlagsProvider.class)
public interface Flags {

    String getCacheImplementationType();

    void setCacheImplementationType(String cacheImplementationType);

    int getEntityStoreJournalingRetryPeriodInMinutes();

    boolean getReuseExistingTransaction();

    String getMysqlJdbcUrl();

    String getMysqlUsername();

    String getMysqlPassword();
}
