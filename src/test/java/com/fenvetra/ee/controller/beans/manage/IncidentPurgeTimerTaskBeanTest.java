/*
 * Runs the incident purge once against a fixed clock, with a mocked DAO and configuration injected
 * by Guice, then verifies the exact DAO calls. There is one cancel of incidents opened before the
 * maximum open period, and repeated finds of ended incidents with each batch deleted.
 * verifyNoMoreInteractions makes that list of calls complete. The clock override is cleared after
 * each test, so later tests see real time again.
 */
package com.fenvetra.ee.controller.beans.manage;

import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.mockito.Mockito.when;

import com.appdynamics.alerting.incidents.api.IncidentManager;
import com.appdynamics.alerting.incidents.impl.IncidentDao;
import com.appdynamics.alerting.incidents.impl.IncidentManagerImpl;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.google.inject.Guice;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * The hourly incident purge: incidents open too long are cancelled, and incidents ended before
 * the retention period are deleted batch by batch.
 */
public class IncidentPurgeTimerTaskBeanTest {

    @AfterMethod
    public void clearClock() {
        ClockUtils.clearCurrentTime();
    }

    @Test
    public void purgeCancelsStaleAndDeletesExpiredIncidentsInBatches() throws Exception {
        // 100 days is 8,640,000,000 ms, far enough from zero that taking off 24 or 48 hours stays
        // positive.
        long now = TimeUnit.DAYS.toMillis(100);
        ClockUtils.setCurrentTime(now);
        IncidentDao dao = mock(IncidentDao.class);
        IConfigurationManagerInternal configuration = mock(IConfigurationManagerInternal.class);
        // The test reads the open period (24) and the retention period (48) as hours, converting
        // both with TimeUnit.HOURS below.
        when(configuration.getIncidentsMaxOpenPeriod()).thenReturn(24);
        when(configuration.getIncidentsRetentionPeriod()).thenReturn(48);
        when(configuration.getIncidentPurgeBatchSize()).thenReturn(2);
        // 8,640,000,000 - 172,800,000 = 8,467,200,000 ms.
        long endedBefore = now - TimeUnit.HOURS.toMillis(48);
        // A catch-all stub comes first and the exact one second, because Mockito uses the last
        // stub that matches. Any other cutoff or batch size gets an empty list.
        when(dao.findEndedBefore(anyLong(), anyInt())).thenReturn(Collections.emptyList());
        // Consecutive answers: the first call gets [1, 2] and the second gets [3]. Mockito repeats
        // the last value for any further call, so the times(2) check below only passes if the loop
        // stops after the short second batch of one.
        when(dao.findEndedBefore(endedBefore, 2)).thenReturn(Arrays.asList(1L, 2L), Collections.singletonList(3L));
        IncidentPurgeTimerTaskBean bean = new IncidentPurgeTimerTaskBean();
        // Guice fills the bean's injected members. IncidentManager is bound to the real
        // IncidentManagerImpl, so the purge reaches the mocked DAO through it.
        Guice.createInjector(binder -> {
            binder.bind(IncidentManager.class).to(IncidentManagerImpl.class);
            binder.bind(IncidentDao.class).toInstance(dao);
            binder.bind(IConfigurationManagerInternal.class).toInstance(configuration);
        }).injectMembers(bean);

        bean.doProcess(null);

        // The cancel cutoff is 8,640,000,000 - 86,400,000 = 8,553,600,000 ms, and the current time
        // is passed as the second argument.
        verify(dao).cancelOpenStartedBefore(now - TimeUnit.HOURS.toMillis(24), now);
        verify(dao, times(2)).findEndedBefore(endedBefore, 2);
        // Each batch is deleted with exactly the ids that find returned, in one call per batch.
        verify(dao).delete(null, Arrays.asList(1L, 2L));
        verify(dao).delete(null, Collections.singletonList(3L));
        verifyNoMoreInteractions(dao);
    }
}
