/*
 * Converts SQL data collectors between the controller's SQLDataGathererConfig and the UI's
 * UiSqldcConfiguration and forwards them to the data gatherer config manager, fetched from the
 * injector on each use. Each value the UI wants from a query is stored as a
 * MethodInvocationDataGathererConfig read by parameter position, with an analytics type config
 * only when the UI gave a type, and toUi reads them back into the UI list. The application id is
 * never taken from the UI shape: creation takes it from the request, and an update takes it from
 * the stored config, which the update reads first. Two lookups help the UI build a collector: the
 * application's database backends, and the distinct statements of top calls over the default time
 * range.
 */
package com.appdynamics.ui.apm.impl.config.dataCollector.sqlDataCollector;

import com.appdynamics.ui.api.apm.config.dataCollector.sqlDataCollector.ApplyDataGatherConfigToBTsRequest;
import com.appdynamics.ui.api.apm.config.dataCollector.sqlDataCollector.SqlDataGathererConfigCreateRequest;
import com.appdynamics.ui.api.apm.config.dataCollector.sqlDataCollector.SqldcUiService;
import com.appdynamics.ui.api.apm.config.dataCollector.sqlDataCollector.UiDataToCollectFromSqlQuery;
import com.appdynamics.ui.api.apm.config.dataCollector.sqlDataCollector.UiDatabaseInfo;
import com.appdynamics.ui.api.apm.config.dataCollector.sqlDataCollector.UiSqldcConfiguration;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionPersistenceConfig;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SQLDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.services.model.IDataGathererConfigManager;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The SQL data collectors of an application: the query whose parameters they read, the databases
 * it runs on and the business transactions they apply to.
 */
public class SqldcUiServiceImpl extends AUiService implements SqldcUiService {

    /** How a value is read from the query: by the position of its parameter. */
    private static final String POSITION_GATHERER_TYPE = "POSITION_GATHERER_TYPE";

    @Override
    public UiSqldcConfiguration getSqlDataGathererConfigById(long configId) throws Exception {
        // A null from the manager stays null.
        return toUi(getDataGathererConfigManager().getSQLDataGathererConfigById(configId));
    }

    @Override
    public UiSqldcConfiguration createSqlDataGathererConfig(SqlDataGathererConfigCreateRequest createRequest) throws Exception {
        // toDto leaves the application id unset, so it is taken from the request here.
        SQLDataGathererConfig config = toDto(createRequest.getUiSqldcConfiguration());
        config.setApplicationId(createRequest.applicationId);
        // Null transaction ids become an empty array.
        long[] btIds = createRequest.getBusinessTransactionIds() == null ? new long[0] : createRequest.getBusinessTransactionIds();
        // The config the manager returns, not the converted input, is turned back into the UI
        // shape.
        return toUi(getDataGathererConfigManager().createSQLDataGathererConfig(config, btIds));
    }

    /**
     * The application and the collector's other settings stay those saved.
     */
    @Override
    public UiSqldcConfiguration updateSqlDataGathererConfig(UiSqldcConfiguration request) throws Exception {
        // The stored config is read first, so an edit that only renames the collector still
        // carries the stored version and enabled flags rather than the defaults of a fresh
        // SQLDataGathererConfig.
        SQLDataGathererConfig saved = getDataGathererConfigManager().getSQLDataGathererConfigById(request.id);
        SQLDataGathererConfig config = toDto(request);
        config.setApplicationId(saved.getApplicationId());
        config.setVersion(saved.getVersion());
        config.setEnabledForApm(saved.isEnabledForApm());
        config.setEnabledForAnalytics(saved.isEnabledForAnalytics());
        config.setMatch(saved.getMatch());
        config.setExcludeType(saved.getExcludeType());
        return toUi(getDataGathererConfigManager().updateSQLDataGathererConfig(config));
    }

