/*
 * Holds the names of the query cache regions and a lazily built set that answers whether a given
 * name is one of the known regions. contains builds the set on first use and then only reads it.
 */
package com.fenvetra.ee.controller.beans.model;

import java.util.HashSet;
import java.util.Set;

public class ControllerHibernateQueryCacheConstants {
    public final static String ACCOUNT_REGION = "custom.AccountEntityQueryCache";
    /**
     * Same string as ACCOUNT_REGION, so both name one region and the set keeps a single entry for
     * them.
     */
    public final static String USER_REGION = "custom.AccountEntityQueryCache";

    public final static String METRICS_REGION = "custom.MetricsQueryCache";

    //for additional query specific regions
    public final static String FIND_ENTITY_BY_ID_REGION = "custom.FindEntityByIdQueryCache";
    public final static String ON_DEMAND_SNAPSHOT_REGION = "custom.OnDemandSnapshotsQueryCache";
    public final static String APPLICATION_DIAGNOSTIC_DATA_REGION = "custom.ApplicationDiagnosticDataQueryCache";

    public final static String CONFIG_REGION = "custom.ConfigQueryCache";
    public final static String STANDARD_REGION = "org.hibernate.cache.StandardQueryCache";
    public final static String BT_COUNT_PER_APP_QUERY_CACHE_REGION = "custom.BTCountPerAppQueryCache";
    public final static String FIND_ALL_APP_COMPONENTS_REGION = "custom.FindAllAppComponentsRegion";


    /* Controller Federation related.
     *
     * */
    public final static String FEDERATED_BACKENDS_DATA_REGION = "custom.FederatedBackendsDataRegion";
    public final static String FEDERATED_CONFIGS_DATA_REGION = "custom.FederatedConfigsDataRegion";
    public final static String FEDERATION_META_DATA_REGION = "custom.FederationMetaDataRegion";


    /**
     * Volatile, so a set assigned by one thread is seen whole by others.
     */
    private static volatile Set<String> regionSet = null;

    /**
     * The field is assigned only after every add, so readers never see a partly filled set. Two
     * threads may both build it, but they produce identical contents and either result is fine.
     */
    private static Set<String> getAllRegions() {
        if (regionSet != null) {
            return regionSet;
        }
        Set<String> newSet = new HashSet();

        newSet.add(ACCOUNT_REGION);
        newSet.add(USER_REGION);
        newSet.add(METRICS_REGION);
        newSet.add(FIND_ENTITY_BY_ID_REGION);
        newSet.add(ON_DEMAND_SNAPSHOT_REGION);
        newSet.add(APPLICATION_DIAGNOSTIC_DATA_REGION);
        newSet.add(CONFIG_REGION);
        newSet.add(STANDARD_REGION);
        newSet.add(BT_COUNT_PER_APP_QUERY_CACHE_REGION);

        /* Controller Federation region names */
        newSet.add(FEDERATED_BACKENDS_DATA_REGION);
        newSet.add(FEDERATED_CONFIGS_DATA_REGION);

        regionSet = newSet;
        return regionSet;
    }

    /**
     * Exact, case-sensitive lookup: only names added in getAllRegions return true, and null
     * returns false.
     */
    public static boolean contains(String regionName) {
        return getAllRegions().contains(regionName);
    }
}
