package com.appdynamics.platform.configuration.translation;

import com.appdynamics.platform.services.common.dto.CommonModel;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * This class will load the data from entity id mapping table and application table in order to translate
 * entity ids. In addition, it will also provide helper methods to create various common controller objects such as
 * object summary, object short summary for app and tier.
 */
public class OldToNewIdMappingLoader {

    // This is the map for entity type, and mapping from old entity id to mds id.
    private Map<String, Map<Long, String>> oldIdToNewIdMap = new HashMap<>();

    // This map contains a application id to application information map.
    private Map<Long, AppInfo> appInfoMap = new HashMap<>();

    // This map contains mapping from tier id to TierInfo.
    private Map<Long, TierInfo> tierInfoMap = new HashMap<>();

    /**
     * Returns the live map, not a copy, so changes made by the caller show up in every lookup
     * here.
     */
    public Map<Long, AppInfo> getAppInfoMap() {
        return appInfoMap;
    }

    /**
     * Replaces all three maps with the caller's own instances, so a later loadIdMappings call adds
     * rows into those maps.
     */
    public void loadTestData(Map<String, Map<Long, String>> idMap, Map<Long, AppInfo> appInfoMap,
                             Map<Long, TierInfo> tierInfoMap) {
        this.oldIdToNewIdMap = idMap;
        this.appInfoMap = appInfoMap;
        this.tierInfoMap = tierInfoMap;
    }

    /*
    This function loads the mapping of (type, old id) to the new id, the application and tier information, and the
    tiers that override the entry match point config.
     */
    public void loadIdMappings(Statement statement) throws SQLException {

        // First, load the mapping table of old to new ids.
        String sql = "select * from mds_controller_entity_id_mapping";
        // Each query runs on the same Statement, and under JDBC a new executeQuery closes the
        // statement's current ResultSet, so each loop must finish before the next query starts.
        ResultSet resultSet = statement.executeQuery(sql);
        while (resultSet.next()) {
            // getLong yields 0 for a SQL NULL, so a row with no controller id is stored under key
            // 0.
            Long controllerId = resultSet.getLong("controller_entity_id");
            String mdsId = resultSet.getString("mds_entity_id");
            String type = resultSet.getString("entity_type");
            Map<Long, String> idMap = oldIdToNewIdMap.get(type);
            if (idMap == null) {
                idMap = new HashMap<>();
                oldIdToNewIdMap.put(type, idMap);
            }
            // When the same type and old id appear twice, the later row wins.
            idMap.put(controllerId, mdsId);
        }

        // Next, load the application table to get the application information.
        String sqlQueryApp = "select account_id, id, name from application";
        // Applications must be loaded before tiers so that each tier can find its AppInfo below.
        ResultSet queryAppResultSet = statement.executeQuery(sqlQueryApp);
        while (queryAppResultSet.next()) {
            Long appId = queryAppResultSet.getLong("id");
            Long accountId = queryAppResultSet.getLong("account_id");
            String name = queryAppResultSet.getString("name");
            appInfoMap.put(appId, new AppInfo(accountId, name));
        }

        // Next, load the tier information for apps and then set them in their respective AppInfo objects.
        String sqlQueryTier = "select application_id, id, name from application_component";
        ResultSet queryTierResultSet = statement.executeQuery(sqlQueryTier);
        while (queryTierResultSet.next()) {
            Long tierId = queryTierResultSet.getLong("id");
            long appId = queryTierResultSet.getLong("application_id");
            String name = queryTierResultSet.getString("name");
            // A tier whose application was not loaded is still kept here, but it is not attached
            // to any AppInfo.
            tierInfoMap.put(tierId, new TierInfo(appId, name));
            AppInfo appInfo = appInfoMap.get(appId);
            if (appInfo != null) {
                appInfo.addTierOnApp(tierId);
            }
        }

        // First load the tier ids that are overriding and then figure out if an app has overriding tiers or not.
        // Finally, we set the overriding or non overriding tier ids for all AppInfo in appInfoMap.
        String sqlQueryOverridingTiers =
                "select entity_type, entity_id, override from entry_match_point_config";
        ResultSet queryOverrideResultSet = statement.executeQuery(sqlQueryOverridingTiers);
        Set<Long> allTiersOverridingConfig = new HashSet<>();
        while (queryOverrideResultSet.next()) {
            String entityType = queryOverrideResultSet.getString("entity_type");
            // Only tier-level rows count, and application-level override rows are ignored.
            if (entityType != null && entityType.equals(EntityType.APPLICATION_COMPONENT.name())) {
                // getBoolean yields false for a SQL NULL, so a missing override value counts as
                // not overriding.
                Boolean override = queryOverrideResultSet.getBoolean("override");
                if (override) {
                    Long tierIdOverriden = queryOverrideResultSet.getLong("entity_id");
                    if (tierIdOverriden != null) {
                        allTiersOverridingConfig.add(tierIdOverriden);
                    }
                }
            }
        }
        // Runs only after every tier has been attached to its app, and every app receives the full
        // set, even apps that have no overriding tiers.
        for (Map.Entry<Long, AppInfo> entry : appInfoMap.entrySet()) {
            entry.getValue().separateTierIdsOverridingConfig(allTiersOverridingConfig);
        }
    }

