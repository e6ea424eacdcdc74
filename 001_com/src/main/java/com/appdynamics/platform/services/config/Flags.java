package com.appdynamics.platform.services.config;

/**
 * Feature flags and settings of the platform services.
 */
public interface Flags {

    String getCacheImplementationType();

    void setCacheImplementationType(String cacheImplementationType);

    int getEntityStoreJournalingRetryPeriodInMinutes();

    boolean getReuseExistingTransaction();

    String getMysqlJdbcUrl();

    String getMysqlUsername();

    String getMysqlPassword();
}
