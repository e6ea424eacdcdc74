package com.fenvetra.ee.controller.beans;

import java.util.Map;

/**
 * Holds an application's MDS account and app ids together with two tier maps: tier name to MDS
 * tier id, and legacy tier id to tier name. The constructor stores the maps as passed and the
 * getters return those same references, so later changes to them show through.
 */
public class AppImportMDSData {

    private String mdsAccountId;
    private String mdsAppId;
    // tier name -> mds (tier) id
    private Map<String, String> tierNametoMdsTierIdMap;
    //legacy tier id vs tier name
    private Map<Long, String> legacyTierIdvsTierName;

    public AppImportMDSData(String mdsAccountId, String mdsAppId, Map<String, String> tierNametoMdsTierIdMap, Map<Long, String> legacyTierIdVsTierName) {
        this.mdsAccountId = mdsAccountId;
        this.mdsAppId = mdsAppId;
        this.tierNametoMdsTierIdMap = tierNametoMdsTierIdMap;
        this.legacyTierIdvsTierName = legacyTierIdVsTierName;
    }

    public String getMdsAccountId() {
        return mdsAccountId;
    }

    public String getMdsAppId() {
        return mdsAppId;
    }

    public Map<String, String> getTierNametoMdsTierIdMap() {
        return tierNametoMdsTierIdMap;
    }

    public Map<Long, String> getLegacyTierIdvsTierName() { return legacyTierIdvsTierName; }
}
