/*
 * Tests how the service ranks business transactions by their share of application response time.
 * The entries come from a mocked business transaction service reached through a mocked locator.
 * The shares are derived only from each entry's call count and average response time.
 */
package com.appdynamics.ui.apm.impl.bt.topBusinessTransactions;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.ui.api.apm.bt.BTListEntry;
import com.appdynamics.ui.api.apm.bt.topBusinessTransactions.BusinessTransactionApplicationArtContribution;
import com.appdynamics.ui.apm.impl.bt.BusinessTransactionUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;

import java.util.List;

import org.testng.annotations.Test;

/**
 * Each business transaction's share of the application's response time: its calls times its
 * average response time, over the sum of that for all; the largest share first.
 */
public class TopBusinessTransactionsUiServiceImplTest {

    /**
     * Builds a list entry holding only the fields the share is computed from.
     */
    private static BTListEntry entry(long id, float calls, float averageResponseTime) {
        BTListEntry entry = new BTListEntry();
        entry.setId(id);
        entry.setNumberOfCalls(calls);
        entry.setAverageResponseTime(averageResponseTime);
        return entry;
    }

    @Test
    public void sharesFollowCallsTimesResponseTime() throws Exception {
        // The concrete service class is mocked, and any paginated request returns the same three
        // entries, so the request the service builds isn't checked here.
        BusinessTransactionUiServiceImpl btService = mock(BusinessTransactionUiServiceImpl.class);
        when(btService.getBTListDataByColumns(any(PaginatedRequest.class))).thenReturn(new BTListEntry[] {
                entry(1L, 10, 100), entry(2L, 30, 100), entry(3L, 0, -1)});
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getBusinessTransactionUiServiceImpl()).thenReturn(btService);
        TopBusinessTransactionsUiServiceImpl service = new TopBusinessTransactionsUiServiceImpl() {
            @Override
            public UiServiceLocator getUIServiceLocator() {
                return locator;
            }
        };

        List<BusinessTransactionApplicationArtContribution> shares =
                service.getApplicationArtContributionForBusinessTransactions(5L, 1000L, 2000L);

        // Entry 2 comes first although it was served second, so the result is sorted by share,
        // largest first.
        assertEquals(shares.get(0).getBusinessTransactionId(), 2L);
        assertEquals(shares.get(0).getPercentageContributionToApplicationArt(), 75f, 0.001f);
        assertEquals(shares.get(1).getPercentageContributionToApplicationArt(), 25f, 0.001f);
        // An entry with 0 calls gets a zero share even with an average response time of -1.
        assertEquals(shares.get(2).getPercentageContributionToApplicationArt(), 0f);
    }
}