    @Override
    public void applyDataGathererConfigToBusinessTransactions(ApplyDataGatherConfigToBTsRequest request) throws Exception {
        // Null ids are sent as an empty array; the manager is still called.
        getDataGathererConfigManager().applyDataGathererConfigToBusinessTransactions(request.configId,
                request.businessTransactionIds == null ? new long[0] : request.businessTransactionIds);
    }

    @Override
    public void removeDataGathererConfigFromBusinessTransactions(ApplyDataGatherConfigToBTsRequest request) throws Exception {
        // The same null handling applies as when applying.
        getDataGathererConfigManager().removeDataGathererConfigFromBusinessTransactions(request.configId,
                request.businessTransactionIds == null ? new long[0] : request.businessTransactionIds);
    }

    @Override
    public void deleteSqlDataGathererConfig(long configId) throws Exception {
        getDataGathererConfigManager().deleteSQLDataGathererConfig(configId);
    }

    /**
     * The database backends the application calls.
     */
    @Override
    public List<UiDatabaseInfo> getDatabasesInfo(long applicationId) throws Exception {
        List<UiDatabaseInfo> databases = new ArrayList<UiDatabaseInfo>();
        // All unresolved backend calls of the application are fetched and filtered here.
        UnresolvedBackendCallInfo[] backends = getUIServiceLocator().getApplicationComponentManager()
                .getAllUnresolvedBackendCallInfos(applicationId);
        if (backends != null) {
            for (UnresolvedBackendCallInfo backend : backends) {
                // A backend without resolution info has no exit point type and is left out.
                TransactionExitPointType type = backend.getResolutionInfo() == null ? null : backend.getResolutionInfo().getExitPointType();
                // Only JDBC, ADODOTNET and DB exit points count as databases: backends of types
                // JDBC, HTTP and DB give two entries, in the manager's order.
                if (type == TransactionExitPointType.JDBC || type == TransactionExitPointType.ADODOTNET
                        || type == TransactionExitPointType.DB) {
                    UiDatabaseInfo database = new UiDatabaseInfo();
                    // The id is an unresolved backend call info id, the kind of id toDto stores
                    // from selectedDatabaseId.
                    database.id = backend.getId();
                    database.name = backend.getDisplayName();
                    databases.add(database);
                }
            }
        }
        return databases;
    }

    /**
     * The statements of the entity's top calls of the default time range, each once.
     */
    @Override
    public String[] getTopCallsSummaryListViewData(long applicationId, String entityType, long entityId, long targetEntityId,
                                                   boolean targetIsComponent, String exitPointType) throws Exception {
        // A name that matches no EntityType constant throws IllegalArgumentException.
        EntityType type = EntityType.valueOf(entityType);
        TopSummaryStatsFilter filter = new TopSummaryStatsFilter();
        filter.setEntityType(type);
        // For an application, the entity id is itself the application id; for any other type, the
        // applicationId argument is used.
        filter.setApplicationIds(new long[]{type == EntityType.APPLICATION ? entityId : applicationId});
        // Tiers and nodes also narrow the filter to that one entity; other types are filtered only
        // by application.
        if (type == EntityType.APPLICATION_COMPONENT) {
            filter.setApplicationComponentIds(new long[]{entityId});
        } else if (type == EntityType.APPLICATION_COMPONENT_NODE) {
            filter.setApplicationComponentNodeIds(new long[]{entityId});
        }
        // An id of zero or below means no target; otherwise the target is set, and
        // targetIsComponent marks it as a tier.
        if (targetEntityId > 0) {
            filter.setToIdentifier(new TransactionFlowItemIdentifier(targetEntityId, targetIsComponent));
        }
        // A null or empty exit point type leaves the filter's type unset.
        if (exitPointType != null && !exitPointType.isEmpty()) {
            filter.setType(exitPointType);
        }
        // The time range is always the default one; callers cannot choose it.
        filter.setTimeRangeSpecifier(TimeRangeUtil.getDefaultTimeRange());
        // LinkedHashSet drops repeats but keeps first-seen order, so statements A, B, A give [A,
        // B].
        Set<String> statements = new LinkedHashSet<String>();
        TopSummaryStatsItem[] items = getUIServiceLocator().getTopSummaryStatsReader().getTopSummaryStatsItem(filter, type);
        if (items != null) {
            for (TopSummaryStatsItem item : items) {
                // Null items and items without a detail string are skipped.
                if (item != null && item.getDetailString() != null) {
                    statements.add(item.getDetailString());
                }
            }
        }
        return statements.toArray(new String[statements.size()]);
    }

