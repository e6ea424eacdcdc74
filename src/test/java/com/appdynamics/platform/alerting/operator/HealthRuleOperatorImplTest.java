/*
 * Tests HealthRuleOperatorImpl resolving the open incident of health rule 5. Static state is set
 * up first: a fixed clock, a Guice injector in GuiceEJBInjectorHolder that binds the real
 * IncidentManagerImpl over a mocked IncidentDao, and a PolicyCache entry for rule 5. The operator
 * reaches incidents through that injector. The test checks the closing call on the DAO and the
 * text returned for an entity with and without an open incident. A cleanup step clears the static
 * state after each test.
 */
package com.appdynamics.platform.alerting.operator;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.appdynamics.alerting.healthrules.metadata.HealthRuleCacheManager;
import com.appdynamics.alerting.healthrules.metadata.PolicyCache;
import com.appdynamics.alerting.healthrules.metadata.PolicyTemplateCache;
import com.appdynamics.alerting.incidents.api.IncidentManager;
import com.appdynamics.alerting.incidents.impl.IncidentDao;
import com.appdynamics.alerting.incidents.impl.IncidentManagerImpl;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.IncidentStatus;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.google.inject.Guice;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * An operator resolves the open incident of a health rule on an entity: the incident is closed as
 * resolved at the time of the resolution.
 */
public class HealthRuleOperatorImplTest {

    /**
     * Undoes every static change the test makes (injector, the cache entry for rule 5, the fixed
     * clock) so none of them leaks into other tests.
     */
    @AfterMethod
    public void cleanUp() {
        GuiceEJBInjectorHolder.resetInjector();
        PolicyCache.removeFromCache(5);
        ClockUtils.clearCurrentTime();
    }

    @Test
    public void resolvingClosesTheOpenIncident() throws Exception {
        // A fixed clock of 1,000,000 ms, which must be the exact timestamp the DAO's close is
        // stubbed and verified with.
        ClockUtils.setCurrentTime(1_000_000L);
        IncidentDao dao = mock(IncidentDao.class);
        GuiceEJBInjectorHolder.initializeInjector(Guice.createInjector(binder -> {
            // The real manager is bound so the operator's call goes through IncidentManagerImpl
            // down to the mocked DAO.
            binder.bind(IncidentManager.class).to(IncidentManagerImpl.class);
            binder.bind(IncidentDao.class).toInstance(dao);
            binder.bind(IConfigurationManagerInternal.class).toInstance(mock(IConfigurationManagerInternal.class));
        }));
        PolicyTemplate healthRule = new PolicyTemplate();
        healthRule.setId(5);
        PolicyTemplateCache cached = mock(PolicyTemplateCache.class);
        when(cached.getPolicy()).thenReturn(healthRule);
        // The operator finds rule 5 through this static cache, which the cleanup removes again.
        PolicyCache.addToCache(5, cached);
        EntityDefinition tier = new EntityDefinition(EntityType.APPLICATION_COMPONENT, 3);
        EntityDefinition otherTier = new EntityDefinition(EntityType.APPLICATION_COMPONENT, 4);
        Incident open = new Incident();
        open.setId(77);
        // Only tier 3 has an open incident (77); for tier 4 the unstubbed DAO returns null.
        when(dao.findOpen(5, tier)).thenReturn(open);
        when(dao.close(77, IncidentStatus.RESOLVED, 1_000_000L)).thenReturn(true);
        // The second constructor argument is null.
        HealthRuleOperatorImpl operator = new HealthRuleOperatorImpl(mock(HealthRuleCacheManager.class), null);

        // For tier 3 the result is the resolved incident's id as text, "77".
        assertEquals(operator.resolveOpenIncidents(5, tier, PerformanceState.CRITICAL), "77");
        verify(dao).close(77, IncidentStatus.RESOLVED, 1_000_000L);
        // Tier 4 has no open incident, so the operator returns a message starting with "Nothing to
        // do" instead of an id.
        assertTrue(operator.resolveOpenIncidents(5, otherTier, PerformanceState.CRITICAL).startsWith("Nothing to do"));
    }
}
