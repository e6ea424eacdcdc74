/*
 * Connects the analytics settings screens to the controller's managers. Per-application enabling
 * goes through enable. It reads the app-agent configuration at the application's hierarchical key,
 * keeps that configuration's agentless flag and writes a new configuration with the requested
 * enabled value. The read-side check converts the UI key and asks the same manager. Business
 * transaction collection is switched in bulk by id through the business transaction manager, and
 * the listing methods copy manager results into UI objects. manager() looks the configuration
 * manager up from the locator on each use, so the class holds no state.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.ui.api.analytics.config.txnAnalytics.AnalyticsConfigTxnAnalyticsUiService;
import com.appdynamics.ui.api.analytics.config.txnAnalytics.UiAnalyticsConfigApplication;
import com.appdynamics.ui.common.api.config.UiHierarchicalConfigKey;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceConfiguration;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceHierarchicalConfiguration;
import com.fenvetra.ee.controller.api.dto.AnalyticsEnabledInfo;
import com.fenvetra.ee.controller.api.dto.BusinessTransactionInfo;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IAnalyticsDynamicServiceHierarchicalConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The transaction analytics settings: which applications (their application agents' analytics
 * configuration) and which business transactions collect analytics data, and whether new
 * applications get analytics, through the analytics dynamic service and business transaction
 * managers.
 */
public class AnalyticsConfigTxnAnalyticsUiServiceImpl extends AUiService implements AnalyticsConfigTxnAnalyticsUiService {

    @Override
    public List<UiAnalyticsConfigApplication> getAllVisibleApplicationsForAnalyticsConfiguration() throws Exception {
        // Only the id and name are copied into each UI entry, in the order the manager returns
        // them.
        List<UiAnalyticsConfigApplication> applications = new ArrayList<>();
        for (com.fenvetra.ee.controller.api.dto.Application application
                : getUIServiceLocator().getApplicationManager().getAllVisibleApplicationsForAnalyticsConfiguration()) {
            UiAnalyticsConfigApplication uiApplication = new UiAnalyticsConfigApplication();
            uiApplication.appId = application.getId();
            uiApplication.name = application.getName();
            applications.add(uiApplication);
        }
        return applications;
    }

    @Override
    public AnalyticsEnabledInfo[] getAllVisibleAppsWithAnalyticsInfo() throws Exception {
        return manager().getAllVisibleApplicationsWithAnalyticsEnabledInfo();
    }

    /**
     * The business transactions of the application with their tier and whether they collect
     * analytics data.
     */
    @Override
    public BusinessTransactionInfo[] getBusinessTransactions(long applicationId) throws ServerException {
        List<BusinessTransactionInfo> infos = new ArrayList<>();
        // A null result from the manager gives an empty array rather than null.
        BusinessTransaction[] bts = getUIServiceLocator().getBusinessTransactionManager().getBusinessTransactionsWithConfigForApp(
                applicationId);
        if (bts != null) {
            for (BusinessTransaction bt : bts) {
                // The tier shown is the transaction's application component name; the collection
                // flag is copied as is.
                infos.add(new BusinessTransactionInfo(bt.getId(), bt.getName(), bt.getApplicationComponentName(),
                        bt.isAnalyticsDataCollectionEnabled()));
            }
        }
        return infos.toArray(new BusinessTransactionInfo[infos.size()]);
    }

    @Override
    public boolean getAutoEnableAnalyticsForNewAppsConfig() throws ServerException {
        return manager().getAutoEnableAnalyticsForNewAppsConfig();
    }

    @Override
    public void enableAnalyticsDataCollectionForBTs(long[] btIds) throws Exception {
        getUIServiceLocator().getBusinessTransactionManager().enableAnalyticsDataCollectionForBTs(btIds);
    }

    @Override
    public void disableAnalyticsDataCollectionForBTs(long[] btIds) throws Exception {
        getUIServiceLocator().getBusinessTransactionManager().disableAnalyticsDataCollectionForBTs(btIds);
    }

    /**
     * Whether the configuration at the key (or the one it inherits) has analytics enabled.
     */
    @Override
    public boolean isAnalyticsEnabledForApplication(UiHierarchicalConfigKey configKey) throws Exception {
        // The UI key is converted with AnalyticsHierarchicalConfigUiServiceImpl.toKey; the same
        // true flag is passed as in enable's read.
        AnalyticsDynamicServiceHierarchicalConfiguration config = manager().getHierarchicalConfiguration(
                AnalyticsHierarchicalConfigUiServiceImpl.toKey(configKey), true);
        // A missing configuration, a missing inner config or a null enabled value all read as
        // false; only an explicit TRUE counts.
        return config != null && config.getDynamicServiceConfig() != null
                && Boolean.TRUE.equals(config.getDynamicServiceConfig().getEnabled());
    }

    @Override
    public void enableAnalyticsForApplication(boolean enabled, UiAnalyticsConfigApplication application) throws Exception {
        // Only the application's id is used; its name plays no part.
        enable(application.appId, enabled);
    }

    @Override
    public void enableAnalyticsForApplications(List<AnalyticsEnabledInfo> applicationsInfo) throws Exception {
        for (AnalyticsEnabledInfo info : applicationsInfo) {
            // A null enabled value disables the application, since only Boolean.TRUE enables it.
            // Each application is written separately, so an exception stops the loop with the
            // earlier ones already changed.
            enable(info.getId(), Boolean.TRUE.equals(info.getEnabled()));
        }
    }

    @Override
    public void autoEnableAnalyticsForNewApplications(boolean enabled) throws ServerException {
        manager().addOrUpdateAutoEnableAnalyticsForNewAppsConfig(enabled);
    }

    /**
     * Sets analytics of the application's application agents, keeping whether it is agentless.
     */
    private void enable(long applicationId, boolean enabled) throws ServerException {
        // The key always names APP_AGENT on the application entity, so this call writes no other
        // agent type's configuration.
        HierarchicalConfigKey key = new HierarchicalConfigKey(new EntityDefinition(EntityType.APPLICATION, applicationId),
                AgentType.APP_AGENT);
        AnalyticsDynamicServiceHierarchicalConfiguration current = manager().getHierarchicalConfiguration(key, true);
        // Agentless falls back to FALSE when the configuration, its inner config or the flag is
        // missing. With no configuration at all, the write is the requested enabled value with
        // agentless false.
        Boolean agentless = current == null || current.getDynamicServiceConfig() == null
                || current.getDynamicServiceConfig().getAgentless() == null ? Boolean.FALSE : current.getDynamicServiceConfig().getAgentless();
        // The new configuration carries only enabled and agentless; no other field of the current
        // configuration is copied into it.
        AnalyticsDynamicServiceConfiguration config = new AnalyticsDynamicServiceConfiguration();
        config.setEnabled(enabled);
        config.setAgentless(agentless);
        manager().updateAnalyticsDynamicServiceConfiguration(key, config);
    }

    private IAnalyticsDynamicServiceHierarchicalConfigManager manager() {
        // Looked up on every call rather than cached; enable calls it twice.
        return getUIServiceLocator().getAnalyticsDynamicServiceHierarchicalConfigManager();
    }
}
