package com.appdynamics.platform.services.auth.impl.service;

import com.appdynamics.platform.services.common.configuration.BaseServiceConfiguration;

/**
 * Configuration of the authentication service: the service persistence settings plus the
 * settings of the revoked token purger.
 */
public class AuthenticationServiceConfig extends BaseServiceConfiguration {

    /**
     * Most revoked tokens removed by one purge call.
     */
    private int tokenPurgerBatchSize = 1000;

    /**
     * Pause in milliseconds between two purge calls when the previous call removed a full batch.
     */
    private long batchTokenPurgeInterval = 1000L;

    public int getTokenPurgerBatchSize() {
        return tokenPurgerBatchSize;
    }

    public void setTokenPurgerBatchSize(int tokenPurgerBatchSize) {
        this.tokenPurgerBatchSize = tokenPurgerBatchSize;
    }

    public long getBatchTokenPurgeInterval() {
        return batchTokenPurgeInterval;
    }

    public void setBatchTokenPurgeInterval(long batchTokenPurgeInterval) {
        this.batchTokenPurgeInterval = batchTokenPurgeInterval;
    }
}