    /*
    Get object short summary describing a tier. The tier is represented by old id.
     */
    public CommonModel.ObjectShortSummary getObjectShortSummaryDescribingTier(Long tierId) {
        // Returns null if any link is missing: the tier's new id, its TierInfo, its AppInfo, or
        // the account's new id. A partly filled builder is then discarded.
        CommonModel.ObjectShortSummary.Builder builder = CommonModel.ObjectShortSummary.newBuilder();

        // Get new id for the tier.
        Map<Long, String> tierIdMap = oldIdToNewIdMap.get(EntityType.APPLICATION_COMPONENT.name());
        if (tierIdMap == null) return null;
        String mdsTierId = tierIdMap.get(tierId);
        if (mdsTierId == null) return null;
        builder.setId(mdsTierId);
        builder.setType(TranslationConstants.TIER_TYPE);

        // Get the name for the tier.
        TierInfo tierInfo = tierInfoMap.get(tierId);
        if (tierInfo == null) return null;
        builder.setName(tierInfo.getTierName());

        // Now, get the corresponding account id for this tier.
        // First, get the old application ID for this tier. From there, get the new account id for this application.
        AppInfo appInfo = appInfoMap.get(tierInfo.getAppId());
        if (appInfo == null) return null;
        Map<Long, String> accountIdMap = oldIdToNewIdMap.get(EntityType.ACCOUNT.name());
        if (accountIdMap == null) return null;
        String accountId = accountIdMap.get(appInfo.getAccountId());
        if (accountId == null) return null;
        builder.setAccountId(accountId);
        return builder.build();
    }

    /*
    Get an object summary describing tier scope.
    */
    public CommonModel.ObjectSummary getObjectSummaryForTierScope(Long tierId) {
        CommonModel.ObjectSummary.Builder builder = CommonModel.ObjectSummary.newBuilder();
        // A fresh random id is made on every call, so two calls for the same tier give scopes with
        // different ids.
        builder.setId(UUID.randomUUID().toString());
        builder.setType(TranslationConstants.SCOPE_TYPE);

        // Get the name for the tier scope.
        TierInfo tierInfo = tierInfoMap.get(tierId);
        if (tierInfo == null) return null;
        builder.setName(tierInfo.getTierName());

        // Get account id for this tier.
        AppInfo appInfo = appInfoMap.get(tierInfo.getAppId());
        if (appInfo == null) return null;
        Map<Long, String> accountIdMap = oldIdToNewIdMap.get(EntityType.ACCOUNT.name());
        if (accountIdMap == null) return null;
        String accountId = accountIdMap.get(appInfo.getAccountId());
        if (accountId == null) return null;
        builder.setAccountId(accountId);

        return builder.build();
    }

