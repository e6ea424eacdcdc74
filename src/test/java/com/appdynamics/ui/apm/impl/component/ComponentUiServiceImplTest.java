/*
 * Tests the tier UI service against mocked component and application managers and an incident
 * query service, all reached through a mocked locator. Tier details combine the tier from the
 * component manager with its application from the application manager. Node health counts come
 * from the severities the incident service reports for node ids. A tier's health is counted over
 * its live nodes only.
 */
package com.appdynamics.ui.apm.impl.component;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anySet;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertSame;

import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.appdynamics.ui.api.apm.component.ComponentNodeViewData;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Arrays;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * The tiers of an application, a tier's details, and the health of its nodes.
 */
public class ComponentUiServiceImplTest {

    /**
     * Reset before each test so stubs don't leak between tests.
     */
    private IApplicationComponentManager componentManager;
    private IApplicationManager applicationManager;
    private IncidentQueryService incidents;
    private ComponentUiServiceImpl service;

    @BeforeMethod
    public void setUp() {
        componentManager = mock(IApplicationComponentManager.class);
        applicationManager = mock(IApplicationManager.class);
        incidents = mock(IncidentQueryService.class);
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getApplicationComponentManager()).thenReturn(componentManager);
        when(locator.getApplicationManager()).thenReturn(applicationManager);
        when(locator.getIncidentQueryService()).thenReturn(incidents);
        // Every manager and the incident service are fetched through getUIServiceLocator, so
        // overriding it is the only hook needed.
        service = new ComponentUiServiceImpl() {
            @Override
            public UiServiceLocator getUIServiceLocator() {
                return locator;
            }
        };
    }

    @Test
    public void listsTheTiersAndGivesATiersDetails() throws Exception {
        ApplicationComponent tier = new ApplicationComponent();
        Application application = new Application();
        when(componentManager.getAllApplicationComponents(3L)).thenReturn(new ApplicationComponent[] {tier});
        when(componentManager.getApplicationComponentById(7L)).thenReturn(tier);
        // The application is looked up by the application id 3 that is passed alongside the tier
        // id 7.
        when(applicationManager.getApplicationById(3L)).thenReturn(application);

        assertEquals(service.getAllApplicationComponents(3L), new ApplicationComponent[] {tier});
        // The tier id and the application id go to different managers; the assertSame checks below
        // show the view holds the very objects they returned.
        ComponentNodeViewData viewData = service.getComponentViewData(3L, 7L);
        assertSame(viewData.getApplication(), application);
        assertSame(viewData.getApplicationComponent(), tier);
    }

    /**
     * Nodes with incidents count by their incidents' health; the other nodes count as normal.
     */
    @Test
    public void nodesWithoutIncidentsCountAsNormal() {
        SeveritySummary critical = new SeveritySummary();
        critical.setPerformanceState(PerformanceState.CRITICAL);
        // Only node 2 is reported, as critical; nodes 1 and 3 have no entry in the map.
        when(incidents.getSeverityLevelForAffectedEntities(any(TimeRange.class), eq(EntityType.APPLICATION_COMPONENT_NODE), anySet()))
                .thenReturn(Collections.singletonMap(2L, critical));
        TimeRangeSpecifier timeRange = mock(TimeRangeSpecifier.class);
        // The stub accepts any time range, so a mocked one is enough for the service to query
        // incidents with.
        when(timeRange.getTimeRange()).thenReturn(mock(TimeRange.class));

        // Counting over ids 1, 2 and 3: node 2 is critical, and nodes 1 and 3, absent from the
        // map, count as normal, giving 1 critical, 2 normal and 0 warning.
        PerformanceStateSummary summary = ComponentUiServiceImpl.getNodesHealth(service, new HashSet<Long>(Arrays.asList(1L, 2L, 3L)), timeRange);

        assertEquals(summary.getCritical(), 1);
        assertEquals(summary.getNormal(), 2);
        assertEquals(summary.getWarning(), 0);
    }

    @Test
    public void aTierWithoutLiveNodesHasNoHealthCounted() throws Exception {
        // Tier 7 has no live nodes in whatever time range the service derives.
        when(componentManager.getLiveApplicationComponentNodesByComponentId(eq(7L), any(TimeRangeSpecifier.class)))
                .thenReturn(new ApplicationComponentNode[0]);
        // The service turns the time range string into a specifier, which the stub accepts
        // whatever its value.
        PerformanceStateSummary summary = service.getComponentPerformanceState(7L, "last_5_minutes.BEFORE_NOW.-1.-1.5");
        // With no nodes every count is zero, so their sum is zero.
        assertEquals(summary.getNormal() + summary.getWarning() + summary.getCritical(), 0);
    }
}
