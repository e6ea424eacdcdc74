/*
 * Loads health rule 31 of application 7 through HealthRuleCacheManagerImpl and reads back the
 * affected entity of the template placed in the static PolicyCache. The persistence manager mock
 * runs the passed callable directly, so the reload reads the policy entity from the DAO mock in
 * the test thread. The metadata cache names application 7 G3App, and a real EntityDefinitionHelper
 * built on that cache supplies the name the affected entity prints.
 */
package com.appdynamics.alerting.healthrules.metadata;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.alerting.entitystash.RelevantAppEntitiesFactory;
import com.appdynamics.alerting.healthrules.metriccache.HealthRuleMetricDataCache;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.platform.alerting.healthrules.db.PolicyDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.util.EntityDefinitionHelper;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.PolicyEntity;

import javax.persistence.EntityManager;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * A health rule loaded into the cache names the entities it affects, as its incidents and events
 * describe them ("Health rule ... violated on G3App Application").
 */
public class HealthRuleCacheManagerImplTest {

    @AfterMethod
    public void tearDown() {
        // PolicyCache is static and outlives the test, so rule 31 is removed after each method to
        // keep it away from later tests.
        PolicyCache.removeFromCache(31L);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theAffectedEntityOfALoadedHealthRuleHasItsName() throws Exception {
        IPersistenceManager persistence = mock(IPersistenceManager.class);
        // Argument 1 of runWithinTransactionAttributeBlock is the callable; calling it here runs
        // the reload's body directly.
        when(persistence.runWithinTransactionAttributeBlock(any(), any()))
                .thenAnswer(call -> ((IPersistenceCallable<Object, Exception>) call.getArgument(1)).call());
        PolicyTemplate healthRule = new PolicyTemplate();
        healthRule.setId(31L);
        // The template sets no affected entities of its own, so the one checked below is produced
        // by the reload.
        healthRule.setApplicationId(7L);
        PolicyEntity entity = mock(PolicyEntity.class);
        when(entity.isEnabled()).thenReturn(true);
        when(entity.toDTO()).thenReturn(healthRule);
        PolicyDao policies = mock(PolicyDao.class);
        when(policies.findById(31L)).thenReturn(entity);
        IMetadataCache metadataCache = mock(IMetadataCache.class);
        when(metadataCache.getApplicationById(7L)).thenReturn(ApplicationProto.Application.newBuilder().setId(7).setName("G3App").build());
        // The cache manager and the EntityDefinitionHelper share one metadata cache, so both see
        // application 7 as G3App.
        HealthRuleCacheManagerImpl cacheManager = new HealthRuleCacheManagerImpl(persistence, policies, metadataCache,
                mock(IApplicationManagerInternal.class), mock(RelevantAppEntitiesFactory.class), mock(HealthRuleMetricDataCache.class),
                new EntityDefinitionHelper(() -> mock(EntityManager.class), metadataCache));

        cacheManager.reloadHealthRuleIntoCache(7L, 31L);

        // The first affected entity policy of the cached template prints as the application's name
        // followed by "Application".
        assertEquals(PolicyCache.getPolicyTemplateCache(31L).getAffectedEntityPolicies().iterator().next().getAffectedEntity()
                .getPrettyToString(), "G3App Application");
    }
}
