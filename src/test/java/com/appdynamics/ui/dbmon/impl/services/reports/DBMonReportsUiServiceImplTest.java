/*
 * Tests the wait-report service against mocked collaborators. locator() stubs the account id and a
 * server store that knows only server 7, and reports() wraps a real service whose dao() is
 * replaced by a mocked dao. The service reads the server's type through the locator and asks the
 * dao for wait slices of the derived range and interval. It then ranks wait states by total wait
 * and asks the dashboard manager for KPI metrics. An unknown server makes the call fail with
 * ServerException.
 */
package com.appdynamics.ui.dbmon.impl.services.reports;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.dbmon.api.DBServerStore;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.dbmon.api.dtos.DBServerType;
import com.appdynamics.ui.api.dbmon.dto.TimestampDurationPair;
import com.appdynamics.ui.api.dbmon.dto.report.DBWaitReportData;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.appdynamics.ui.dbmon.impl.util.DbMonReportsDao;
import com.appdynamics.ui.dbmon.impl.util.DbMonReportsDao.Slice;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.dbmon.DBDashboardGraphData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.services.ui.dbmon.IDBDashboardManager;

import java.util.Arrays;
import java.util.HashSet;

import org.testng.annotations.Test;

/**
 * The wait state report of a database server from the wait samples its collector uploaded.
 */
public class DBMonReportsUiServiceImplTest {

    /**
     * Two hours in 60 points give two-minute slices; the topNum wait states with the longest waits
     * are kept, each with its waits per slice in time order, beside the server's KPI metrics.
     */
    @Test
    public void waitReportKeepsTheLongestWaitStatesPerSlice() throws Exception {
        DbMonUiServiceLocator locator = locator();
        DbMonReportsDao dao = mock(DbMonReportsDao.class);
        // The stub matches only account 5, server 7, false, start 0, end 7200000 and interval
        // 120000. If the service derived any other argument, Mockito would answer an empty list
        // and the assertions below would fail. 7200000 ms over 60 points gives the 120000 ms
        // interval. The slices are listed out of time order, and CPU is split across two of them.
        when(dao.getWaitTimeByWaitState(5L, 7L, false, 0L, 7200000L, 120000L)).thenReturn(Arrays.asList(
                new Slice("CPU", 120000L, 300), new Slice("IO", 0L, 200), new Slice("CPU", 0L, 100), new Slice("LOCK", 0L, 50)));
        IDBDashboardManager dashboardManager = mock(IDBDashboardManager.class);
        DBDashboardGraphData kpi = new DBDashboardGraphData();
        kpi.getMetricDatas().put("DB|KPI|Calls per Minute", new MetricData());
        // Stubbed only for server 7 and 60 points; any other count would get null KPI data from
        // the mock.
        when(dashboardManager.getDBServerDashboardKPIGraphData(eq(7L), eq(false), eq(-1L), any(TimeRangeSpecifier.class), eq(60)))
                .thenReturn(kpi);
        when(locator.getDBDashboardManager()).thenReturn(dashboardManager);

        DBWaitReportData data = reports(locator, dao).getWaitReportData(7L, false, "p.BETWEEN_TIMES.7200000.0.120", 2, 60);

        // The interval is the stubbed slice length, 7200000 / 60 = 120000.
        assertEquals(data.getInterval(), 120000L);
        // The server built in locator() has the dbmon API's MSSQL type, and the report carries the
        // controller's own MSSQL constant for it.
        assertEquals(data.getDbType(), com.fenvetra.ee.controller.api.dto.dbmon.DBServerType.MSSQL);
        // Totals are CPU 100 + 300 = 400, IO 200 and LOCK 50, so with topNum 2 only CPU and IO are
        // kept and LOCK drops out.
        assertEquals(data.getWaitStateMap().keySet(), new HashSet<>(Arrays.asList("CPU", "IO")));
        assertEquals(data.getWaitStateMap().get("CPU"), Long.valueOf(400L));
        // CPU's slice at 120000 arrives before its slice at 0, so index 0 holding timestamp 0 and
        // index 1 holding 300 shows the array is sorted by time.
        TimestampDurationPair[] cpu = data.getWaitStateByTimeSliceMap().get("CPU");
        assertEquals(cpu.length, 2);
        assertEquals(cpu[0].getTimestamp(), 0L);
        assertEquals(cpu[1].getDuration(), 300d);
        assertEquals(data.getMetricDatas().keySet(), kpi.getMetricDatas().keySet());
    }

    @Test(expectedExceptions = ServerException.class)
    public void waitReportOfAnUnknownServerIsAnError() throws Exception {
        // Server 8 is not stubbed, so the store's mock returns null for it, and the test expects
        // that to end in ServerException.
        reports(locator(), mock(DbMonReportsDao.class)).getWaitReportData(8L, false, "p.BETWEEN_TIMES.7200000.0.120", 2, 60);
    }

    private static DbMonUiServiceLocator locator() throws ServerException {
        DbMonUiServiceLocator locator = mock(DbMonUiServiceLocator.class);
        when(locator.getCurrentAccountId()).thenReturn(5L);
        IDBMonService dbMonService = mock(IDBMonService.class);
        DBServerStore servers = mock(DBServerStore.class);
        when(servers.getById(7L)).thenReturn(new DBServer(7L, "orders", 70L, 3L, null, DBServerType.MSSQL, null, null));
        when(dbMonService.dbServerStore()).thenReturn(servers);
        when(locator.getDBMonService()).thenReturn(dbMonService);
        return locator;
    }

    private static DBMonReportsUiServiceImpl reports(DbMonUiServiceLocator locator, DbMonReportsDao dao) {
        // The anonymous subclass overrides the package-private dao() to hand in the mock; this
        // works only because the test sits in the service's package.
        return new DBMonReportsUiServiceImpl(locator) {
            @Override
            DbMonReportsDao dao() {
                return dao;
            }
        };
    }
}
