/*
 * Tests QueryDetailsUiServiceImpl with a mocked locator for account 5 and DB server 7, an MSSQL
 * server, and with its dao() seam overridden to return a mocked DbMonReportsDao. The dao stubs
 * give query 11 a wait of 300 and query 12 a wait of 100 over 0 to 7200000 ms. They map hash h11
 * to query 11 and group g1 to both queries, and supply execution counts 4 and 3 for query 11 and 1
 * for query 12. The service is expected to combine waits, query texts and statistics into one
 * detail, and for a group into a total plus one sub detail per query.
 */
package com.appdynamics.ui.dbmon.impl.services.querydetails;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import com.appdynamics.dbmon.api.DBServerStore;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.dbmon.api.dtos.DBServerType;
import com.appdynamics.dbmon.api.dtos.QueryStatMeasurement;
import com.appdynamics.dbmon.api.dtos.QueryStatType;
import com.appdynamics.ui.api.dbmon.dto.DBQueryDetailRequestParams;
import com.appdynamics.ui.api.dbmon.dto.QueryDetail;
import com.appdynamics.ui.api.dbmon.dto.query.QueryDetailsData;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.appdynamics.ui.dbmon.impl.util.DbMonReportsDao;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * The details of a query from the wait samples and statistics its collector uploaded.
 */
public class QueryDetailsUiServiceImplTest {

    private DbMonReportsDao dao;
    private QueryDetailsUiServiceImpl queryDetails;

    @BeforeMethod
    public void setUp() throws Exception {
        DbMonUiServiceLocator locator = mock(DbMonUiServiceLocator.class);
        when(locator.getCurrentAccountId()).thenReturn(5L);
        IDBMonService dbMonService = mock(IDBMonService.class);
        DBServerStore servers = mock(DBServerStore.class);
        // Server 7 is MSSQL; for it the tests expect execution plans to be supported.
        when(servers.getById(7L)).thenReturn(new DBServer(7L, "orders", 70L, 3L, null, DBServerType.MSSQL, null, null));
        when(dbMonService.dbServerStore()).thenReturn(servers);
        when(locator.getDBMonService()).thenReturn(dbMonService);
        dao = mock(DbMonReportsDao.class);
        Map<Long, Double> waits = new HashMap<>();
        waits.put(11L, 300d);
        waits.put(12L, 100d);
        // These stubs match only these exact arguments, so requests must carry account 5, server
        // 7, start 0 and end 7200000. Any other values make the mocks return empty collections or
        // null.
        when(dao.getWaitTimeByQueryId(5L, 7L, false, 0L, 7200000L)).thenReturn(waits);
        // h11 is found only with false and g1 only with true, matching the groupQueries value each
        // test sends.
        when(dao.getQueryIds(5L, "h11", false)).thenReturn(Collections.singletonList(11L));
        when(dao.getQueryIds(5L, "g1", true)).thenReturn(Arrays.asList(11L, 12L));
        when(dao.getQueries(5L, Collections.singletonList(11L))).thenReturn(queries(11L));
        when(dao.getQueries(5L, Arrays.asList(11L, 12L))).thenReturn(queries(11L, 12L));
        List<QueryStatMeasurement> stats = Arrays.asList(executions(11L, 4L), executions(11L, 3L), executions(12L, 1L));
        // Query 11 alone gets its two measurements, 4 and 3 executions; the group gets all three.
        when(dao.getQueryStats(5L, 7L, false, 0L, 7200000L, Collections.singletonList(11L))).thenReturn(stats.subList(0, 2));
        when(dao.getQueryStats(5L, 7L, false, 0L, 7200000L, Arrays.asList(11L, 12L))).thenReturn(stats);
        // The override replaces whatever dao the service would build with the mock. It has no
        // modifier, so dao() is package-private, and the test has to share the service's package.
        queryDetails = new QueryDetailsUiServiceImpl(locator) {
            @Override
            DbMonReportsDao dao() {
                return dao;
            }
        };
    }

    /**
     * The query's wait time, the executions its statistics counted and its share of all waits.
     */
    @Test
    public void queryDetailsFromWaitsAndStatistics() throws Exception {
        QueryDetailsData data = queryDetails.getQueryDetailsById(request("h11", false));

        assertEquals(data.getQueryDetail().getQueryText(), "SELECT 11");
        assertEquals(data.getQueryDetail().getDuration(), 300d);
        // Hits add the execution counts of both measurements of query 11: 4 + 3 = 7.
        assertEquals(data.getQueryDetail().getHits(), 7L);
        // Weight is the query's share of all waits on the server: 300 / (300 + 100) = 75 percent.
        assertEquals(data.getQueryDetail().getWeight(), 75d);
        assertTrue(data.isExecutionPlanSupported());
        assertFalse(data.isBatchQuery());
    }

    /**
     * A group answers its totals with one sub query detail per query.
     */
    @Test
    public void groupedQueryDetailsHoldTheGroupsQueries() throws Exception {
        QueryDetailsData data = queryDetails.getQueryDetailsById(request("g1", true));

        assertTrue(data.isBatchQuery());
        assertEquals(data.getSubQueryDetails().length, 2);
        assertEquals(data.getQueryDetail().getQueryHashCode(), "g1");
        // The group totals sum both queries: waits 300 + 100 = 400 and executions 4 + 3 + 1 = 8,
        // so its weight is 400 / 400 = 100 percent.
        assertEquals(data.getQueryDetail().getDuration(), 400d);
        assertEquals(data.getQueryDetail().getHits(), 8L);
        assertEquals(data.getQueryDetail().getWeight(), 100d);
    }

    @Test(expectedExceptions = ServerException.class)
    public void unknownHashCodeIsAnError() throws Exception {
        // An unknown hash yields no query ids, which the service must reject with ServerException.
        when(dao.getQueryIds(5L, "none", false)).thenReturn(Collections.<Long>emptyList());
        queryDetails.getQueryDetailsById(request("none", false));
    }

    private static DBQueryDetailRequestParams request(String hashCode, boolean group) {
        DBQueryDetailRequestParams request = new DBQueryDetailRequestParams();
        request.dbServerId = 7L;
        request.startTime = 0L;
        request.endTime = 7200000L;
        request.queryHashCode = hashCode;
        request.groupQueries = group;
        return request;
    }

    /**
     * LinkedHashMap keeps the ids in the order given. Each query gets hash "h" plus its id and
     * text "SELECT " plus its id.
     */
    private static Map<Long, QueryDetail> queries(long... ids) {
        Map<Long, QueryDetail> queries = new LinkedHashMap<>();
        for (long id : ids) {
            QueryDetail query = new QueryDetail();
            query.setQueryId(id);
            query.setQueryHashCode("h" + id);
            query.setQueryText("SELECT " + id);
            queries.put(id, query);
        }
        return queries;
    }

    private static QueryStatMeasurement executions(long queryId, long executions) {
        QueryStatMeasurement stat = new QueryStatMeasurement();
        stat.setQueryId(queryId);
        Map<Integer, Number> values = new HashMap<>();
        // Only the EXECUTION_COUNT statistic is set, keyed by its numeric id.
        values.put(QueryStatType.EXECUTION_COUNT.id(), executions);
        stat.setValues(values);
        return stat;
    }
}