    /*
    Get an object summary describing an app scope.
    */
    public CommonModel.ObjectSummary getObjectSummaryForAppScope(Long appId) {
        CommonModel.ObjectSummary.Builder builder = CommonModel.ObjectSummary.newBuilder();
        // A fresh random id is made on every call, as in the tier scope.
        builder.setId(UUID.randomUUID().toString());
        builder.setType(TranslationConstants.SCOPE_TYPE);

        // Get the name for the application scope.
        AppInfo appInfo = appInfoMap.get(appId);
        if (appInfo == null) return null;
        builder.setName(appInfo.getAppName());

        // Get account id for this application.
        Map<Long, String> accountIdMap = oldIdToNewIdMap.get(EntityType.ACCOUNT.name());
        if (accountIdMap == null) return null;
        String accountId = accountIdMap.get(appInfo.getAccountId());
        if (accountId == null) return null;
        builder.setAccountId(accountId);

        return builder.build();
    }

    /*
    Given an entity definition, identify the corresponding app id in new world. The entity can be of app type, or
    a tier type. For tier type, we will first get the app id and then return app id in new world.
     */
    public String getAppIdForEntityDefinition(EntityDefinition definition) {
        // The entity type must be set. Only application and tier types resolve, and every other
        // type gives null.
        if (definition == null) return null;
        EntityType type = definition.getEntityType();
        Long oldId = definition.getEntityId();

        // First get the map of old app id to new app id.
        Map<Long, String> appIdMap = oldIdToNewIdMap.get(EntityType.APPLICATION.name());
        if (appIdMap == null) return null;

        // We should get old app id. It is straight forward, if the type is an app. If the type is a tier, get
        // the old app id for that tier.
        if (type.equals(EntityType.APPLICATION)) {
            return appIdMap.get(oldId);
        } else if (type.equals(EntityType.APPLICATION_COMPONENT)) {
            TierInfo tierInfo = tierInfoMap.get(oldId);
            if (tierInfo == null) return null;
            // The tier's old app id comes from tierInfoMap, so the tier resolves even when its
            // application row was never loaded into appInfoMap.
            return appIdMap.get(tierInfo.getAppId());
        }
        return null;
    }

    /*
    This will give old acount id for the entity definition.
     */
    public Long getOldAccountId(EntityDefinition entityDefinition) {
        // The result is the old account id taken from the application table. An unknown app or
        // tier, or any other entity type, gives null.
        if (entityDefinition == null) return null;
        EntityType entityType = entityDefinition.getEntityType();
        Long entityId = entityDefinition.getEntityId();
        // Entity must be of application type.
        if (entityType.equals(EntityType.APPLICATION)) {
            AppInfo appInfo = appInfoMap.get(entityId);
            return appInfo != null? appInfo.getAccountId() : null;
        } else if (entityType.equals(EntityType.APPLICATION_COMPONENT)) {
            // Entity must be of tier type.
            TierInfo tierInfo = tierInfoMap.get(entityId);
            if (tierInfo == null) return null;
            AppInfo appInfo = appInfoMap.get(tierInfo.getAppId());
            return (appInfo != null) ? appInfo.getAccountId() : null;
        }
        return null;
    }

    /*
    This function gives the new account id for entity definition.
     */
    public String getNewAccountId(EntityDefinition entityDefinition) {
        // Resolves the old account id first, then maps it through the ACCOUNT entry. A failure at
        // either step gives null.
        Long oldAccountId = getOldAccountId(entityDefinition);
        if (oldAccountId == null) return null;
        Map<Long, String> accountIdMap = oldIdToNewIdMap.get(EntityType.ACCOUNT.name());
        if (accountIdMap != null) {
            return accountIdMap.get(oldAccountId);
        }
        return null;
    }
}
