/*
 * Checks how DefaultBizJourneyManager.updateDefinition brings a journey's hidden scheduled queries
 * in line after an edit. The definition client is mocked to return an audit record describing the
 * edit, and the scheduled query manager is mocked to return the definition's existing queries. The
 * test then verifies which query the manager leaves alone. Query names and query strings come from
 * the manager's own static builders, so the existing queries look exactly like ones the manager
 * created.
 */
package com.fenvetra.ee.controller.beans.analytics.bizjourney;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.appdynamics.analytics.shared.rest.client.bizoutcome.BizOutcomeDefinitionClient;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Definition;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.audit.AuditRecord;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.audit.MilestoneNamesDiff;
import com.fenvetra.ee.controller.api.dto.analytics.query.AnalyticsScheduledQueryRequest;
import com.fenvetra.ee.controller.api.services.model.IAccountRoleManager;
import com.fenvetra.ee.controller.api.services.model.IUserManager;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.analytics.accessfilter.IAnalyticsDataAccessManager;
import com.fenvetra.ee.controller.beans.analytics.client.IAnalyticsClientProvider;
import com.fenvetra.ee.controller.beans.analytics.scheduledquery.AnalyticsScheduledQuery;
import com.fenvetra.ee.controller.beans.analytics.scheduledquery.AnalyticsScheduledQueryRequestManager;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;

import java.util.Arrays;
import java.util.Collections;

import org.mockito.ArgumentMatcher;
import org.mockito.ArgumentMatchers;
import org.testng.annotations.Test;

/**
 * The hidden scheduled queries a definition edit brings in step with the definition.
 */
public class DefaultBizJourneyManagerTest {

    /**
     * Adding a middle milestone leaves the last one as it was, so the audit record names no
     * updated last milestone and the average-total-time query, which filters on the last
     * milestone, keeps its query.
     */
    @Test
    public void editKeepingTheLastMilestoneLeavesTheTotalTimeQuery() throws Exception {
        // The manager gets the definition client only through the provider, so the provider is
        // stubbed to return this mock.
        BizOutcomeDefinitionClient client = mock(BizOutcomeDefinitionClient.class);
        IAnalyticsClientProvider clientProvider = mock(IAnalyticsClientProvider.class);
        when(clientProvider.getBizOutcomeDefinitionClient()).thenReturn(client);
        AnalyticsScheduledQueryRequestManager queries = mock(AnalyticsScheduledQueryRequestManager.class);
        // The other collaborators are unstubbed mocks, so any call on them returns Mockito
        // defaults.
        DefaultBizJourneyManager manager = new DefaultBizJourneyManager(clientProvider, queries,
                mock(IAnalyticsDataAccessManager.class), mock(IPermissionsManagerInternal.class),
                mock(ControllerFlags.DTO.class), mock(IAccountRoleManager.class), mock(IUserManager.class));

        // The calls-per-minute query is built on "Cart", the same first milestone the audit record
        // reports below.
        AnalyticsScheduledQuery callsPerMinute = new AnalyticsScheduledQuery();
        callsPerMinute.setQueryName(DefaultBizJourneyManager.definitionCallsPerMinuteQueryName("Checkout"));
        callsPerMinute.setQueryString(DefaultBizJourneyManager.callsPerMinuteQuery("Checkout", "Cart"));
        // The average-total-time query is built on "Pay", the last milestone before the edit. Its
        // name is kept for the matcher at the end.
        AnalyticsScheduledQuery totalTime = new AnalyticsScheduledQuery();
        String totalTimeName = DefaultBizJourneyManager.definitionAvgTotalTimeQueryName("Checkout");
        totalTime.setQueryName(totalTimeName);
        totalTime.setQueryString(DefaultBizJourneyManager.definitionAvgTotalTimeQuery("Checkout", "Pay"));
        // Any name prefix for account "customer1" returns both queries, whatever prefix the
        // manager builds.
        when(queries.getQueriesByNamePrefix(eq("customer1"), anyString()))
                .thenReturn(Arrays.asList(callsPerMinute, totalTime));

        // The edit adds only "Ship" and renames or deletes nothing.
        MilestoneNamesDiff diff = mock(MilestoneNamesDiff.class);
        when(diff.getNewMilestones()).thenReturn(Collections.singleton("Ship"));
        when(diff.getRenamedMilestones()).thenReturn(Collections.<String, String>emptyMap());
        when(diff.getDeletedMilestones()).thenReturn(Collections.<String>emptySet());
        // Only the definition name and first milestone are stubbed. Any other String getter on the
        // record returns null, Mockito's default.
        AuditRecord record = mock(AuditRecord.class);
        when(record.getMilestoneNamesDiff()).thenReturn(diff);
        when(record.getDefinitionName()).thenReturn("Checkout");
        when(record.getFirstMilestoneName()).thenReturn("Cart");
        // Account, key and definition id "d1" must match exactly. Any other arguments would give
        // updateDefinition a null record.
        when(client.updateDefinition(eq("customer1"), eq("key"), eq("d1"), any(Definition.class))).thenReturn(record);

        manager.updateDefinition("customer1", "key", 1L, "d1", new Definition());

        // Requests are matched by query name alone, so a rewrite of the total-time query is caught
        // whatever query string it carries.
        ArgumentMatcher<AnalyticsScheduledQueryRequest> totalTimeRequest = r -> totalTimeName.equals(r.getQueryName());
        // Both update and create are ruled out, since either could replace the query. Calls for
        // the calls-per-minute query are neither required nor forbidden.
        verify(queries, never()).update(ArgumentMatchers.argThat(totalTimeRequest));
        verify(queries, never()).create(ArgumentMatchers.argThat(totalTimeRequest));
    }
}