    private static UiSqldcConfiguration toUi(SQLDataGathererConfig config) {
        if (config == null) {
            return null;
        }
        UiSqldcConfiguration ui = new UiSqldcConfiguration();
        ui.id = config.getId();
        ui.name = config.getName();
        ui.applyToNewBt = config.isAttachToNewDiscoveredBTs();
        ui.selectedDatabaseId = config.getUnresolvedBackendCallInfoIds();
        ui.selectedSqlQuery = config.getSqlQuery();
        // A config without gatherers yields an empty list, not null.
        MethodInvocationDataGathererConfig[] gatherers = config.getMethodDataGathererConfigs() == null
                ? new MethodInvocationDataGathererConfig[0] : config.getMethodDataGathererConfigs();
        ui.uiDataToCollectList = new UiDataToCollectFromSqlQuery[gatherers.length];
        for (int i = 0; i < gatherers.length; i++) {
            UiDataToCollectFromSqlQuery data = new UiDataToCollectFromSqlQuery();
            data.id = gatherers[i].getId();
            data.name = gatherers[i].getName();
            data.position = gatherers[i].getPosition();
            // The type is null for a value without an analytics type config, which is how toDto
            // stores a value that has no type.
            data.type = gatherers[i].getAnalyticsTypeConfig() == null ? null : gatherers[i].getAnalyticsTypeConfig().getFieldType();
            ui.uiDataToCollectList[i] = data;
        }
        return ui;
    }

    /**
     * Each value to collect is read from the query parameter at its position; its type is the type
     * the value has for analytics.
     */
    private static SQLDataGathererConfig toDto(UiSqldcConfiguration ui) {
        SQLDataGathererConfig config = new SQLDataGathererConfig();
        // No application id is set here; both callers set it afterwards.
        config.setId(ui.id);
        config.setName(ui.name);
        config.setAttachToNewDiscoveredBTs(ui.applyToNewBt);
        config.setUnresolvedBackendCallInfoIds(ui.selectedDatabaseId);
        config.setSqlQuery(ui.selectedSqlQuery);
        UiDataToCollectFromSqlQuery[] dataToCollect = ui.uiDataToCollectList == null ? new UiDataToCollectFromSqlQuery[0]
                : ui.uiDataToCollectList;
        MethodInvocationDataGathererConfig[] gatherers = new MethodInvocationDataGathererConfig[dataToCollect.length];
        for (int i = 0; i < dataToCollect.length; i++) {
            MethodInvocationDataGathererConfig gatherer = new MethodInvocationDataGathererConfig();
            gatherer.setId(dataToCollect[i].id);
            gatherer.setName(dataToCollect[i].name);
            gatherer.setPosition(dataToCollect[i].position);
            // Every value is read by parameter position, whatever the UI sent.
            gatherer.setGathererType(POSITION_GATHERER_TYPE);
            if (dataToCollect[i].type != null) {
                // Only typed values get an analytics config, named after the value, so the name
                // and the type both come back through toUi.
                AnalyticsBTTypeConversionPersistenceConfig analytics = new AnalyticsBTTypeConversionPersistenceConfig();
                analytics.setFieldName(dataToCollect[i].name);
                analytics.setFieldType(dataToCollect[i].type);
                gatherer.setAnalyticsTypeConfig(analytics);
            }
            gatherers[i] = gatherer;
        }
        config.setMethodDataGathererConfigs(gatherers);
        return config;
    }

    private IDataGathererConfigManager getDataGathererConfigManager() {
        // Looked up on each call rather than cached.
        return AdInjector.getBean(IDataGathererConfigManager.class);
    }
}
