/*
 * Holds a tier's parent application id and name, filled by OldToNewIdMappingLoader from the
 * application component table.
 */
package com.appdynamics.platform.configuration.translation;

class TierInfo {
    private Long appId;
    private String tierName;

    public TierInfo(Long appId, String tierName) {
        this.appId = appId;
        this.tierName = tierName;
    }

    public Long getAppId() {
        return appId;
    }

    public String getTierName() {
        return tierName;
    }
}
