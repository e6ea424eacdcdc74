/*
 * Tests getAllEventSchemaNames of AnalyticsDataAccessHelperBean, with mocked collaborators wired
 * through its setters. The account manager supplies the global account name and access key, and
 * the schema client returns the schema names as JSON text. The business journey manager names the
 * journey event types to leave out. The expected result shows that names are lower-cased and that
 * journey types are removed regardless of case.
 */
package com.fenvetra.ee.controller.beans.analytics.security;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.analytics.shared.rest.client.addl.SchemaManagementClient;
import com.fenvetra.ee.controller.api.dto.AccountKeysInfo;
import com.fenvetra.ee.controller.beans.analytics.bizjourney.BizJourneyManager;
import com.fenvetra.ee.controller.beans.analytics.client.IAnalyticsClientProvider;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;

import java.util.Collections;

import org.testng.annotations.Test;

/**
 * The event schemas of the account are listed from the events service, without those of its
 * business journeys.
 */
public class AnalyticsDataAccessHelperBeanTest {

    @Test
    public void schemasOfTheAccountAreListedWithoutItsBusinessJourneys() throws Exception {
        AccountKeysInfo keys = new AccountKeysInfo();
        keys.setGlobalAccountName("customer1_x");
        keys.setAccessKey("key");
        IAccountManagerInternal accounts = mock(IAccountManagerInternal.class);
        when(accounts.getCurrentAccountKeysInfo()).thenReturn(keys);
        SchemaManagementClient schemas = mock(SchemaManagementClient.class);
        // The client returns a raw JSON array string, which the bean has to parse.
        when(schemas.getEventSchemaNames("customer1_x", "key")).thenReturn("[\"Orders\",\"payments\",\"checkout\"]");
        IAnalyticsClientProvider clients = mock(IAnalyticsClientProvider.class);
        when(clients.getSchemaManagementClient()).thenReturn(schemas);
        BizJourneyManager bizJourneys = mock(BizJourneyManager.class);
        // "Checkout" differs in case from the schema "checkout", yet that schema is still removed.
        when(bizJourneys.getBizOutcomeEventTypes("customer1_x", "key")).thenReturn(Collections.singletonList("Checkout"));
        AnalyticsDataAccessHelperBean bean = new AnalyticsDataAccessHelperBean();
        bean.setAnalyticsClientProvider(clients);
        bean.setAccountManagerInternal(accounts);
        bean.setBizJourneyManager(bizJourneys);

        // Arrays are compared element by element. "Orders" must come back lower-cased, "payments"
        // unchanged and in the same order, and "checkout" gone.
        assertEquals(bean.getAllEventSchemaNames(), new String[] {"orders", "payments"});
    }
}
