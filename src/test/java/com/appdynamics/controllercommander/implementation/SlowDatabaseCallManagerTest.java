/*
 * Checks that SlowDatabaseCallManager.getNumberOfTopSummaryStatsItem, for an application named
 * "shop", counts the non-null items in the stats array instead of stopping or failing at a null.
 * The client mock resolves three interfaces from a map keyed by interface class. Application 3 has
 * one component and one unresolved backend call, and the stats reader returns a null followed by
 * an item.
 */
package com.appdynamics.controllercommander.implementation;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.controller.api.services.manage.ITopSummaryStatsReader;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;

import java.util.Map;

import org.testng.annotations.Test;

public class SlowDatabaseCallManagerTest {

    /**
     * Items after a null first slot are counted.
     */
    @Test
    public void itemsAfterANullFirstSlotAreCounted() throws Exception {
        Application app = new Application();
        app.setId(3);
        IApplicationManager appManager = mock(IApplicationManager.class);
        when(appManager.getApplicationByName("shop")).thenReturn(app);
        IApplicationComponentManager compManager = mock(IApplicationComponentManager.class);
        // The component and backend arrays are keyed by the application id 3 found by name.
        when(compManager.getAllApplicationComponents(3L)).thenReturn(new ApplicationComponent[] {new ApplicationComponent()});
        when(compManager.getAllUnresolvedBackendCallInfos(3L)).thenReturn(new UnresolvedBackendCallInfo[] {new UnresolvedBackendCallInfo()});
        ITopSummaryStatsReader statsReader = mock(ITopSummaryStatsReader.class);
        // This matches any first argument with the APPLICATION_COMPONENT entity type; the array
        // {null, item} has one non-null slot, so the expected count is 1.
        when(statsReader.getTopSummaryStatsItem(any(), eq(EntityType.APPLICATION_COMPONENT)))
                .thenReturn(new TopSummaryStatsItem[] {null, new TopSummaryStatsItem()});
        // The keys are the interface classes, so stubs.get returns the matching mock for the class
        // passed in and null for anything else.
        Map<Object, Object> stubs = Map.of(IApplicationManager.class, appManager,
                IApplicationComponentManager.class, compManager, ITopSummaryStatsReader.class, statsReader);
        // A one-argument call is answered from the map; any other call returns null.
        ControllerClient client = mock(ControllerClient.class,
                call -> call.getArguments().length == 1 ? stubs.get(call.getArgument(0)) : null);

        // One non-null item in two slots gives the expected count of 1, which also shows a null
        // first slot does not end the count.
        assertEquals(new SlowDatabaseCallManager(client).getNumberOfTopSummaryStatsItem("shop"), 1);
    }
}
