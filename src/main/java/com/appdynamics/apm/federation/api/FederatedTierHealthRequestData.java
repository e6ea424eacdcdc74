package com.appdynamics.apm.federation.api;

import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

/**
 * Asks a friend controller for the health of the tiers of a federated flow map.
 */
public class FederatedTierHealthRequestData {
    private long[] federatedUpstreamTiers;
    private TimeRangeSpecifier timeRangeSpecifier;
    private long[] localTierIdsToQuery;
    private String accountKey;
    private String federatedAccountKey;
    private long federatedAppIdOfFlowMap;

    public FederatedTierHealthRequestData() {
    }

    /**
     * @param accountKey key of the account asking
     * @param federatedAccountKey key of the account asked, on the friend controller
     */
    public FederatedTierHealthRequestData(long[] federatedUpstreamTiers, TimeRangeSpecifier timeRangeSpecifier, long[] localTierIdsToQuery, String accountKey, String federatedAccountKey, long federatedAppIdOfFlowMap) {
        this.federatedUpstreamTiers = federatedUpstreamTiers;
        this.timeRangeSpecifier = timeRangeSpecifier;
        this.localTierIdsToQuery = localTierIdsToQuery;
        this.accountKey = accountKey;
        this.federatedAccountKey = federatedAccountKey;
        this.federatedAppIdOfFlowMap = federatedAppIdOfFlowMap;
    }

    public long[] getFederatedUpstreamTiers() {
        return federatedUpstreamTiers;
    }

    public TimeRangeSpecifier getTimeRangeSpecifier() {
        return timeRangeSpecifier;
    }

    public long[] getLocalTierIdsToQuery() {
        return localTierIdsToQuery;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public String getFederatedAccountKey() {
        return federatedAccountKey;
    }

    public long getFederatedAppIdOfFlowMap() {
        return federatedAppIdOfFlowMap;
    }
}
