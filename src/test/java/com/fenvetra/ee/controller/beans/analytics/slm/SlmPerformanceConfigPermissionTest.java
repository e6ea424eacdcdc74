package com.fenvetra.ee.controller.beans.analytics.slm;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.shared.rest.dto.rbac.EventAccessPermissions;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.analytics.accessfilter.IAnalyticsDataAccessManager;
import com.fenvetra.ee.controller.beans.analytics.bizjourney.BizJourneyManager;
import com.fenvetra.ee.controller.beans.analytics.client.IAnalyticsClientProvider;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.testng.annotations.Test;

/**
 * SLM performance configurations: the criteria (an ADQL where clause) decide which subtypes a
 * configuration covers, and so whether a user with subtype-restricted access may manage it.
 */
public class SlmPerformanceConfigPermissionTest {

    private static SlmFilter filter(String lhs, Operator operator, String... rhs) {
        return new SlmFilter().setLhs(lhs).setOperator(operator).setRhs(Arrays.asList(rhs));
    }

    /**
     * A user allowed some log source types may manage a configuration whose criteria restrict the
     * source type to those, and no other.
     */
    @Test
    public void criteriaSubtypesDecidePermission() throws Exception {
        IAnalyticsDataAccessManager dataAccess = mock(IAnalyticsDataAccessManager.class);
        IUserAccountManager accounts = mock(IUserAccountManager.class);
        when(accounts.getCurrentAccountDTO()).thenReturn(new Account());
        DefaultSlmPerformanceConfigManager manager = new DefaultSlmPerformanceConfigManager(
                mock(IAnalyticsClientProvider.class), dataAccess, mock(BizJourneyManager.class),
                mock(IPermissionsManagerInternal.class), accounts, mock(IApplicationManager.class), null);
        PerformanceConfiguration configuration = PerformanceConfiguration.builder().eventType("log_v1")
                .criteria("sourceType IN ('web', \"db\") AND host = 'h1' AND duration BETWEEN 1 AND 5").build();

        EventAccessPermissions permissions = new EventAccessPermissions();
        permissions.setEventAccessFilters(Collections.singletonMap("log_v1",
                Collections.singletonMap("sourceType", new HashSet<>(Arrays.asList("'web'", "db", "app")))));
        when(dataAccess.getDataAccessDetailsForCurrentUser()).thenReturn(permissions);
        assertTrue(manager.hasRequiredPermissions(configuration));

        permissions.setEventAccessFilters(Collections.singletonMap("log_v1",
                Collections.singletonMap("sourceType", Collections.singleton("web"))));
        assertFalse(manager.hasRequiredPermissions(configuration));
    }

    /**
     * NOT binds tighter than AND, and its negation reaches the list and like conditions it covers.
     */
    @Test
    public void notAppliesToTheConditionItPrecedes() {
        assertEquals(SlmMapper.whereClauseToFilters(
                        "NOT sourceType IN ('a') AND host IN ('h') OR name NOT LIKE 'n%'"),
                Arrays.asList(filter("sourceType", Operator.NOT_IN, "a"), filter("host", Operator.IN, "h"),
                        filter("name", Operator.NOT_LIKE, "n%")));
    }

    /**
     * A clause that is no ADQL fails with the parser's exception, whether a character is unknown to
     * the lexer or the tokens are out of order.
     */
    @Test
    public void malformedCriteriaAreRejected() {
        expectThrows(ADQLParsingException.class, () -> SlmMapper.whereClauseToFilters("sourceType = 'a' AND host = 'b' ;"));
        expectThrows(ADQLParsingException.class, () -> SlmMapper.whereClauseToFilters("sourceType IN 'a'"));
    }
}
