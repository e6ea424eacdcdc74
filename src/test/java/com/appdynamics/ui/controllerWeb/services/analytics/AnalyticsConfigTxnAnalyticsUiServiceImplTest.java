/*
 * Drives the transaction analytics service against a mocked hierarchical configuration manager,
 * reached through a mocked locator. The first test enables analytics for application 4 and
 * captures the configuration written under the application-agent key. It checks that the enabled
 * flag is set and the existing agentless setting survives. It then restubs the read with a
 * configuration built from true and checks that the UI key reaches the same key. The second test
 * has the manager return null and expects analytics to read as off.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import com.appdynamics.ui.api.analytics.config.txnAnalytics.UiAnalyticsConfigApplication;
import com.appdynamics.ui.common.api.config.UiAgentType;
import com.appdynamics.ui.common.api.config.UiHierarchicalConfigKey;
import com.appdynamics.ui.common.api.entity.UiEntityDefinition;
import com.appdynamics.ui.common.api.entity.UiEntityType;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceConfiguration;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceHierarchicalConfiguration;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.services.manage.IAnalyticsDynamicServiceHierarchicalConfigManager;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * Transaction analytics of an application is the analytics configuration of its application
 * agents.
 */
public class AnalyticsConfigTxnAnalyticsUiServiceImplTest {

    /**
     * The key the service is expected to build from application 4 and the application agent type;
     * the stubs and verify match on it by equals.
     */
    private static final HierarchicalConfigKey APP_KEY = new HierarchicalConfigKey(new EntityDefinition(EntityType.APPLICATION, 4L),
            AgentType.APP_AGENT);

    private IAnalyticsDynamicServiceHierarchicalConfigManager manager;
    private AnalyticsConfigTxnAnalyticsUiServiceImpl txnAnalytics;

    @BeforeMethod
    public void setUp() {
        manager = mock(IAnalyticsDynamicServiceHierarchicalConfigManager.class);
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getAnalyticsDynamicServiceHierarchicalConfigManager()).thenReturn(manager);
        // Overriding getUIServiceLocator is what routes the service to the mock manager.
        txnAnalytics = new AnalyticsConfigTxnAnalyticsUiServiceImpl() {
            @Override
            public UiServiceLocator getUIServiceLocator() {
                return locator;
            }
        };
    }

    /**
     * Enabling stores the flag at the application agents of the application, keeping whether the
     * application is agentless; the stored flag is read back through the configuration key.
     */
    @Test
    public void applicationAnalyticsIsSavedAndReadBack() throws Exception {
        AnalyticsDynamicServiceHierarchicalConfiguration current = AnalyticsDynamicServiceHierarchicalConfiguration.getDefaultConfiguration(false);
        // Setting agentless to true on the current configuration lets the test see whether the
        // save keeps it.
        current.getDynamicServiceConfig().setAgentless(true);
        // The second argument, true, must match what the service passes. Any other value leaves
        // this stub unused, and the mock answers null.
        when(manager.getHierarchicalConfiguration(APP_KEY, true)).thenReturn(current);
        UiAnalyticsConfigApplication application = new UiAnalyticsConfigApplication();
        // Only appId is set on the application; the key has to be built from it.
        application.appId = 4L;

        txnAnalytics.enableAnalyticsForApplication(true, application);

        ArgumentCaptor<AnalyticsDynamicServiceConfiguration> saved = ArgumentCaptor.forClass(AnalyticsDynamicServiceConfiguration.class);
        // eq is needed beside the captor because Mockito requires matchers for all arguments once
        // any one is used.
        verify(manager).updateAnalyticsDynamicServiceConfiguration(eq(APP_KEY), saved.capture());
        assertEquals(saved.getValue().getEnabled(), Boolean.TRUE);
        assertEquals(saved.getValue().getAgentless(), Boolean.TRUE);

        // Restubbing the same call replaces the earlier answer, so the read below sees a
        // configuration made from true.
        when(manager.getHierarchicalConfiguration(APP_KEY, true))
                .thenReturn(AnalyticsDynamicServiceHierarchicalConfiguration.getDefaultConfiguration(true));
        UiHierarchicalConfigKey key = new UiHierarchicalConfigKey();
        key.attachedEntity = new UiEntityDefinition();
        key.attachedEntity.entityType = UiEntityType.APPLICATION;
        key.attachedEntity.entityId = 4L;
        key.agentType = UiAgentType.APP_AGENT;
        // The UI key for application 4 and APP_AGENT must convert to APP_KEY; otherwise the stub
        // does not match and the read gives false.
        assertTrue(txnAnalytics.isAnalyticsEnabledForApplication(key));
    }

    @Test
    public void applicationWithoutConfigurationHasNoAnalytics() throws Exception {
        // A null answer for any key stands for a missing configuration, which the service must
        // report as disabled.
        when(manager.getHierarchicalConfiguration(any(HierarchicalConfigKey.class), eq(true))).thenReturn(null);
        UiHierarchicalConfigKey key = new UiHierarchicalConfigKey();
        key.attachedEntity = new UiEntityDefinition();
        key.attachedEntity.entityType = UiEntityType.APPLICATION;
        key.attachedEntity.entityId = 9L;
        key.agentType = UiAgentType.APP_AGENT;
        assertFalse(txnAnalytics.isAnalyticsEnabledForApplication(key));
    }
}
